/*
 * Static settings for the HK feed. It has two ConnectionConfig constants that differ only in the
 * first NamePair endpoint, and two RecordEntry sources for "108" with different provider maps and
 * field id lists. Every instance is built once, when the class initializes.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.ConnectionOptions;
import app.model.NamePair;
import app.model.RecordEntry;

/**
 * Abstract with only static members, so it acts as a holder and cannot be instantiated directly.
 */
public abstract class HkSourceConfigs {

    public static final ConnectionConfig hkLiveConfig = new ConnectionConfig(
            new NamePair("https://ws01.stream.example/websocket", "https://iq6.stream.example"),
            new ConnectionOptions(),
            new FullTopicMap(),
            false,
            "HK",
            "Asia/Hong_Kong"
    );

    public static final ConnectionConfig hkTestConfig = new ConnectionConfig(
            new NamePair("http://10.1.8.134:443/websocket", "https://iq6.stream.example"),
            new ConnectionOptions(),
            new FullTopicMap(),
            false,
            "HK",
            "Asia/Hong_Kong"
    );

    /**
     * The field id list comes from Arrays.asList, so it is fixed-size: adding or removing ids
     * throws UnsupportedOperationException.
     */
    public static final RecordEntry hkSource108 = new RecordEntry(
            "108",
            new ProviderMapB(),
            Arrays.asList("7", "17", "RFR", "24")
    );

    /**
     * Final but assigned in the static block below, so it must be assigned exactly once there and
     * is set by the time class initialization finishes.
     */
    public static final RecordEntry hkSourceDefault;

    static {
        // Apart from hkSourceDefault, instances built here are not kept
        new SingleEntryProviderMapCopy();
        new ArrayList<>();
        // Unlike hkSource108, this source uses a MixedProviderMap and a growable, empty ArrayList
        // of field ids.
        hkSourceDefault = new RecordEntry(
                "108",
                new MixedProviderMap(),
                new ArrayList<>()
        );
        // Each construction still runs that map's constructor, which creates new handler
        // instances.
        new SingleEntryProviderMap();
        new ArrayList<>();
        new ProviderMapB();
        new ArrayList<>();
        new SingleEntryProviderMapCopy();
        new ArrayList<>();
    }
}
