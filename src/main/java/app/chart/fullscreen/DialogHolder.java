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
import app.res.StringRes;
import chart.core.ChartShape;
import com.talrotia.library.android.util.AppStateHelper;

/**
 * Popup listing the four chart types. The tapped one is saved ("whichChartMainTypeSelect"),
 * published to the chart view model and highlighted.
 */
public class DialogHolder extends PopupWindow {

    private static final ChartShape[] SHAPES = {
            ChartShape.CANDLE_STICK, ChartShape.BAR, ChartShape.LINE, ChartShape.AREA};
    private static final int[] LABELS = {
            StringRes.chart_type_candle, StringRes.chart_type_bar, StringRes.chart_type_line,
            StringRes.chart_type_area};

    private final ChartViewModel viewModel;
    private final int selectedColor = AppStateHelper.getColorById(ColorRes.selectedText);
    private final int unselectedColor = AppStateHelper.getColorById(ColorRes.unselectedText);

    public DialogHolder(Context context, ChartShape current, ViewModelStoreOwner viewModelStore) {
        super();
        viewModel = new ViewModelProvider(viewModelStore).get(ChartViewModel.class);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < SHAPES.length; i++) {
            final ChartShape shape = SHAPES[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            boolean selected = shape == current;
            if (selected) {
                item.setBackgroundResource(DrawableIds.selectedBackground);
            }
            item.setTextColor(selected ? selectedColor : unselectedColor);
            item.getPaint().setFakeBoldText(selected);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateHelper.getChartPrefs().edit()
                            .putString("whichChartMainTypeSelect", shape.getKey()).apply();
                    viewModel.getHistoryLiveData().setValue(shape);
                    dismiss();
                }
            });
            list.addView(item);
        }
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setContentView(list);
    }
}
