/*
 * Extends the feed adapter with three fetch methods that each return null here. It holds the
 * ProcessorConfig set through setConfig, which stays null until then.
 */
package app.model2;

import app.feed.FeedAdapter;

public class DataProvider extends FeedAdapter {

    ProcessorConfig config;

    public ResultHolder fetchData(String m, RequestParams params) {
        return null;
    }

    public ResultHolder fetchDetail(String m, RequestParams params) {
        return null;
    }

    public ResultHolder fetchSummary(String m, RequestParams params) {
        return null;
    }

    public ProcessorConfig getConfig() {
        return config;
    }


    public void setConfig(ProcessorConfig config) {
        this.config = config;
    }
}
