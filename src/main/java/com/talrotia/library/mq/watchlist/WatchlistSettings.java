package com.talrotia.library.mq.watchlist;

/**
 * The field ids shown in the watchlist's four name slots. A slot holding a name field (2 TC, 3 SC,
 * 4 EN) follows the app language when it changes; the first slot shows the name.
 */
public class WatchlistSettings {
    public static String firstLanCode = "2";
    public static String secondLanCode = "";
    public static String thirdLanCode = "";
    public static String fourthLanCode = "";
}
