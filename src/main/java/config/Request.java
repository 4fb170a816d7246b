/*
 * Describes one data request through public mutable fields: priority, name, listener, market mode
 * and many query parameters. The first constructor fills endpoint, method and body. The second
 * fills json, interval, start, end, three flags and adjust. The third fills the sort and code
 * parameters plus the snapshot and streaming switches. Every constructor sets retryable from one
 * of its final boolean arguments.
 */
package config;

import java.util.ArrayList;
import java.util.List;

import market.Market;

/**
 * Each constructor sets a different subset of fields. Skipped fields keep their declared defaults,
 * such as sort2 9999 and from -1.
 */
public class Request {
    /**
     * Has no initialiser, and every constructor assigns it: the first two set false, and the third
     * uses follow.
     */
    public boolean snapshot;
    public int interval = 0;
    public int priority = 0;
    public int sort2 = 9999;
    public Listener listener = null;
    public Market mode = Market.US_CORE;
    public String name = "";
    public List extras = new ArrayList();
    public List items = new ArrayList();
    public String endpoint = "";
    public String method = "";
    public String body = "";
    public String json = "";
    public String sortOrder = "";
    public boolean flag = false;
    public boolean flag2 = false;
    public boolean stats = false;
    /**
     * Only the second constructor sets this; the other two leave it null.
     */
    public AdjustType adjust;
    public String start = "";
    public int from = -1;
    public List sortFields = new ArrayList();
    public List sortRes = new ArrayList();
    public String customCodes = "";
    public int size = 0;
    public String end = "";
    public List codes = new ArrayList();
    /**
     * Has no initialiser: the first two constructors give it a fresh empty list, and the third
     * takes whatever list the caller passes.
     */
    public List filters;
    public boolean retryable = false;
    public boolean streaming = false;

    /**
     * The async argument lands in retryable. Lists are stored by reference, so later changes by the
     * caller show through here.
     */
    public Request(int priority, String name, Listener listener, Market mode, List stgNb, List labels, String user,
                   String pass, String ua, boolean async) {
        // filters gets its own empty list, so it is never null after this constructor.
        this.filters = new ArrayList();
        this.snapshot = false;
        this.streaming = false;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
        this.extras = stgNb;
        this.items = labels;
        // The user, pass and ua arguments fill endpoint, method and body, in that order.
        this.endpoint = user;
        this.method = pass;
        this.body = ua;
        this.retryable = async;
    }

    /**
     * The argument names don't match the fields they fill: query goes to json, maxRedirects to
     * interval, and path and tag to start and end. stgUs, active and ue go to flag, flag2 and
     * stats.
     */
    public Request(int priority, String name, Listener listener, Market mode, List stgNb, List labels, String query,
                   int maxRedirects, String path, String tag, boolean stgUs, boolean active, boolean ue,
                   AdjustType options, boolean async) {
        this.filters = new ArrayList();
        this.snapshot = false;
        this.streaming = false;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
        this.extras = stgNb;
        // Both lists are kept by reference, as in the first constructor.
        this.items = labels;
        this.json = query;
        this.interval = maxRedirects;
        this.start = path;
        this.end = tag;
        this.flag = stgUs;
        this.flag2 = active;
        this.stats = ue;
        this.adjust = options;
        this.retryable = async;
    }

    /**
     * filters comes from the caller here and is null if null is passed. follow and stop come from
     * arguments instead of being forced to false.
     */
    public Request(int priority, String name, Listener listener, Market mode, String user, String pass,
                   String stgPr, int maxRetries, List stgUb, List stgCore, String stgLo, int count, int limit,
                   List values, List extras, boolean follow, boolean incFlag, boolean stop) {
        new ArrayList();
        this.priority = priority;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
        this.endpoint = user;
        this.method = pass;
        // user, pass and stgPr fill endpoint, method and sortOrder.
        this.sortOrder = stgPr;
        // maxRetries lands in from, replacing its -1 default.
        this.from = maxRetries;
        this.sortFields = stgUb;
        this.sortRes = stgCore;
        this.customCodes = stgLo;
        this.size = count;
        // limit replaces the 9999 default of sort2.
        this.sort2 = limit;
        this.codes = values;
        this.filters = extras;
        this.snapshot = follow;
        // incFlag fills retryable, sitting between the snapshot and streaming arguments.
        this.retryable = incFlag;
        this.streaming = stop;
    }
}
