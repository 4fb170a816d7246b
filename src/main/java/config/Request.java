package config;

import java.util.ArrayList;
import java.util.List;

import market.Market;

/**
 * Each constructor sets a different subset of fields. Skipped fields keep their declared defaults,
 * such as limit 9999 and maxRetries -1.
 */
public class Request {
    public boolean follow;
    public int maxRedirects = 0;
    public int priority = 0;
    public int limit = 9999;
    public Listener listener = null;
    public Market mode = Market.US_CORE;
    public String name = "";
    public List stgNb = new ArrayList();
    public List labels = new ArrayList();
    public String user = "";
    public String pass = "";
    public String ua = "";
    public String query = "";
    public String stgPr = "";
    public boolean stgUs = false;
    public boolean active = false;
    public boolean ue = false;
    public RequestOptions options = new RequestOptions();
    public String path = "";
    public int maxRetries = -1;
    public List stgUb = new ArrayList();
    public List stgCore = new ArrayList();
    public String stgLo = "";
    public int count = 0;
    public String tag = "";
    public List values = new ArrayList();
    public List extras;
    public boolean inc = false;
    public boolean stop = false;

    /**
     * The async argument lands in inc. Lists are stored by reference, so later changes by the
     * caller show through here.
     */
    public Request(int priority, String name, Listener listener, Market mode, List stgNb, List labels, String user,
                   String pass, String ua, boolean async) {
        this.extras = new ArrayList();
        this.follow = false;
        this.stop = false;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
        this.stgNb = stgNb;
        this.labels = labels;
        this.user = user;
        this.pass = pass;
        this.ua = ua;
        this.inc = async;
    }

    public Request(int priority, String name, Listener listener, Market mode, List stgNb, List labels, String query,
                   int maxRedirects, String path, String tag, boolean stgUs, boolean active, boolean ue,
                   RequestOptions options, boolean async) {
        // extras has no initializer on its declaration, so this constructor must create it.
        this.extras = new ArrayList();
        this.follow = false;
        this.stop = false;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
        this.stgNb = stgNb;
        this.labels = labels;
        this.query = query;
        this.maxRedirects = maxRedirects;
        this.path = path;
        this.tag = tag;
        this.stgUs = stgUs;
        this.active = active;
        this.ue = ue;
        this.options = options;
        this.inc = async;
    }

    /**
     * extras comes from the caller here and is null if null is passed. follow and stop come from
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
        this.user = user;
        this.pass = pass;
        this.stgPr = stgPr;
        this.maxRetries = maxRetries;
        this.stgUb = stgUb;
        this.stgCore = stgCore;
        this.stgLo = stgLo;
        this.count = count;
        this.limit = limit;
        this.values = values;
        this.extras = extras;
        this.follow = follow;
        this.inc = incFlag;
        this.stop = stop;
    }
}
