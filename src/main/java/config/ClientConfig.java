/*
 * Holds client settings as public mutable fields that callers assign directly, with no methods.
 * Defaults are redirects, debug and verbose off, region US_IB, maxRetries -1, proxy null, and
 * empty maps and strings.
 */
package config;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ClientConfig {
    public Boolean followRedirects = Boolean.FALSE;
    public Region region = Region.US_IB;
    public int maxRetries = -1;
    public Map headers = new HashMap();
    public Proxy proxy = null;
    public Map params = new HashMap();
    public Map cookies = new HashMap();
    public Map extras = new HashMap();
    public Boolean debug = Boolean.FALSE;
    public Boolean verbose = Boolean.FALSE;
    public String prefix = "";
    public String suffix = "";
    public String stgNb = "";
    /** The quote core's settings from its owner: snapshot domain, snapshot path and app context. */
    public String endpoint = "";
    public String userAgent = "";
    /**
     * Has no initialiser, so it stays null until a caller assigns it.
     */
    public android.content.Context appId;
}
