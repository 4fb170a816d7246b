package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Raw resources the app reads as text (AppStateHelper.readRawText).
 */
public final class AppHolder {

    /** The quote API models: a JSON object of name -> {type, market, domain, path, fieldIds, url}. */
    public static final int api_models = R.raw.api_models;
    /** The bundled warrant static data (table "8"), used until the server sends it. */
    public static final int context = R.raw.context;

    private AppHolder() {
    }
}
