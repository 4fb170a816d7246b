/*
 * Wraps a key and a value each in double quotes, so SysSettings can join them into the quoted
 * settingList text of its request body.
 */
package app.login;

class QuotedPair {
    private String quotedKey;
    private String quotedValue;

    QuotedPair(String key, String value) {
        String quote = "\"";
        this.quotedKey = quote + key + quote;
        this.quotedValue = quote + value + quote;
    }

    String getQuotedKey() {
        return this.quotedKey;
    }

    String getQuotedValue() {
        return this.quotedValue;
    }
}
