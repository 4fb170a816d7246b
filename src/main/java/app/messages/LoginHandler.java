package app.messages;

import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.quote2.IpoStock;
import market.Market;

import app.event.LoginEvent;
import app.shared.GlobalHolder;
import processor.HeartbeatBase;

/**
 * Message type 8: the reply to the login line sent when the stream opens. Line 1 holds the
 * status (HeartbeatBase.LOGIN_SUCCESS, LOGIN_FAILED, DUPLICATE_LOGIN); the matching login event
 * of the market is posted on the session bus.
 */
public final class LoginHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        List rows = (List) data;
        String status = rows.size() > 1 ? ((String[]) rows.get(1))[0].trim() : "";
        int code;
        if (HeartbeatBase.LOGIN_SUCCESS.equals(status)) {
            code = LoginEvent.NSS_LOGIN_SUCCESS;
        } else if (HeartbeatBase.LOGIN_FAILED.equals(status)) {
            code = LoginEvent.NSS_LOGIN_FAILED;
        } else if (HeartbeatBase.DUPLICATE_LOGIN.equals(status)) {
            code = LoginEvent.NSS_LOGIN_DUPLICATED;
        } else {
            code = LoginEvent.NSS_LOGIN_UNKNOWN;
        }
        GlobalHolder.session.eventBus.dispatch(new LoginEvent(code, market.toString(), status));
    }
}
