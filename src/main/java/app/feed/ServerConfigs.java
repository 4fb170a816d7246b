/*
 * Defines two static US_PRE connection configs, live and UAT, plus a US catalog entry, each with
 * its own new UsTopicMap, all built once when the class initializes. The live host is chosen a
 * single time per class load: nextInt(3) yields 0 to 2, so a result of 1 picks the second host,
 * and that choice holds for the life of the JVM. The bound 3 has to track the list length. Only
 * the live config sets secure to true.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.model.ConnectionOptions;
import app.model.NamePair;
import app.model.RecordEntry;

public abstract class ServerConfigs {
    /**
     * Live config; the websocket host is picked at random from the list.
     */
    public static final ConnectionConfig usPreLiveConfig = new ConnectionConfig(
        new NamePair(
            "wss://" + Arrays.asList(
                "wsuspr01.quotes.example",
                "wsusdr01.quotes.example",
                "wsuspr02.quotes.example"
            ).get(new Random().nextInt(3))
            + ":80/websocket",
            "https://iq6.quotes.example"
        ),
        new ConnectionOptions(),
        new UsTopicMap(),
        true,
        "US_PRE",
        "America/New_York"
    );

    /**
     * UAT config.
     */
    public static final ConnectionConfig usPreUatConfig = new ConnectionConfig(
        new NamePair(
            "wss://wsusuat02.quotes.example:80/websocket",
            "http://iquat01.quotes.example"
        ),
        new ConnectionOptions(),
        new UsTopicMap(),
        false,
        "US_PRE",
        "America/New_York"
    );

    /**
     * Uses code "458" and an empty list, where the catalogs elsewhere in this package use "108".
     */
    public static final RecordEntry usCatalog = new RecordEntry(
        "458",
        new UsTopicMap(),
        new ArrayList<>()
    );
}
