package ui.dialog;

/**
 * Immutable pair of a key and a display label, both fixed at construction.
 */
public class Option {

    private String key;
    private String label;

    public Option(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


    public String getKey() {

        return key;
    }
}
