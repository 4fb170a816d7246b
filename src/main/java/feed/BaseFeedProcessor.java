package feed;

/**
 * Base of the processors that load a market's data sources after the quote connection opens.
 */
public abstract class BaseFeedProcessor {
}
