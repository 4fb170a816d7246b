package field;

import java.util.Arrays;
import java.util.List;

/**
 * Quote field ids as the server knows them. The screens may name a US-only field with its "US"
 * suffix (UsCoreHelper.toFieldId); the core sends the bare id and adds the suffix again for US
 * markets.
 */
public final class FieldCodes {
    /** Fields the US feed carries under their own ids ("494US" ...). */
    private static final List<String> US_ONLY = Arrays.asList("494", "495", "496", "502", "505");

    private FieldCodes() {
    }

    public static String normalize(String fieldId) {
        return fieldId.endsWith("US") ? fieldId.substring(0, fieldId.length() - 2) : fieldId;
    }

    public static boolean isUsOnly(String market, String fieldId) {
        return market.startsWith("US") && US_ONLY.contains(fieldId);
    }
}
