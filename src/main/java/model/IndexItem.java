package model;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * An index or futures entry of the chart search list: names in the three languages, the code, the code as
 * shown, and the Prosticks chart code ("" when there is none).
 */
public class IndexItem {

    private final String tcName;
    private final String scName;
    private final String enName;
    private final String code;
    private final String displayCode;
    private final String prosticksCode;

    public IndexItem(String tcName, String scName, String enName, String code, String displayCode, String prosticksCode) {
        this.tcName = tcName;
        this.scName = scName;
        this.enName = enName;
        this.code = code;
        this.displayCode = displayCode;
        this.prosticksCode = prosticksCode;
    }

    /** The code. */
    public String getCode() {
        return code;
    }

    /** The code as shown. */
    public String getDisplayCode() {
        return displayCode;
    }

    /** The name in the app's language. */
    public String getName() {
        return AppStateHelper.pickLocalizedText(tcName, scName, enName);
    }

    /** The Prosticks chart code. */
    public String getProsticksCode() {
        return prosticksCode;
    }
}
