/*
 * Four nullable Double prices that stay null until assigned.
 */
package quote;

public final class PriceLevel {
    public Double open;
    public Double high;
    public Double low;
    public Double close;
}
