package app.feed;

/**
 * Base of every topic and field provider (app.model2.DataProvider); it holds no state of its own.
 */
public abstract class FeedAdapter {
}
