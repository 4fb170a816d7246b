/*
 * Pairs an id and label with a ValueFormatter, all fixed at construction;
 * ProcessorConfig.loadSettings keeps these in its settings cache by key.
 */
package app.model2;

public class FormatterEntry {

    String id;
    String label;
    ValueFormatter formatter;

    public FormatterEntry(String id, String label, ValueFormatter formatter) {
        this.id = id;
        this.formatter = formatter;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public ValueFormatter getFormatter() {
        return formatter;
    }
}
