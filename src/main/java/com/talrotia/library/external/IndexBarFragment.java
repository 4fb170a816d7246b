package com.talrotia.library.external;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model2.NamedStore;

/**
 * The bar of index quotes at the top of the market screens: Hang Seng, HS China Enterprises and the
 * Shanghai Composite, each with its last value, change and change in percent, kept current by the
 * quote push.
 */
public class IndexBarFragment extends QuoteBaseFragment {

    private static final List<String> INDEX_CODES = Arrays.asList("HSIS.HSI", "HSIS.CEI", "CSI.000001");
    /** Names (2, 3, 4), last (34), change (40), change % (36). */
    private static final List<String> FIELDS = Arrays.asList("2", "3", "4", "34", "40", "36");

    private final Map<String, Map<String, Object>> quotes = new HashMap<>();
    private final Map<String, TextView> cells = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (String code : INDEX_CODES) {
            TextView cell = new TextView(inflater.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(11f);
            bar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            cells.put(code, cell);
            show(code);
        }
        return bar;
    }

    /** Subscribes the index codes to the quote push; a guest, without the push, asks them over HTTP (delayed). */
    @Override
    public void sendRequest() {
        if (!AppStateHelper.isLogin) {
            RequestCommand.requestRefreshWithList(AppStateHelper.getLabelText(), INDEX_CODES, mHandler, "", true);
            return;
        }
        RequestCommand.updateCodeListsAsync(INDEX_CODES, FIELDS, "");
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.updateCodeLists(INDEX_CODES, FIELDS);
    }

    @Override
    public void handleQuoteStruct(NamedStore store, HashMap uiFunction) {
        String code = store.getName();
        if (!INDEX_CODES.contains(code)) {
            return;
        }
        synchronized (quotes) {
            Map<String, Object> fields = quotes.get(code);
            if (fields == null) {
                fields = new HashMap<>();
                quotes.put(code, fields);
            }
            fields.putAll(store.getAttributes());
        }
        uiFunction.put(code, Boolean.TRUE);
    }

    @Override
    public void handleUI(final HashMap uiFunction) {
        if (uiFunction.isEmpty() || getView() == null) {
            return;
        }
        getView().post(new Runnable() {
            @Override
            public void run() {
                for (Object code : uiFunction.keySet()) {
                    show((String) code);
                }
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /** Writes "name last change (change%)" of the code; "--" for what has not arrived. */
    private void show(String code) {
        TextView cell = cells.get(code);
        if (cell == null) {
            return;
        }
        Map<String, Object> fields;
        synchronized (quotes) {
            fields = quotes.get(code) == null ? new HashMap<String, Object>() : new HashMap<>(quotes.get(code));
        }
        String name = AppStateHelper.pickLocalizedText(fields.get("2"), fields.get("3"), fields.get("4"));
        if (TextUtils.isEmpty(name)) {
            name = code.substring(code.indexOf('.') + 1);
        }
        String last = fields.get("34") == null ? "--" : StringUtil.formatDecimal(fields.get("34"), 2);
        String change = fields.get("40") == null ? "--" : StringUtil.formatDecimal(fields.get("40"), 2, true);
        String percent = fields.get("36") == null ? "--" : StringUtil.formatDecimal(fields.get("36"), 2, true) + "%";
        cell.setText(name + "\n" + last + " " + change + " (" + percent + ")");
        if (fields.get("40") != null) {
            cell.setTextColor(AppStateHelper.getChangeColor(StringUtil.toDouble(fields.get("40")) >= 0));
        }
    }

    /** Set while the market screen should reset its index bar; the screen clears it on a menu change. */
    public static boolean pendingReset;
}
