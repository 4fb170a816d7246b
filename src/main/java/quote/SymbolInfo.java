/*
 * Holds nullable bid and ask prices and a code, all null until set.
 */
package quote;

public final class SymbolInfo {
    public Double bid;
    public Double ask;
    public String code;
}
