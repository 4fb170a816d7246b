/*
 * Exposes a static RecordEntry built once from code "108", a new FuturesProviderMap and an empty
 * ArrayList.
 */
package app.feed;

import app.model.RecordEntry;
import java.util.ArrayList;

public abstract class ProductCatalogHolder {
    public static final RecordEntry catalog = new RecordEntry(
            "108",
            new FuturesProviderMap(),
            new ArrayList<>()
    );

    static {
        // Runs once at class initialization, after catalog is assigned, because static
        // initializers execute in source order.
        new MixedProviderMap();
        new ArrayList<>();
    }
}
