/*
 * Takes login outcome events and applies each one to the session controller for the event's
 * market. HTTP and snapshot logins both register services and store a pending QuoteInfo built from
 * the LoginResponse, then mark the session "Authenticated". HTTP success also saves the response
 * in SessionRegistry, tells the owner and queues a success result. Snapshot success instead loads
 * the common lists and pushes true into the pool's sort subject. Failed, duplicate and unknown
 * logins queue a session event on the services buffer, and a duplicate login also destroys the
 * session. Codes matching no branch are ignored.
 */
package app.quote4;

import app.event.LoginEvent;
import app.event.ResultEvent;
import app.event.SessionEvent;
import core.SessionRegistry;
import login.LoginResponse;
import app.model2.ProcessorConfig;
import app.model2.QuoteInfo;

public final class LoginEventHandler implements QuoteFilteredListener {
    public final SessionController controller;

    public LoginEventHandler(SessionController controller) {
        this.controller = controller;
    }

    @Override
    public final void onQuote(LoginEvent event) {
        // Events for a market that has no controller are dropped here, before any field of the
        // session is read.
        SessionController session = this.controller.forMarket(event.getType()) != null ?
                this.controller.forMarket(event.getType()) : null;
        if (session == null) return;

        final ProcessorConfig services = session.services;
        // HTTP 成功
        if(event.getCode() == LoginEvent.HTTP_LOGIN_SUCCESS){
            session.registerServices(event.getType());
            // The owner is optional, so the callback is skipped when none is set.
            if(session.getOwner() != null) {
                session.getOwner().onLoginSuccess(event.getType());
            }
            LoginResponse loginResponse = (LoginResponse) event.getData();
            SessionRegistry.getInstance().setLoginResponse(loginResponse);
            // The user name fills both name slots and the token: the core keeps the stream token
            // there (setClientInfo, InitSubscriber.setUserName).
            QuoteInfo quoteInfo = new QuoteInfo(
                    loginResponse.getUserId(),
                    loginResponse.getUserName(),
                    loginResponse.getUserName(),
                    loginResponse.getUserName(),
                    loginResponse.getSessionId()
            );
            // The ready flag comes from the server response. markPending runs before setQuoteInfo,
            // so the stored info is already pending.
            quoteInfo.setReady(loginResponse.isReady());
            quoteInfo.markPending();
            services.setQuoteInfo( quoteInfo);

            session.status = "Authenticated";
            services.getBuffer().registerResultEvent(
                    new ResultEvent<>(ResultEvent.SUCCESS, "HttpLoginSuccess", event.getType().toString(), event.getData())
            );
        }
        else if(event.getCode() == LoginEvent.SNAPSHOT_LOGIN_SUCCESS){
            session.registerServices(event.getType());
            LoginResponse loginResponse = (LoginResponse) event.getData();
            // A snapshot login has no user names: both name slots are empty, the token slot holds
            // the response token, and ready is forced false.
            QuoteInfo quoteInfo = new QuoteInfo(loginResponse.getUserId(), "", "", loginResponse.getToken(), loginResponse.getSessionId());
            quoteInfo.setReady(false);
            quoteInfo.markPending();
            services.setQuoteInfo(quoteInfo);

            session.status = "Authenticated";
            this.controller.loadCommonLists();
            // The flag is true, so observers of this subject, such as a SortSubscriber, would take
            // their subscribe path.
            session.services.getPool().sortSubject.update(true);
        }
        else if(event.getCode() == LoginEvent.HTTP_LOGIN_FAILED){
            services.getBuffer().registerSessionEvent(
                    new SessionEvent(SessionEvent.AUTHENTICATION_FAILED , "HttpLoginFailed", event.getType().toString(), new NetworkErrorInfo())
            );
        }
        else if(event.getCode() == LoginEvent.NSS_LOGIN_SUCCESS){
            event.getData().toString();
            services.getBuffer().registerResultEvent(
                    new ResultEvent<>(ResultEvent.NSS_SUCCESS, "NssLoginSucess", event.getType().toString(), null)
            );
        }
        else if(event.getCode() == LoginEvent.NSS_LOGIN_FAILED){
            services.getBuffer().registerSessionEvent(
                    new SessionEvent(SessionEvent.AUTHENTICATION_FAILED, "AuthenticationFailed", event.getType().toString(), new AuthErrorInfo())
            );
        }
        else if(event.getCode() == LoginEvent.NSS_LOGIN_DUPLICATED){
            services.getBuffer().registerSessionEvent(
                    new SessionEvent(SessionEvent.LOGIN_DUPLICATED, "LoginDuplicated", event.getType().toString(), new DuplicateLoginInfo())
            );
            // The duplicate-login event is queued on this session's buffer before the session is
            // destroyed.
            session.destroy();
        }
        else if(event.getCode() == LoginEvent.NSS_LOGIN_UNKNOWN){
            services.getBuffer().registerSessionEvent(
                    new SessionEvent(SessionEvent.LOGIN_ERROR, "NssLoginUnknown", event.getType().toString(), new LoginErrorParams())
            );
        }
    }
}
