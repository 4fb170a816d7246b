package app.chart.fullscreen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.chart4.ChartViewModel;
import app.res.ColorRes;
import app.res.DrawableIds;
import chart.ChartPeriod;
import com.talrotia.library.android.util.AppStateHelper;

/**
 * Popup listing the chart intervals. The tapped one is saved ("whichTIIntervalChartSelect", by
 * its key), published to the chart view model and highlighted.
 */
public class IntervalPopup extends PopupWindow {

    private static final ChartPeriod[] PERIODS = {
            ChartPeriod.MIN_1, ChartPeriod.MIN_5, ChartPeriod.MIN_15, ChartPeriod.MIN_30,
            ChartPeriod.MIN_60, ChartPeriod.DAY, ChartPeriod.WEEK, ChartPeriod.MONTH};

    private final ChartViewModel viewModel;
    private final TextView[] items = new TextView[PERIODS.length];
    private final int selectedColor = AppStateHelper.getColorById(ColorRes.selectedText);
    private final int unselectedColor = AppStateHelper.getColorById(ColorRes.unselectedText);

    public IntervalPopup(Context context, ChartPeriod current, ViewModelStoreOwner viewModelStore) {
        super();
        viewModel = new ViewModelProvider(viewModelStore).get(ChartViewModel.class);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < PERIODS.length; i++) {
            final ChartPeriod period = PERIODS[i];
            TextView item = new TextView(context);
            item.setText(period.getLabelRes());
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            boolean selected = period == current;
            if (selected) {
                item.setBackgroundResource(DrawableIds.selectedBackground);
            }
            item.setTextColor(selected ? selectedColor : unselectedColor);
            item.getPaint().setFakeBoldText(selected);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateHelper.getChartPrefs().edit()
                            .putString("whichTIIntervalChartSelect", period.getKey()).apply();
                    viewModel.getPeriodLiveData().setValue(period);
                    dismiss();
                }
            });
            items[i] = item;
            list.addView(item);
        }
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setContentView(list);
    }

    /**
     * The view model's selected index: 0 marks a monthly future, which has no intervals shorter
     * than 60 minutes, so those are hidden; -1 shows them all.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < PERIODS.length; i++) {
            boolean tooShort = PERIODS[i].isIntraday() && PERIODS[i].minutes < 60;
            items[i].setVisibility(index == 0 && tooShort ? View.GONE : View.VISIBLE);
        }
    }
}
