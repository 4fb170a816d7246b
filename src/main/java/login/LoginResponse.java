package login;

/**
 * A quote login: the server host and user it was made for, the market, and what the login server
 * answered (user id, token, session id, ready flag). The core keeps one as its connection settings
 * before any answer, with only host, user and market set.
 */
public class LoginResponse {
    private final String host;
    private String userName;
    private String market;
    private final String userId;
    private final String token;
    private final String sessionId;
    private final boolean ready;
    private final String deviceId;
    private String domain;
    private String path;

    public LoginResponse(String host, String userName) {
        this(host, userName, null, null, null, null, null, null, null, null, null);
    }

    public LoginResponse(String host, String userName, String market, String userId, String token,
            String sessionId, Boolean ready, Object reserved1, Object reserved2, Object reserved3, String deviceId) {
        this(host, userName, market, userId, token, sessionId, ready, reserved1, reserved2, reserved3, deviceId,
                null, null);
    }

    public LoginResponse(String host, String userName, String market, String userId, String token,
            String sessionId, Boolean ready, Object reserved1, Object reserved2, Object reserved3, String deviceId,
            String domain, String path) {
        this.host = host;
        this.userName = userName;
        this.market = market;
        this.userId = userId;
        this.token = token;
        this.sessionId = sessionId;
        this.ready = ready != null && ready;
        this.deviceId = deviceId;
        this.domain = domain;
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The market this login is for; a login event carries it as its type. */
    public String getData() {
        return market;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
