package app.index;

import com.talrotia.library.external.struct.PorDataStruct;

import java.util.Map;

import app.stockdetail.QuoteFieldMapper;

/**
 * The market lists' view mode (0 or 1, saved as "marketViewMode"; 1 shows each row's second line),
 * and the quote-field mapping of the ranking rows.
 */
public final class DisplayMode {

    public static int mode = 0;

    /** Global index codes hidden in demo mode from users without quote permission (none listed). */
    public static String[] restrictedCodes = {};

    private DisplayMode() {
    }

    /** Name, prices, change, volume and turnover of the row. */
    public static void fillBaseFields(String code, PorDataStruct data, Map fields) {
        QuoteFieldMapper.fillQuoteData(code, data, fields);
    }

    /** The fields the base mapping leaves out: 223 and 437. */
    public static void fillExtraFields(String code, PorDataStruct data, Map fields) {
        if (fields.containsKey("223")) data.setField223(fields.get("223") == null ? "" : ("" + fields.get("223")));
        if (fields.containsKey("437")) data.setNamePrefix(com.talrotia.library.android.util.MarketDataUtils.getMapString(fields, "437"));
    }
}
