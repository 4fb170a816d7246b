package app.feed;

import java.util.ArrayList;

import app.model.RecordEntry;

public abstract class SourceConstants {
    /**
     * A source for topic "108" with a MinimalTopicMap and an empty field id list.
     */
    public static final RecordEntry quoteSource108 = new RecordEntry(
            "108",
            new MinimalTopicMap(),
            new ArrayList<>()
    );

    static {
        // Instances built here are not kept
        new MinimalTopicMap();
        new ArrayList<>();
    }
}
