package model;

/**
 * One instrument of a sorted page's summary, known by its code (the core turns the server's code
 * into the app's).
 */
public class SummaryItem {
    private String code;

    public SummaryItem(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
