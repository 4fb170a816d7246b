package com.talrotia.library.mq.chart.configuration_popup.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.option.BollingerBandsTiOption;
import app.chart.option.RsiTiOption;
import app.chart.option.SmaOption;
import app.chart.option.StateTiOption;
import app.chart.option.TiOption;
import app.chart.option.TiOptionBase;
import app.chart.option.states.RSIState;
import app.chart.option.states.SMAState;

import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An indicator's parameters are tuned on the setting page and reported when it closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class ConfigurationPopupViewTest {

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void recyclerViews(View root, List<RecyclerView> out) {
        if (root instanceof RecyclerView) out.add((RecyclerView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) recyclerViews(((ViewGroup) root).getChildAt(i), out);
        }
    }

    @Test
    public void tuningBollingerBandsPeriodReportsTheNewValue() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat);
        BollingerBandsTiOption bb = new BollingerBandsTiOption();
        final List<List<TiOption>> reported = new ArrayList<>();
        ConfigurationPopupView view = new ConfigurationPopupView(context);
        view.setConfigurationViewActionListener(new ConfigurationPopupView.ConfigurationViewActionListener() {
            @Override public void onMainChartTiChanged(List<TiOption> main, StateTiOption changeTi) {}
            @Override public void onSubChartTiOptionsChanged(List<TiOption> sub) {}
            @Override public Pair<List<TiOption>, List<TiOption>> getSelectedTiOptions() {
                return new Pair<>(Collections.emptyList(), Collections.emptyList());
            }
            @Override public void onMainChartTiOptionsChanged(List<? extends TiOption> main) {
                reported.add(new ArrayList<TiOption>(main));
            }
            @Override public void onSubChartTiChanged(List<TiOption> sub, TiOptionBase changeTi) {}
        });
        view.setLayoutOptions(1, 1, 0, 4);
        view.setTiOptions(Arrays.<TiOption>asList(new SmaOption(SMAState.create(true)), bb),
                Collections.<TiOption>singletonList(new RsiTiOption(RSIState.create(true))),
                Collections.<TiOption>emptyList());
        layOut(view);
        assertTrue(view.isReadyToDismiss());

        view.findViewById(R.id.resetButton).performClick();
        layOut(view);
        assertFalse(view.isReadyToDismiss());

        // The setting list holds SMA, BB and RSI, and shows SMA first. Choose BB.
        List<RecyclerView> lists = new ArrayList<>();
        recyclerViews(view, lists);
        RecyclerView settingList = lists.get(lists.size() - 1);
        settingList.findViewHolderForAdapterPosition(1).itemView.performClick();
        layOut(view);

        EditText period = view.findViewById(R.id.pairIntInput);
        assertEquals("20", period.getText().toString());
        period.performClick();
        button(view, "\u232B").performClick();
        button(view, "\u232B").performClick();
        button(view, "3").performClick();
        button(view, "0").performClick();

        view.dismissView();

        assertTrue(view.isReadyToDismiss());
        assertEquals(1, reported.size());
        assertEquals(30, ((BollingerBandsTiOption) reported.get(0).get(1)).getState().getInterval());
        assertEquals(2.0, bb.getState().getNoStdDev(), 1e-9);
    }
}
