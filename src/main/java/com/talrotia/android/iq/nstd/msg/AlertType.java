package com.talrotia.android.iq.nstd.msg;

/**
 * Kind of an order alert in a trade update, by its code in the message.
 */
public enum AlertType {
    Queued("Q"), Cancelled("CN"), Rejected("REJ"), PartiallyFilled("PF"), Filled("FF"), OBOCancelled("OBO"), Unknown("");

    private final String code;

    AlertType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type with this code (case ignored), or Unknown. */
    public static AlertType getType(String code) {
        for (AlertType type : values()) {
            if (type != Unknown && type.code.equalsIgnoreCase(code)) return type;
        }
        return Unknown;
    }
}
