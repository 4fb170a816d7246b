/*
 * Process-wide holder of a single QuoteDataCore and of the user, session and key values it is
 * built from. getOrCreateCore builds the core lazily from the fields as they stand, so the setters
 * must run before it, and later changes apply only to the next core. Core events flow into
 * onCoreEvent, which keeps the initialized flag, records connection success or failure, and
 * disposes everything on disconnect. While initialisation has not succeeded, retryInit rebuilds
 * the core with the same settings up to maxRetries times, then reports an INITIALIZE_ERROR event
 * through the same handler.
 */
package quote.core;

import app.core.UsCoreHelper;
import app.event.SessionEvent;
import app.quote3.CoreEventCallback;
import app.quote3.QuoteDataCore;
import app.ui.AppLog;
import com.talrotia.library.android.util.AuthenticationUtils;
import config.ClientConfig;
import config.Region;
import market.Market;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CoreConnectionManager {

    private static final CoreConnectionManager instance = new CoreConnectionManager();

    /**
     * Null until the first getOrCreateCore, and null again after dispose.
     */
    private QuoteDataCore core;
    private String userId = "";
    private String sessionId = "";
    private boolean listenEnabled = false;
    private String filterKey = "";
    private String pushKey = "";
    private String appKey = "";
    private Market coreType = Market.US_CORE;
    /**
     * Set true only by a SERVER_CONNECTED event; the failure events and dispose clear it.
     */
    private boolean initialized = false;
    /**
     * Not reset by dispose, so one retry budget covers all retries over the manager's lifetime.
     */
    private int retryCount = 0;
    /**
     * With 2, the first two retryInit calls rebuild the core and the third reports an error.
     */
    private int maxRetries = 2;
    List codeFilter = Arrays.asList("0400", "2000");
    int maxItems = 10;
    Timer heartbeatTimer;

    public static CoreConnectionManager getInstance() {
        return instance;
    }

    /**
     * Always builds a new core and overwrites the field without resetting the previous one;
     * retryInit calls dispose first.
     */
    private QuoteDataCore createCore() {
        ClientConfig configuration = new ClientConfig();
        configuration.region = Region.US_MS;
        configuration.debug =  configuration.verbose = false;
        configuration.followRedirects = !UsCoreHelper.isRawFieldMode();
        // filterKey is passed as the endpoint and pushKey as the user agent.
        configuration.endpoint = filterKey;
        configuration.userAgent = pushKey;
        AppLog.debug("CoreHelper","initDataCoreLibrary  "+userId+"  "+sessionId);
        core = new QuoteDataCore(coreType, userId, sessionId, appKey, configuration, new CoreEventCallback() {
            @Override
            public void onCoreEvent(SessionEvent event) {
                AppLog.debug("CoreHelper","CoreHelper "+event.getName()+" - "+event.getData().toString());
                // Forwards to the outer handler, so real and synthetic events go through the same
                // code.
                CoreConnectionManager.this.onCoreEvent(event);
            }
        });
        heartbeatTimer = new Timer();
        new TimerTask() {
            @Override
            public void run() {
                onInitTimeoutTick();
            }
        };

        return core;
    }

    /**
     * Clears the credentials and the listen flag, while appKey, coreType and retryCount stay as
     * they are.
     */
    private void resetState() {
        setUserId("");
        setSessionId("");
        setListenEnabled(false);
        setFilterKey("");
        setPushKey("");
    }

    /**
     * Order: reset the core, stop the timer, drop the reference, clear the credentials, mark not
     * initialized. A core built afterwards uses empty credentials unless the setters run again.
     */
    public void dispose() {
        if (core != null) core.resetState();
        if (heartbeatTimer != null) {
            heartbeatTimer.purge();
            heartbeatTimer.cancel();
        }
        core = null;
        resetState();
        initialized = false;
    }

    public QuoteDataCore getOrCreateCore() {
        return core == null ? createCore() : core;
    }


    public Market getCoreType() {
        return coreType;
    }

    /**
     * Reports only that a core object exists, not that it has connected.
     */
    public boolean isCoreReady() {
        return core != null;
    }

    /**
     * Does nothing once initialized is true.
     */
    void onInitTimeoutTick() {
        if (!initialized) {
            retryInit();
        }
    }

    // Only events with a 2xx code are handled.
    public void onCoreEvent(SessionEvent event) {
        int code = event.getCode();
        if(code >= 200 && code < 300){
            AppLog.debug("CoreHelper",event.getName() + " - " + event.getData().toString());
            // Authentication failure, duplicate login, login error and both initialisation
            // failures all clear the flag and record a failed US connection.
            if (code == SessionEvent.AUTHENTICATION_FAILED) {
                setInitialized(false);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, false);
            } else if (code == SessionEvent.LOGIN_DUPLICATED) {
                setInitialized(false);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, false);
            }
            if (code == SessionEvent.LOGIN_ERROR) {
                setInitialized(false);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, false);
            }
            if (code == SessionEvent.SERVER_CONNECTED) {
                setInitialized(true);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, true);
            }
            // dispose also clears the stored credentials, so reconnecting needs the setters again.
            if (code == SessionEvent.SERVER_DISCONNECTED) {
                setInitialized(false);
                dispose();
            }
            // Heartbeats are only logged and change no state.
            if (code == SessionEvent.SERVER_HEARTBEAT) {
                if (event.getData() != null) {
                    try {
                        // The heartbeat payload is expected as a map holding a "data"
                        // string. A missing map or a wrong type is caught and only logged.
                        Map<String, String> map = (Map<String, String>) event.getData();
                        String str = map.get("data");
                        AppLog.debug("CoreHelper","Heartbeat: " + event.getName().toString() + " - " + str);
                    } catch (Exception e) {
                        AppLog.error("CoreHelper",e.toString());
                    }
                }
            }
            if (code == SessionEvent.INITIALIZE_TIMEOUT) {
                setInitialized(false);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, false);
            } else if (code == SessionEvent.INITIALIZE_ERROR) {
                setInitialized(false);
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.US, false);
            }
        }
    }



    // Re-creates the core up to maxRetries times, then reports an initialisation error.
    void retryInit() {
        if (!initialized) {
            if (++retryCount <= maxRetries) {
                // The timeout event is handled first, recording a failure before the rebuild.
                onCoreEvent(new SessionEvent(SessionEvent.INITIALIZE_TIMEOUT, "InitializeTimeout", coreType.toString(), new HashMap() {
                    {
                        put("message", "Init core timeout! Retry to init core!");
                    }
                }));
                // These values are saved because dispose clears them; dispose leaves appKey alone,
                // so it needs no saving.
                String savedUserId = userId, savedSessionId = sessionId, savedFilterKey = filterKey, savedPushKey = pushKey;
                boolean savedListenEnabled = listenEnabled;
                dispose();
                setUserId(savedUserId);
                setSessionId(savedSessionId);
                setFilterKey(savedFilterKey);
                setPushKey(savedPushKey);
                setListenEnabled(savedListenEnabled);
                AppLog.error("CoreHelper","重新初始化");
                // Rebuilds the core from the restored values.
                createCore();
            } else {
                onCoreEvent(new SessionEvent(SessionEvent.INITIALIZE_ERROR, "InitializeError", coreType.toString(), new HashMap() {
                    {
                        put("message", "Init core error! Retried init core " + maxRetries + " times!");
                    }
                }));
            }
        }
    }

    /**
     * Each setter takes effect only when the next core is created.
     */
    public void setListenEnabled(boolean listenEnabled) {
        this.listenEnabled = listenEnabled;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
