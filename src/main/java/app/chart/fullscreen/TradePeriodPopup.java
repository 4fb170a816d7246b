/*
 * Shows a popup of four trade-period choices for the chart and applies the one the user taps. The
 * constructor inflates the layout, labels the four slots in TradePeriod index order, and
 * highlights the slot for the given period, or the first slot when none is given. Each tap
 * refreshes the shared ChartViewModel, saves the period id to chart prefs, and publishes the
 * period on the view model's market session. It then moves the highlight to the tapped slot and
 * dismisses the popup.
 */
package app.chart.fullscreen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.chart4.ChartViewModel;
import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import com.talrotia.library.android.util.AppStateHelper;

public class TradePeriodPopup extends PopupWindow {

    /**
     * The slot that is highlighted now. The constructor always sets it, because the selected id is
     * one of the four slot ids; each click clears its styling before styling the tapped slot.
     */
    protected TextView selectedView;

    private ChartViewModel viewModel;
    /**
     * Both colors are read once, when the popup is built.
     */
    private int selectedColor = AppStateHelper.getColorById(ColorRes.selectedText),
            unselectedColor = AppStateHelper.getColorById(ColorRes.unselectedText);

    public TradePeriodPopup(Context context, TradePeriod p, ViewModelStoreOwner viewModelStore) {
        super();

        // The provider hands back the ChartViewModel already held by the given store owner, so the
        // popup shares it with whichever screen owns that store.
        viewModel = new ViewModelProvider(viewModelStore).get(ChartViewModel.class);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResIds.tradePeriodPopup, null);
        setBackgroundDrawable(new ColorDrawable());
        // Focusable, so the popup takes key input such as back while it is shown.
        setFocusable(true);
        setContentView(v);

        // Slot i shows TradePeriod.fromIndex(i). p.getIndex() must be 0 to 3, or this lookup
        // throws.
        final int[] isSelect = new int[]{IdRes.tradePeriodFirst, IdRes.tradePeriodSecond, IdRes.tradePeriodThird, IdRes.tradePeriodFourth};
        // The first slot is the default when p is null; a period whose index is 2 selects
        // tradePeriodThird instead.
        int selected = IdRes.tradePeriodFirst;
        if (p != null) {
            selected = isSelect[p.getIndex()];
        }


        for (int i = 0; i < isSelect.length; i++) {
            TextView t = v.findViewById(isSelect[i]);
            // Labels follow TradePeriod index order whatever p is, so slot i always offers
            // fromIndex(i).
            t.setText(TradePeriod.fromIndex(i).getLabelRes());
            t.setOnClickListener(new PeriodClickListener(i));
            // This compares resource ids, so exactly one of the four slots gets the highlighted
            // background, color and fake bold.
            if (isSelect[i] == selected) {
                selectedView = t;
                selectedView.setBackgroundResource(DrawableIds.selectedBackground);
                selectedView.setTextColor(selectedColor);
                selectedView.getPaint().setFakeBoldText(true);
            }
        }


    }


    /**
     * Each listener holds the slot index it was made for and maps it back to a period through
     * TradePeriod.fromIndex.
     */
    private class PeriodClickListener implements View.OnClickListener {
        private int position;

        public PeriodClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // This runs before the period is saved and published, so refreshChart executes while
            // the view model still holds the previous session value.
            viewModel.refreshChart();
            TradePeriod fp = TradePeriod.fromIndex(position);
            // commit() writes synchronously, before the session value changes. The stored number
            // is the period's getId(), which FullChartFragment reads back.
            AppStateHelper.getChartPrefs().edit().putInt("whichTradePeriodSelect", fp.getId()).commit();
            viewModel.getMarketSession().setValue(fp);
            // This resets the previous slot to no background, the unselected color and normal
            // weight.
            if (selectedView != null) {
                AppStateHelper.setViewBackground(selectedView, null);
                selectedView.setTextColor(unselectedColor);
                selectedView.getPaint().setFakeBoldText(false);
            }
            // The cast holds because listeners are attached only to the four slot TextViews.
            selectedView = (TextView) v;
            selectedView.setBackgroundResource(DrawableIds.selectedBackground);
            selectedView.setTextColor(selectedColor);
            selectedView.getPaint().setFakeBoldText(true);

            // Dismissal comes last, so the highlight is already moved if this same popup instance
            // is shown again.
            dismiss();
        }
    }

}
