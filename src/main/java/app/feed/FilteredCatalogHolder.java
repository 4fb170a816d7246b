/*
 * Holds a static RecordEntry pairing "108" with a new FullTopicMap and a fixed-size list of four
 * keys that all exist in that map.
 */
package app.feed;

import java.util.Arrays;

import app.model.RecordEntry;

public abstract class FilteredCatalogHolder {
    public static final RecordEntry filteredCatalog = new RecordEntry(
        "108",
        new FullTopicMap(),
        Arrays.asList("7", "17", "RFR", "24")
    );
}
