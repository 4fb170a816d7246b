/*
 * Static settings for the US feed: a live config whose websocket host is picked at random from
 * three, a UAT config with fixed endpoints, and a "458" source. Each of the three uses its own
 * UsProviderMap instance.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.model.ConnectionOptions;
import app.model.NamePair;
import app.model.RecordEntry;

public abstract class UsSourceConfigs {

    /**
     * The host list is written twice, once to get its size (3) and once to index it, so both
     * copies must keep the same entries and order. nextInt(3) returns 0, 1 or 2; for example 1
     * selects the second host. The pick happens once, at class initialization, and stays fixed
     * because the field is final.
     */
    public static final ConnectionConfig usLiveConfig = new ConnectionConfig(
            new NamePair(
                    "wss://" + Arrays.asList(
                            "wsusdr03.stream.example",
                            "wsusdr04.stream.example",
                            "wsuspr03.stream.example"
                    ).get(new Random().nextInt(
                            Arrays.asList(
                                    "wsusdr03.stream.example",
                                    "wsusdr04.stream.example",
                                    "wsuspr03.stream.example"
                            ).size()
                    )) + ":443/websocket",
                    "https://iq6.stream.example"
            ),
            new ConnectionOptions(),
            new UsProviderMap(),
            true,
            "US",
            "America/New_York"
    );

    /**
     * Differs from usLiveConfig in its fixed endpoints and in passing false where the live config
     * passes true.
     */
    public static final ConnectionConfig usUatConfig = new ConnectionConfig(
            new NamePair("wss://wsusuat02.stream.example:443/websocket/", "http://iquat01.stream.example"),
            new ConnectionOptions(),
            new UsProviderMap(),
            false,
            "US",
            "America/New_York"
    );

    /**
     * "458" matches the value QuoteBatchProcessor.handleMessage checks to send rows to the quote
     * sender with an _US suffix.
     */
    public static final RecordEntry usSource458 = new RecordEntry(
            "458",
            new UsProviderMap(),
            new ArrayList<>()
    );
}
