package stockcode;

import app.model2.MemoHolder;
import field.FieldCodes;

/**
 * Field ids of streamed values as the sort lists key them: a US-only field the server sends under
 * its bare id ("494") is keyed with its "US" suffix ("494US"), as FieldCodes names it.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static boolean needsConversion(String market, String fieldId) {
        return !fieldId.endsWith("US") && FieldCodes.isUsOnly(market, fieldId);
    }

    /** Gives the holder's field id its "US" suffix where it is a US-only field; changes the holder in place. */
    public static MemoHolder convert(MemoHolder holder) {
        if (needsConversion("US", holder.getResult().getKey())) {
            holder.getResult().setKey(holder.getResult().getKey() + "US");
        }
        return holder;
    }
}
