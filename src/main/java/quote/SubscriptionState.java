/*
 * Pairs a QuoteSnapshot with an enabled flag that starts as true.
 */
package quote;

public final class SubscriptionState {
    public SubscriptionState(QuoteSnapshot quote) {
        this.quote = quote;
    }

    public QuoteSnapshot quote;
    public boolean enabled = true;

}
