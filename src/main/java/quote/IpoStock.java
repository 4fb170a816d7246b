package quote;

/**
 * One price level of an order book (QuoteMerger, BookReleaser): its price, the bid and ask
 * volumes and order counts as sent, and a remark. Unset values are 0.0 and null.
 */
public final class IpoStock {
   public double price;
   public String bidVolume;
   public String bidOrders;
   public String askVolume;
   public String askOrders;
   public String remark;
}
