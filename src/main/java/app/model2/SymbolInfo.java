/*
 * Describes one symbol with its name, market, label and source. Only label and source are
 * readable, and ProcessorConfig.mergeConfig casts catalog table values to this type.
 */
package app.model2;

public class SymbolInfo {
    DataProvider source;
    String name;
    String label;
    String market;

    public SymbolInfo(String name, String market, String label, DataProvider source) {
        this.name = name;
        this.market = market;
        this.label = label;
        this.source = source;
    }

    public String getLabel() {
        return label;
    }

    public DataProvider getSource() {
        return source;
    }


}
