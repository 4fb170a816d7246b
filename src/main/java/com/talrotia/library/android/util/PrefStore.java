package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.quote.QuoteRecord;

/**
 * Keeps the last inputs of the order tickets (code, price, quantity, order type, the last stock
 * picked) in their own preferences file, so a ticket reopens as it was left.
 */
public abstract class PrefStore {

    private static final String FILE = "TradeTicketDraft";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when none. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** The stored text, or null when none (the US ticket's draft keeps what was never saved apart). */
    public static String getPref(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** The stored number, or 0 when none. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** The stored stock, or null when none. */
    public static QuoteRecord getObject(Context context, String key) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : gson.fromJson(json, QuoteRecord.class);
    }

    public static void put(Context context, String key, CharSequence value) {
        prefs(context).edit().putString(key, value == null ? "" : value.toString()).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putObject(Context context, String key, QuoteRecord record) {
        if (record == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, gson.toJson(record)).apply();
        }
    }

    /** Forgets every stored input. */
    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }
}
