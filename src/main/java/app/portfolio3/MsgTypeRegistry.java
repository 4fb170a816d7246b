/*
 * Maps message-type strings to the response classes that represent them, and logs responses that
 * report failure. The table is filled lazily, on the first hasMsgClass call that finds it empty,
 * so getMsgClass finds entries only after hasMsgClass has run at least once.
 */
package app.portfolio3;

import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.ClientInfoResponse;
import com.talrotia.android.iq.nstd.msg.ConnectionUpdate;
import com.talrotia.android.iq.nstd.msg.ExChangeRateResponse;
import com.talrotia.android.iq.nstd.msg.ExRateUpdateResponse;
import com.talrotia.android.iq.nstd.msg.ForceUserLogout;
import com.talrotia.android.iq.nstd.msg.HeartbeatResponse;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.OrderHistResponse;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;
import com.talrotia.android.iq.nstd.msg.ResumeSessionResponse;
import com.talrotia.android.iq.nstd.msg.SystemStatusUpdate;
import com.talrotia.android.iq.nstd.msg.TOTPAuthResponse;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.TradeHistResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;

import app.ui.AppLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MsgTypeRegistry {
    /**
     * Raw map from type string to Class; it is filled only by registerMsgClasses and never cleared
     * here.
     */
    private static Map msgClasses = new HashMap();

    /**
     * Plain lookup that does not trigger registration; returns null for an unknown type or before
     * the table has been filled.
     */
    public static Class getMsgClass(String msgType) {
        return (Class) msgClasses.get(msgType);
    }

    /**
     * Twenty fixed entries; each put overwrites, so running this twice leaves the same table.
     */
    private static void registerMsgClasses() {
        msgClasses.put("tradeUpdate", UpdateResponse.class);
        msgClasses.put("accountInfo", AccountResponse.class);
        msgClasses.put("orderBook", OrderBookResponse.class);
        msgClasses.put("portfolio", PortfolioResponse.class);
        msgClasses.put("tradeBook", TradeBookResponse.class);
        msgClasses.put("heartbeat", HeartbeatResponse.class);
        msgClasses.put("resumeSession", ResumeSessionResponse.class);
        msgClasses.put("sysStatus", SystemStatusUpdate.class);
        msgClasses.put("forceLogout", ForceUserLogout.class);
        msgClasses.put("orderHist", OrderHistResponse.class);
        msgClasses.put("tradeHist", TradeHistResponse.class);
        msgClasses.put("connection", ConnectionUpdate.class);
        msgClasses.put("exRate", ExChangeRateResponse.class);
        msgClasses.put("exRateUpdate", ExRateUpdateResponse.class);
        msgClasses.put("clientInfo", ClientInfoResponse.class);
        msgClasses.put("totpAuth", TOTPAuthResponse.class);
        msgClasses.put("algoOrderBook", AlgoOrderBookResponse.class);
        msgClasses.put("algoOrderUpdate", AlgoOrderUpdate.class);
        msgClasses.put("algoOrderStatusUpdate", AlgoOrderStatusUpdate.class);
        msgClasses.put("algoOrderConditionStatusUpdate", AlgoOrderConditionStatusUpdate.class);
    }

    public static boolean hasMsgClass(String msgType) {
        // Fills the table on first use, while the map is still empty.
        if (msgClasses.isEmpty()) {
            registerMsgClasses();
        }
        // True only for the twenty registered types; an unknown or null type gives false.
        return msgClasses.get(msgType) != null;
    }

    /**
     * A successful response returns true with no logging; otherwise the type, return code and
     * return message are logged at error level under the tag MsgUtil and false is returned.
     */
    public static boolean checkResponse(ResponseMsg responseMsg) {
        if (responseMsg.isSuccessful()) {
            return true;
        }
        AppLog.error("MsgUtil", String.format(Locale.getDefault(), "Response [%s] returnCode [%s], returnMsg [%s].", responseMsg.getMsgType(), responseMsg.getReturnCode(), responseMsg.getReturnMsg()));
        return false;
    }

}
