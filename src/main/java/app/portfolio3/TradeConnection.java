/*
 * Keeps the app's single trade WebSocket and its state in static fields, so all callers share one
 * connection. connect opens the socket over TLS with public-key pinning, and send stamps each
 * outgoing message with a reference number and queues it as JSON until the socket is open.
 * Incoming frames are posted to the main thread, where onMessage parses them by msgType, merges
 * book, account, portfolio and algo-order data into TradeStorage, and passes them to fragments and
 * callbacks registered per msgType. A session runs connect, then resumeSession once the socket
 * opens, then a full or incremental set of data requests. disconnect and reset close the socket;
 * reset also drops listeners and stored data.
 */
package app.portfolio3;

import asyncnet.AsyncHttpClient;
import asyncnet.WebSocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountRequest;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookRequest;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.ClientInfoRequest;
import com.talrotia.android.iq.nstd.msg.ClientInfoResponse;
import com.talrotia.android.iq.nstd.msg.ConnectionUpdate;
import com.talrotia.android.iq.nstd.msg.ExChangeRateRequest;
import com.talrotia.android.iq.nstd.msg.ExChangeRateResponse;
import com.talrotia.android.iq.nstd.msg.ExRateUpdateResponse;
import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.ForceUserLogout;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.ModSettingsRequest;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookRequest;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.OrderHistRequest;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioRequest;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;
import com.talrotia.android.iq.nstd.msg.ResumeSessionRequest;
import com.talrotia.android.iq.nstd.msg.ResumeSessionResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookRequest;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.TradeHistRequest;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.gson.Gson;

import app.quote.QuoteDetailFragment;
import app.quote.QuoteListFragment;
import app.chat.orders.PortfolioHostFragment;
import app.account.AppConfig;
import app.account.LoginScreen;
import app.tfa.DebugFlags;
import app.trade.MarketConstants;
import app.trade.ReturnCodeMessages;
import app.trade.TradeUtils;
import app.login.AlertNotifier;
import app.login.HeartbeatHandler;
import app.login.SessionStore;
import app.login.TfaLoginHelper;
import app.login.VersionChecker;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.callback.TradeMsgCallback;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public abstract class TradeConnection {

	/**
	 * Counter behind each outgoing msgRef; send pre-increments it, and disconnect and reset set it
	 * back to 0, so the first message after either carries "1".
	 */
	private static AtomicInteger				outgoingMsgRef			= new AtomicInteger(0);
	/**
	 * Last msgRef seen from the server; checkMsgRef compares each new one against it.
	 */
	private static AtomicInteger				receivedMsgRef			= new AtomicInteger(0);
	/**
	 * The open socket, set in connect's success callback and set to null by disconnect and reset;
	 * flushOutbound writes to it only while connected is true.
	 */
	private static WebSocket 		socket					= null;
	/**
	 * Set by connect before it starts an attempt and cleared when the attempt completes or the
	 * socket closes, so a second connect call during an attempt returns at once.
	 */
	private static AtomicBoolean				connecting				= new AtomicBoolean(false);
	private static AtomicBoolean				connected				= new AtomicBoolean(false);
	/**
	 * Marks a close that disconnect or reset asked for, so the socket's close callback raises no
	 * connection update for it.
	 */
	private static AtomicBoolean				closeRequested			= new AtomicBoolean(false);
	/**
	 * Lets resumeSession run once per open socket: resumeSession clears it, and the socket's close
	 * callback sets it again.
	 */
	public static AtomicBoolean					resumeAllowed			= new AtomicBoolean(true);
	/**
	 * Set by handleConnectionUpdate on a "-2" (lost) update; the next successful resume consumes
	 * it and sends only the reconnect requests.
	 */
	public static AtomicBoolean					connectionLost			= new AtomicBoolean(false);
	/**
	 * Makes a successful resume send the full initial requests when the connection was not lost;
	 * disconnect and reset set it again.
	 */
	public static AtomicBoolean					needsFullSync			= new AtomicBoolean(true);
	/**
	 * Set when sendInitialRequests starts a full load; register2 clears it when a fragment
	 * registers for "portfolio".
	 */
	public static boolean						dataRequested			= false;
	/**
	 * Session id copied from SessionStore by sendInitialRequests or sendReconnectRequests;
	 * sendAccountRequest and the history requests use this copy, so it stays null until one of
	 * those two has run.
	 */
	private static String						sessionId;
	/**
	 * Set by handleForceLogout so that the next connection update is ignored instead of starting a
	 * reconnect.
	 */
	private static AtomicBoolean				suppressConnectionUpdate= new AtomicBoolean(false);
	/**
	 * True while an automatic reconnect is in progress; handleConnectionUpdate uses it to
	 * reconnect once, then show the reconnect dialog if another failure comes before the resume
	 * succeeds.
	 */
	public static AtomicBoolean					loggingIn				= new AtomicBoolean(false);
	public static AtomicBoolean					loginDone				= new AtomicBoolean(false);
	/** False while a two-factor step holds the session: the socket opens but is not resumed. */
	public static AtomicBoolean					tfaPassed				= new AtomicBoolean(true);


	/**
	 * Send queue is necessary to handle almost simultaneously sending.
	 */
	private final static ReentrantLock			outboundLock			= new ReentrantLock();
	/**
	 * JSON payloads waiting to go out, in send order; changes in send, flushOutbound and
	 * clearOutbound are made under outboundLock.
	 */
	private static List							outboundQueue			= new ArrayList();

	/**
	 * Register to wait for msg type
	 * Acquire lock before modifying collection {@link app.portfolio3.TradeConnection#listenersLock TradeConnection.listenersLock }
	 */
	private final static ReentrantLock			listenersLock			= new ReentrantLock();
	/**
	 * A collection of registrants in ui thread, e.g. account, ui fragments.
	 */
	private static Map					fragmentListeners		= new HashMap();
	/**
	 * A collections of registrants waiting for non-ui thread to handle response
	 */
	private static Map callbackListeners	= new HashMap();

	/**
	 * Worker that receives a separate copy of each "tradeUpdate" message from onMessage.
	 */
	private static AlertNotifier		tradeUpdateHandler		= new AlertNotifier();
	/**
	 * Worker that receives a ResponseMsg copy of every parsed message, but only after
	 * startDispatch has started it.
	 */
	private static HeartbeatHandler				dispatchThread	= new HeartbeatHandler();
	/**
	 * Shared Gson used to parse incoming JSON in parseResponse and onMessage.
	 */
	private static final Gson gson = new Gson();
	// Certificate pins: Base64-encoded SHA-256 hashes of the accepted server public keys.
	private static final String[] pinnedHashes = new String[] { "iJ7Y1IbH3/w3hM4OzAB+nQVc85Ryu6n8uCrcV9rHRCI",
			"hETpgVvaLC0bvcGG3t0cuqiHvr4XyP2MTwCiqhgRWwU" };

	/**
	 * Handler running on ui thread
	 */
	private static Handler				incomingHandler			= new Handler(Looper.getMainLooper()) {
																	// Runs on the main looper, so every server frame,
																	// and every connection update from
																	// notifyConnectionState, is handled on the UI thread
																	// in the order it was posted.
																	@Override
																	public void handleMessage(Message msg) {
																		// msg.obj always holds the raw JSON string, from the
																		// socket callback or from notifyConnectionState.
																		onMessage((String) msg.obj);
																	};
																};
	/**
	 * Handler running in ui thread
	 */
	private static Handler				resumeHandler			= new Handler(Looper.getMainLooper()) {
																	// Lets connect's completion callback start the
																	// resume on the main looper.
																	@Override
																	public void handleMessage(Message msg) {
																		// Goes through runResumeSession, so the resume is
																		// held back while a two-factor step is pending.
																		runResumeSession();
																	};
																};

	/**
	 * dismiss progress dialog, handle success and fail result.
	 */
	private static void handleResumeSession(ResumeSessionResponse resp) {
		// On success, a lost connection is refreshed only with the changes; otherwise a full load
		// is sent while needsFullSync is set. On failure, the login callback gets result 1.
		TradeUtils.dismissLoadingDialog();
		if (resp.isSuccessful()) {
			loggingIn.set(false);
			// getAndSet clears the lost flag, so each loss leads to only one incremental resync.
			if (connectionLost.getAndSet(false))
				sendReconnectRequests();
			else if(needsFullSync.get()) {
				sendInitialRequests();
			}
		} else {
			if(LoginScreen.getLoginCallback()!=null) {
				LoginScreen.getLoginCallback().onSessionResult(1);
			}
		}
	}

	public static boolean isConnected() {
		// True from a successful connect until the socket's close callback runs.
		return connected.get();
	}

	/** Hashes the cert public key with SHA-256 and compares to pinned values. */
	public static boolean matchesPin(X509Certificate cert) throws CertificateException {
        // The pin is the Base64 of the SHA-256 digest of the key's encoded form. A 32-byte digest
        // gives 43 characters without padding, and that string is compared exactly with each entry
        // in pinnedHashes.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] publicKey = cert.getPublicKey().getEncoded();
            byte[] publicKeyDigest = digest.digest(publicKey);
            // Android's Base64 wraps lines unless NO_WRAP is given, so newlines are removed before
            // the comparison.
            String publicKeyHash = new String(Base64.encode(publicKeyDigest, Base64.NO_PADDING)).replaceAll("\n", "");

            for (String pin : pinnedHashes) {
                if (publicKeyHash.equals(pin)) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider becomes a certificate failure, so the handshake fails
            // instead of going on without a pin check.
            throw new CertificateException(e);
        }
	}

	/** Clears the send queue and closes the network connection. */
	public static void disconnect() {
		// Also sets closeRequested so the close callback sends no "-1" or "-2" update, and
		// needsFullSync so that the next resume reloads all data. Listeners and TradeStorage are
		// kept.
		outboundQueue.clear();
		closeRequested.set(true);
		needsFullSync.set(true);
		loggingIn.set(false);
		// Close socket.
		try {
			if (socket != null) {
				// A failing close is only logged; the socket reference is cleared only when close
				// returns normally.
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			AppLog.error("TradeConnection", "Websocket close exception:" + e.getMessage());
		}
		clearOutbound();
		outgoingMsgRef.set(0);
	}

	/**
	 * Register listener for a particular message type.
	 */
	public static void register2(String msgType, Fragment fragment) {
		// An unknown msgType is only logged; the fragment is still registered for it.
		if (!MsgTypeRegistry.hasMsgClass(msgType)) {
			AppLog.error("TradeConnection",
					String.format(Locale.getDefault(), "register(): Undefined msgType [%s] received from [%s]", msgType, fragment.toString()));
		}

		// register
		listenersLock.lock();
		try {

			// Each msgType has its own list, created on first use, and a fragment is added only
			// once, so registering twice does not lead to double delivery.
			if (fragmentListeners.get(msgType) == null)
				fragmentListeners.put(msgType, new ArrayList());
			ArrayList listeners = (ArrayList) fragmentListeners.get(msgType);
			if (!listeners.contains(fragment))
				listeners.add(fragment);

			// notify the latest data for the msgType
			boolean updateRequired = false;
			ResponseMsg latestStorageData = null;
			// For the four book types the stored copy is replayed at once, and the fragment is
			// also subscribed to "tradeUpdate" so it gets the live changes that applyResponse
			// merges into the same storage.
			if (msgType.equals("tradeBook")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getTradeBookResponse();
			} else if (msgType.equals("orderBook")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getOrderBookResponse();
			} else if (msgType.equals("accountInfo")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getAccountResponse();
			} else if (msgType.equals("portfolio")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getPortfolioResponse();
				dataRequested = false;
			}

			// Algo order books are replayed from storage too, but this type does not add a
			// "tradeUpdate" subscription.
			if (msgType.equals("algoOrderBook")) {
				latestStorageData = TradeStorage.getAlgoOrderBookResponse();
			}
			// Storage returns null when nothing has been loaded yet, and then the fragment waits
			// for the next live message.
			if (latestStorageData != null)
				notifyFragment(fragment, latestStorageData);

			// register with trade update for trade book, order book, account info and portfolio
			if (updateRequired) {
				if (fragmentListeners.get("tradeUpdate") == null)
					fragmentListeners.put("tradeUpdate", new ArrayList());
				listeners = (ArrayList) fragmentListeners.get("tradeUpdate");
				if (!listeners.contains(fragment))
					listeners.add(fragment);
			}
		} finally {
			listenersLock.unlock();
		}
	}

	/**
	 * Register Callback for a particular message type.
	 */
	public static void registerCallback(String msgType, TradeMsgCallback callback) {
		// Works like register2 for non-UI callbacks, with its own map; this one replays no algo
		// order book and leaves dataRequested alone.
		if (!MsgTypeRegistry.hasMsgClass(msgType)) {
			AppLog.error("TradeConnection",
					String.format(Locale.getDefault(), "register(): Undefined msgType [%s] received from [%s]", msgType, callback.toString()));
		}

		// register
		listenersLock.lock();
		try {

			if (callbackListeners.get(msgType) == null)
				callbackListeners.put(msgType, new ArrayList());
			ArrayList callbacks = (ArrayList) callbackListeners.get(msgType);
			// Duplicate callbacks are ignored, so a repeated registration still gives one delivery
			// per message.
			if (!callbacks.contains(callback))
				callbacks.add(callback);

			// notify the latest data for the msgType
			boolean updateRequired = false;
			ResponseMsg latestStorageData = null;
			if (msgType.equals("tradeBook")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getTradeBookResponse();
			} else if (msgType.equals("orderBook")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getOrderBookResponse();
			} else if (msgType.equals("accountInfo")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getAccountResponse();
			} else if (msgType.equals("portfolio")) {
				updateRequired = true;
				latestStorageData = TradeStorage.getPortfolioResponse();
			}

			// The replay runs synchronously on the caller's thread while listenersLock is held.
			if (latestStorageData != null)
				notifyCallback(callback, latestStorageData);

			// register with trade update for trade book, order book, account info and portfolio
			if (updateRequired) {
				if (callbackListeners.get("tradeUpdate") == null)
					callbackListeners.put("tradeUpdate", new ArrayList());
				callbacks = (ArrayList) callbackListeners.get("tradeUpdate");
				if (!callbacks.contains(callback))
					callbacks.add(callback);
			}
		} finally {
			listenersLock.unlock();
		}
	}

	public static void sendTokenUpdate(String token) {
		ModSettingsRequest msg = new ModSettingsRequest();
		Map<String, String> set = new HashMap<String, String>();
		set.put("token", token);
		msg.setSettings(set);
		// Reads the session id straight from SessionStore, not from the cached field, so this
		// works before the initial requests have run.
		msg.setSessionId((String) SessionStore.values.get("sessionId"));
		send(msg);
	}
	
	public static void sendInitialRequests() {

		// Storage is emptied first, so the replies below rebuild it from scratch; each send gets
		// the next msgRef, in the order written here.
		TradeStorage.clearAll();
		dataRequested = true;
		sessionId = (String) SessionStore.values.get("sessionId");

		AccountRequest accountReq = new AccountRequest();
		accountReq.setSessionId(sessionId);
		// "ALL" is the consolidated currency; handleAccountInfo puts the "ALL" entry first in each
		// account's currency list.
		accountReq.setConsolidateCcy("ALL");
		send(accountReq);

		OrderBookRequest orderReq = new OrderBookRequest();
		orderReq.setSessionId(sessionId);
		send(orderReq);

		TradeBookRequest tradeReq = new TradeBookRequest();
		tradeReq.setSessionId(sessionId);
		send(tradeReq);

		PortfolioRequest portfolioReq = new PortfolioRequest();
		portfolioReq.setSessionId(sessionId);
		send(portfolioReq);

		ExChangeRateRequest exRateReq = new ExChangeRateRequest();
		exRateReq.setSessionId(sessionId);
		send(exRateReq);

		ClientInfoRequest clientInfoReq = new ClientInfoRequest();
		clientInfoReq.setClientId("");
		clientInfoReq.setSessionId(sessionId);
		send(clientInfoReq);

		AlgoOrderBookRequest algoOrderBookReq = new AlgoOrderBookRequest();
		algoOrderBookReq.setSessionId(sessionId);
		send(algoOrderBookReq);
	}

	private static void sendReconnectRequests() {

		// Unlike the full load, storage is kept and no account or client-info request is sent.
		sessionId = (String) SessionStore.values.get("sessionId");

		OrderBookRequest orderReq = new OrderBookRequest();
		orderReq.setSessionId(sessionId);
		// Asks only for orders after the last known ids, per exchange, so the reply adds to the
		// stored order book instead of replacing it.
		orderReq.setFromOrderId(TradeStorage.getLastOrderIds());
		orderReq.setOsOrderId(TradeStorage.getOrderIdsByExchange());
		send(orderReq);

		TradeBookRequest tradeReq = new TradeBookRequest();
		tradeReq.setSessionId(sessionId);
		send(tradeReq);

		PortfolioRequest portfolioReq = new PortfolioRequest();
		portfolioReq.setSessionId(sessionId);
		send(portfolioReq);

		ExChangeRateRequest exRateReq = new ExChangeRateRequest();
		exRateReq.setSessionId(sessionId);
		send(exRateReq);
		
		AlgoOrderBookRequest algoOrderBookReq = new AlgoOrderBookRequest();
		algoOrderBookReq.setSessionId(sessionId);
		send(algoOrderBookReq);

	}

	/** Resumes the session on the open socket; also ends a two-factor hold. */
	public static void resumeSession() {
		// tfaPassed is set before the guard, so a call that returns early still ends a two-factor
		// hold.
		tfaPassed.set(true);
		// Only the first call after a socket opens goes on; later calls return until the close
		// callback allows it again.
		if (!resumeAllowed.getAndSet(false))
			return;

		// Empty defaults are used when SessionStore has no values map, so the request is skipped.
		String testLoginID = "";
		String testSessionID = "";
		try {
			testLoginID = (String) SessionStore.values.get("loginId");
			testSessionID = (String) SessionStore.values.get("sessionId");
		} catch (NullPointerException npe) {
			AppLog.error("TradeConnection", "resumeSession, ConnectionTool.loginDataMap is null, " + npe);
		}
		String testDeviceID = DebugFlags.encodeDeviceId(VersionChecker.getDeviceIdentifier());

		// With no stored session id there is nothing to resume and no request is sent.
		if (!testSessionID.equals("")) {
			ResumeSessionRequest resumeSessionReq = new ResumeSessionRequest();
			resumeSessionReq.setSessionId(testSessionID);
			resumeSessionReq.setLoginId(testLoginID);
			resumeSessionReq.setDeviceId(testDeviceID);
			send(resumeSessionReq);
		}
	}

	public static synchronized void send(MsgBase base) {
		// Runs under the class lock, so reference numbers are handed out in the same order that
		// payloads are queued.
		base.setMsgRef(String.valueOf(outgoingMsgRef.incrementAndGet()));

		Gson gson = new Gson();
		String json = gson.toJson(base);
		AppLog.debug("TradeConnection", String.format(Locale.getDefault(), "[%s] sent, %s", base.getMsgType(), json));
		outboundLock.lock();
		try {
			// The payload is always queued first, even while disconnected; flushOutbound sends it
			// now if the socket is open, or connect sends it on its next success.
			outboundQueue.add(json);
		}finally {
			outboundLock.unlock();
		}
		flushOutbound();
	}

	public static void sendAccountRequest(String accountId) {
		AccountRequest accountReq = new AccountRequest();
		// Uses the cached sessionId, which is null until sendInitialRequests or
		// sendReconnectRequests has run.
		accountReq.setSessionId(sessionId);
		accountReq.setClientId(accountId);
		accountReq.setConsolidateCcy("ALL");
		send(accountReq);
	}

	private static void notifyConnectionState(String returnCode) {
		// Wraps the code in a ConnectionUpdate and posts it through the incoming handler, so it
		// reaches handleConnectionUpdate and any "connection" listeners like a server frame, on
		// the main thread.
		ConnectionUpdate connReq = new ConnectionUpdate();
		connReq.setReturnCode(returnCode);
		Gson gson = new Gson();
		String json = gson.toJson(connReq);
		Message msgToUi = incomingHandler.obtainMessage();
		msgToUi.obj = json;
		incomingHandler.sendMessage(msgToUi);
	}

	public static void sendOrderHistoryRequest(String startDate, String nowDate, String clientId, int page) {
		OrderHistRequest orderHistReq = new OrderHistRequest();
		orderHistReq.setClientId(clientId);
		orderHistReq.setPage(page);
		orderHistReq.setDateFrom(startDate);
		orderHistReq.setDateTo(nowDate);
		// Pages hold 16 rows; the caller chooses the page number and passes it through as given.
		orderHistReq.setPageSize(16);
		orderHistReq.setSessionId(sessionId);
		send(orderHistReq);
	}

	public static void postResumeSession() {
		// A message with no payload; resumeHandler only needs the signal to start
		// runResumeSession.
		Message resumeMsg = resumeHandler.obtainMessage();
		resumeHandler.sendMessage(resumeMsg);
	}

	private static void notifyCallback(TradeMsgCallback callback, MsgBase msg) {
		callback.onMsg(msg);
	}

	/**
	 * Dispatch the message to the registered fragments.
	 */
	private static void notifyFragment(Fragment fragment, MsgBase base) {
			// Quote fragments receive the message as a JSON string, other RefreshContentFragments
			// receive the object. A fragment that is neither kind nor a PortfolioHostFragment is
			// left out.
			if ((fragment instanceof RefreshContentFragment)) {
				if (fragment instanceof QuoteDetailFragment || fragment instanceof QuoteListFragment) {
					Gson gson = new Gson();
					String msg = gson.toJson(base);
					((RefreshContentFragment) fragment).addMsg(msg);
				} else {
					((RefreshContentFragment) fragment).addMsg(base);
				}
			}

			if(fragment instanceof PortfolioHostFragment){
			    ((PortfolioHostFragment) fragment).addMsg(base);
            }
	}

	public static void sendTradeHistoryRequest(String startDate, String nowDate, String clientId, int page) {
		TradeHistRequest tradeHistReq = new TradeHistRequest();
		tradeHistReq.setClientId(clientId);
		tradeHistReq.setPage(page);
		tradeHistReq.setDateFrom(startDate);
		tradeHistReq.setDateTo(nowDate);
		tradeHistReq.setPageSize(16);
		tradeHistReq.setSessionId(sessionId);
		send(tradeHistReq);
	}

	/**
	 * Start dispatcher
	 */
	public static void startDispatch() {
		// Each worker is started only if it is not running, so calling this on every account load
		// starts each worker at most once.
		if(!dispatchThread.isAlive()) {
			dispatchThread.start();
		}
		if(!tradeUpdateHandler.isAlive()) {
			tradeUpdateHandler.start();
		}
	}

	/**
	 * Un-register from a particular message type.
	 */
	public static void unregister(String msgType, Fragment fragment) {
		// deregister
		listenersLock.lock();
		try {
			// Removing a fragment that is not registered does nothing; its "tradeUpdate" entry
			// from register2 is kept.
			if (fragmentListeners != null && fragmentListeners.get(msgType) != null) {
				ArrayList list = (ArrayList) fragmentListeners.get(msgType);
				if (list.contains(fragment))
					list.remove(fragment);
			}
		} finally {
			listenersLock.unlock();
		}
	}

	private static void applyResponse(MsgBase base) {

		// Each branch below tests msgType on its own, so one message updates storage only for its
		// own type; unknown types change nothing here.
		String msgType = base.getMsgType();

		// update order list if order book refreshed
		if (msgType.equals("orderBook")) {
			// Each order is merged one by one; null entries are logged and skipped.
			OrderBookResponse orderBookResp = (OrderBookResponse) base;
			List<Order> orders = orderBookResp.getOrders();
			for (int i = 0; i < orders.size(); i++) {
				Order o = (Order) orders.get(i);
				if (o != null)
					TradeStorage.putOrder(o);
				else
					AppLog.error("TradeConnection", String.format(Locale.getDefault(), "OrderBookResponse has null order."));
			}
		}

		// update account list if account info refreshed
		if (msgType.equals("accountInfo")) {
			AccountResponse res = (AccountResponse) base;
			List<Account> accounts = res.getAccounts();
			for (int i = 0; i < accounts.size(); i++) {
				Account a = (Account) accounts.get(i);
				if (a != null)
					TradeStorage.putAccount(a);
				else
					AppLog.error("TradeConnection", String.format(Locale.getDefault(), "AccountInfoResponse has null Account."));
			}
		}

		// update portfolio list if portfolio refreshed
		if (msgType.equals("portfolio")) {
			PortfolioResponse res = (PortfolioResponse) base;
			List<Portfolio> portfolios = res.getPortfolios();
			for (int i = 0; i < portfolios.size(); i++) {
				Portfolio p = (Portfolio) portfolios.get(i);
				if (p != null)
					TradeStorage.putPortfolio(p);
				else
					AppLog.error("TradeConnection", String.format(Locale.getDefault(), "PortfolioResponse has null profolio."));
			}
		}

		if (msgType.equals("tradeBook")) {
			TradeBookResponse tradeBookResp = (TradeBookResponse) base;
			List<Trade> trades = tradeBookResp.getTrades();
			// A trade book without a trade list is accepted and changes nothing.
			if (trades != null) {
				for (int i = 0; i < trades.size(); i++) {
					Trade t = (Trade) trades.get(i);
					if (t != null)
						TradeStorage.putTrade(t);
					else
						AppLog.error("TradeConnection", String.format(Locale.getDefault(), "TradeBookResponse has null trade."));
				}
			}
		}

		// update portfolio, order, trade and accounts from a trade update
		if (msgType.equals("tradeUpdate")) {
			// One trade update can carry a portfolio, an order, a trade and accounts; each part
			// that is present is merged and the rest are ignored.
			UpdateResponse tradeUpdateResp = (UpdateResponse) base;
			Portfolio p = tradeUpdateResp.getPortfolio();
			if (p != null)
				TradeStorage.putPortfolio(p);
			Order o = tradeUpdateResp.getOrder();
			if (o != null)
				TradeStorage.putOrder(o);
			Trade t = tradeUpdateResp.getTrade();
			if (t != null)
				TradeStorage.putTrade(t);
			List<Account> accounts = tradeUpdateResp.getAccounts();
			if (accounts != null) {
				for (int i = 0; i < accounts.size(); i++) {
					Account a = (Account) accounts.get(i);
					if (a != null)
						TradeStorage.putAccount(a);
				}
			}
		}

		if (msgType.equals("algoOrderUpdate")) {
			AlgoOrderUpdate algoOrderUpdate = (AlgoOrderUpdate) base;
			// The update is turned into an AlgoOrder and stored; a null result is dropped.
			AlgoOrder algoOrder = algoOrderUpdate.construct();
			if (algoOrder != null)
				TradeStorage.putAlgoOrder(algoOrder);
		}

		if (msgType.equals("algoOrderStatusUpdate")) {
			AlgoOrderStatusUpdate algoOrderStatusUpdate = (AlgoOrderStatusUpdate) base;
			// Changes the stored algo orders in place, matched by instruction sequence; a status
			// for an unknown sequence changes nothing.
			List<AlgoOrder> algoOrders = TradeStorage.getAlgoOrders();

			for (AlgoOrder algoOrder : algoOrders) {
				if (algoOrderStatusUpdate.getInstructionSeq() == algoOrder.getInstructionSeq()) {
					algoOrder.setAlgoOrderType(algoOrderStatusUpdate.getAlgoOrderType());
					algoOrder.setAlgoOrderStatus(algoOrderStatusUpdate.getAlgoOrderStatus());
					algoOrder.setLastUpdateTime(algoOrderStatusUpdate.getLastUpdateTime());
					algoOrder.setOrderTime(algoOrderStatusUpdate.getOrderTime());
				}
			}
		}

		if (msgType.equals("algoOrderConditionStatusUpdate")) {
			AlgoOrderConditionStatusUpdate algoOrderConditionStatusUpdate = (AlgoOrderConditionStatusUpdate) base;
			// Finds the algo order by instruction sequence, then the condition whose own sequence
			// equals conditionId, and sets its time, status and error code.
			List<AlgoOrder> algoOrders = TradeStorage.getAlgoOrders();

			for (AlgoOrder algoOrder : algoOrders) {
				if (algoOrderConditionStatusUpdate.getInstructionSeq() == algoOrder.getInstructionSeq()) {
					List<Instruction> instructions = algoOrder.getInstructions();
					for (Instruction instruction : instructions) {
						if (instruction.getInstructionSeq() == algoOrderConditionStatusUpdate.getConditionId()) {
							instruction.setLastUpdateTime(algoOrderConditionStatusUpdate.getLastUpdateTime());
							instruction.setConditionStatus(algoOrderConditionStatusUpdate.getConditionStatus());
							instruction.setErrorCode(algoOrderConditionStatusUpdate.getErrorCode());
						}
					}
				}
			}
		}

		if (msgType.equals("exRate")) {
			// The whole rate list is replaced here; exRateUpdate messages are merged by
			// handleExRateUpdate instead.
			if(TradeStorage.getExRates() !=null){
				TradeStorage.getExRates().clear();
			}

			ExChangeRateResponse exRateResp = (ExChangeRateResponse) base;
			TradeStorage.setExRates(exRateResp.getExRates());

			Gson gson = new Gson();
			String json = gson.toJson(base);
			MainHelper.setSessionKey(json);
		}

		// update client info into storage
		if (msgType.equals("clientInfo")) {
			// Old entries are cleared, then replaced with the client list from the response.
			if(TradeStorage.getPendingMsgs() !=null){
				TradeStorage.getPendingMsgs().clear();
			}

			ClientInfoResponse clientInfoResp = (ClientInfoResponse) base;
			TradeStorage.setPendingMsgs(clientInfoResp.getClients());
		}

		/**
		 * Algo Orders
		 */
		if(msgType.equals("algoOrderBook")){
			AlgoOrderBookResponse algoOrderBookResp = (AlgoOrderBookResponse) base;
			List<AlgoOrder> algoOrderList = algoOrderBookResp.getAlgoOrderList();
			// Algo orders are merged one by one like the order book; null entries are logged.
			for(int i = 0; i < algoOrderList.size(); i++){
				AlgoOrder algoOrder = algoOrderList.get(i);
				if(algoOrder != null){
					TradeStorage.putAlgoOrder(algoOrder);
				} else {
					AppLog.error("TradeConnection", "AlgoOrderBookResponse has null algoOrder.");
				}
			}
		}
	}

	static void runResumeSession() {
		// While two-factor is pending the resume is held back; resumeSession itself later sets the
		// flag and resumes.
		if (tfaPassed.get())
			resumeSession();
	}

	/** Opens the trade socket after a login; the session is resumed once it is open. */
	public static void startSession() {
		// Only connects; the resume is posted from connect's success callback.
		connect();
	}

	/** Goes on with a login held for a password change. */
	public static void continueLogin() {
		resumeSession();
	}

	/** Drops a login held for a password change. */
	public static void abortLogin() {
		disconnect();
	}

	/** Drops the session after a failed two-factor step. */
	public static void clearSession() {
		// Same as reset: the socket, the queue, listeners and storage are all cleared.
		reset();
	}

	private static void checkMsgRef(String newValue) {
		int newMsgRef = 0;
		try {
			// A ref that does not parse is logged and counted as 0.
			newMsgRef = Integer.valueOf(newValue);
		} catch (NumberFormatException nfe) {
			AppLog.error("TradeConnection", "newMsgRef [" + newValue + "] is not parsable.");
		}
		int lastMsgRef = receivedMsgRef.get();
		// Only logs a frame that is out of order; the new ref is stored anyway, so with last 5 and
		// new 3 the message is still handled and 3 becomes the value to beat.
		if (lastMsgRef >= newMsgRef) {
			AppLog.error("TradeConnection",
					String.format(Locale.getDefault(), "Old message received! Last msgRef [%d], just received [%d]", lastMsgRef, newMsgRef));
		}
		receivedMsgRef.set(newMsgRef);
	}

	private static boolean hasRegistrationData(Context context) {
		// Registration is known from the "reg_data" key in the "PrefsETradeEp" preferences; the
		// stored value is not read.
		return context.getSharedPreferences("PrefsETradeEp", Context.MODE_PRIVATE).contains("reg_data");
	}

	/** Resets all state, storage, and connection — same as {@link #disconnect()} plus data reset. */
	public static void reset() {
		// Unlike disconnect, this also clears connectionLost, drops all fragment and callback
		// registrations, and empties TradeStorage, so nothing from the old session is kept or
		// resynced.
		outboundQueue.clear();
		fragmentListeners.clear();
		callbackListeners.clear();
		closeRequested.set(true);
		connectionLost.set(false);
		needsFullSync.set(true);
		loggingIn.set(false);
		// Close socket.
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			AppLog.error("TradeConnection", "Websocket close exception:" + e.getMessage());
		}
		TradeStorage.clearAll();
		clearOutbound();
		outgoingMsgRef.set(0);
	}

	private static void clearOutbound() {
		// Takes outboundLock so that clearing does not overlap with a flush that is draining the
		// queue.
		outboundLock.lock();
		try {
			outboundQueue.clear();
		}finally {
			outboundLock.unlock();
		}
	}

	/** Opens an SSL connection. Performs cert pinning unless AppConfig.debugMode is true. */
	public static void connect() {
		// getAndSet makes the check and the claim one step, so of two racing calls only one starts
		// an attempt; an open socket also makes the call return.
		if (connecting.getAndSet(true) || connected.get())
			return;

		final String url = AppConfig.wsUrl;
		AppLog.debug("TradeConnection", "Connecting to [" + url + "] ...");
		
		AsyncHttpClient client = AsyncHttpClient.getInstance();
		// A new SSL context is built for every attempt from createSslContext, so pinning reads
		// AppConfig.debugMode at connect time.
		client.setSslContext(createSslContext());
		if (AppConfig.debugMode) {
			client.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}
		client.connectWebSocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
			public void onCompleted(Exception ex, WebSocket webSocket) {
				// The attempt is over either way, so later connect calls may try again.
				connecting.set(false);

				if (ex != null || webSocket == null) {

					// A failed attempt is reported as "-1" through the UI handler, which leads to
					// a reconnect or the login callback in handleConnectionUpdate.
					notifyConnectionState("-1");

					if (ex != null)
						AppLog.debug("TradeConnection", "WebSocketConnectCallback: " + ex);
					else
						AppLog.debug("TradeConnection", "WebSocketConnectCallback, socket is null.");

					AppLog.debug("TradeConnection", "Connect failed.");
					// A TLS failure also shows the pinning-failure dialog; confirming it reports
					// result 1 to the login callback.
					if (ex instanceof SSLException) {
						AppBridge.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TradeMsgDialog dialog = new TradeMsgDialog(0);
								dialog.showMsg(AppBridge.getString(R.string.cert_pinning_failed));
								dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
									public void doConfirm() {
										if(LoginScreen.getLoginCallback()!=null) {
											LoginScreen.getLoginCallback().onSessionResult(1);
										}
									}
								});
							}
						});
					}
					return;
				}

				AppLog.debug("TradeConnection", "Connect successful.");
				// The socket is stored before the callbacks are attached and before connected is
				// set, so flushOutbound has a socket by the time it sees connected.
				socket = webSocket;
				WebSocket.StringCallback ml = new WebSocket.StringCallback() {
					@Override
					public void onStringAvailable(String msg) {
						AppLog.debug("TradeConnection", "webSocket message received: " + msg);
						// Frames are handed to the main looper as raw strings and parsed there,
						// one at a time, in the order they arrived.
						Message m = incomingHandler.obtainMessage();
						m.obj = msg;
						incomingHandler.sendMessage(m);
					}
				};
				socket.setStringCallback(ml);

				socket.setClosedCallback(new WebSocket.CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						AppLog.debug("TradeConnection", "Socket closed");
						if (ex != null)
							AppLog.debug("TradeConnection", "WebSocketConnectCallback: " + ex);
						// A requested close is silent. A drop after a successful open clears the
						// queue and reports "-2" (lost), and any other close reports "-1". Each
						// case then resets the flags.
						if (closeRequested.getAndSet(false)) {
							// No action.
						} else if (connected.getAndSet(false)) {
							clearOutbound();
							notifyConnectionState("-2");
						} else {
							notifyConnectionState("-1");
						}
						// Reset flags so connection can be re-attempted.
						connecting.set(false);
						connected.set(false);
						resumeAllowed.set(true);
					}
				});
				// connected is set before the flush, because flushOutbound returns at once while
				// it is false. Anything sent during the attempt is written now, ahead of the
				// resume.
				connected.set(true);
				closeRequested.set(false);
				flushOutbound();
				postResumeSession();
				AppLog.debug("TradeConnection", "Opened");
			}
		});
	}

	private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
		// Builds a trust manager from the platform's default algorithm and key store, to run the
		// normal chain check before the pin check.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		// Only reached if the factory returns no X509 trust manager.
		throw new KeyStoreException("No X509TrustManager available");
	}

	private static SSLContext createSslContext() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			// The chain must first pass the platform's check, and then at least one certificate in
			// it must match a pin. Otherwise a CertificateException stops the handshake, and
			// connect shows the dialog when the failure reaches it as an SSLException.
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                if (!AppConfig.debugMode) {
                    X509TrustManager platformManager;
                    try {
                        platformManager = platformTrustManager();
                    } catch (GeneralSecurityException e) {
                        throw new CertificateException(e);
                    }
                    platformManager.checkServerTrusted(certs, authType);
                    boolean certFound = false;
                    // The loop stops at the first matching certificate, so a pinned intermediate
                    // or root is enough even if the leaf is not pinned.
                    for (X509Certificate certificate : certs) {
                        certFound = matchesPin(certificate);
                        if (certFound) {
                            break;
                        }
                    }
                    if (!certFound) {
                        throw new CertificateException("Invalid certificate");
                    }
                }
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };

		SSLContext sc = null;
		try {
			// cert pinning if not debug mode
			sc = SSLContext.getInstance("TLSv1.2");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sc;
	}

	/** Deserializes a raw JSON string into a typed {@link MsgBase} based on msgType. */
	public static MsgBase parseResponse(String json) {
		// The JSON is parsed twice: first as MsgBase to read msgType, then as the class that
		// MsgTypeRegistry maps to that type.
		String type = gson.fromJson(json, MsgBase.class).getMsgType();
		// A frame without a type, or with a type that has no registered class, returns null and
		// onMessage drops it.
		if (type == null) {
			AppLog.error("TradeConnection", "Response msg type is null.");
			return null;
		} else {
			AppLog.debug("TradeConnection", String.format(Locale.getDefault(), "[%s] received, %s", type, json));
		}

		Class handledClass = MsgTypeRegistry.getMsgClass(type);
		if (handledClass == null) {
			AppLog.error("TradeConnection", "Unidentified message type [" + type + "]!");
			return null;
		}

		return (MsgBase) gson.fromJson(json, handledClass);
	}

	/** Deregisters a callback listener from a particular message type. */
	public static void unregisterCallback(String msgType, TradeMsgCallback callback) {
		// Like registerCallback, an unknown type is only logged. Removing a callback that is not
		// in the list does nothing.
		if (!MsgTypeRegistry.hasMsgClass(msgType)) {
			AppLog.error("TradeConnection", String.format(Locale.getDefault(), "deregister(): Undefined msgType [%s] received from [%s]", msgType, callback.toString()));
		}

		// deregister
		listenersLock.lock();
		try {
			if (callbackListeners.get(msgType) != null) {
				ArrayList callbacks = (ArrayList) callbackListeners.get(msgType);
				callbacks.remove(callback);
			}
		} finally {
			listenersLock.unlock();
		}
	}

	private static void flushOutbound() {
		// This method is not sync'd.
		if (!connected.get())
			return;
		outboundLock.lock();
		try {
			// Sends in FIFO order. If a send throws, that payload has already been removed and the
			// loop stops, so later payloads stay queued for the next flush.
			while (outboundQueue.size() > 0) {
				String payload = (String) outboundQueue.remove(0);
				socket.send(payload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			outboundLock.unlock();
		}
	}


	private static void handleAccountInfo(AccountResponse response) {
		// Only the account info that arrives during login is handled here; once logged in, replies
		// only go to storage and listeners.
		if (MainHelper.isLoggedIn()) {
			return;
		}

		// response check
		if (!MsgTypeRegistry.checkResponse(response)) {
			MainHelper.sendAlert("InitialData Error", null);
			if (TradeConnection.isConnected())
				TradeConnection.disconnect();
			MainHelper.dismissMsgDialog();
			if(LoginScreen.getLoginCallback()!=null) {
				LoginScreen.getLoginCallback().onSessionResult(1);
			}
			return;
		}

		// update symbolCache and watchList
		List<Account> accounts = response.getAccounts();
		// Builds the watchlist of unique account ids and a currency list per account. For A/HKD,
		// A/ALL and B/USD the result is a watchlist of [A, B], with A mapped to [ALL, HKD] and B
		// to [USD], since "ALL" is always put at index 0.
		for (int i = 0; i < accounts.size(); i++) {
			Account a = (Account) accounts.get(i);

			if (!MainHelper.getWatchlist().contains(a.getAccId()))
				MainHelper.getWatchlist().add(a.getAccId());

			if (AppConfig.symbolCache.get(a.getAccId()) == null) {
				AppConfig.symbolCache.put(a.getAccId(), new ArrayList());
			}
			ArrayList currentList = (ArrayList) AppConfig.symbolCache.get(a.getAccId());
			if (currentList != null) {
				if (!currentList.contains(a.getCcy())) {
					if (a.getCcy().equals("ALL")) {
						currentList.add(0, a.getCcy());
					} else {
						currentList.add(a.getCcy());
					}
				}
			}
		}
		Collections.sort(MainHelper.getWatchlist());

		// For each watchlisted account, collects the unique non-empty currencies whose canSettle
		// is "Y" into quoteCache; an account with none gets an empty list.
		if (MarketConstants.settleCcyEnabled) {
			for (int i = 0; i < MainHelper.getWatchlist().size(); i++) {
				List currencyList = new ArrayList();
				for (int j = 0; j < accounts.size(); j++) {
					Account account = (Account) accounts.get(j);
					if (((String) MainHelper.getWatchlist().get(i)).equals(account.getAccId())) {
						if (account.getCanSettle() != null && account.getCanSettle().equals("Y")) {
							if (account.getCcy() != null && !account.getCcy().equals("")) {
								if (!currencyList.contains(account.getCcy())) {
									currencyList.add(account.getCcy());
								}
							}
						}
					}
				}
				AppConfig.quoteCache.put((String) MainHelper.getWatchlist().get(i), currencyList);
			}
		}
		// Dispatch workers start only after the first account info has been handled, so onMessage
		// skips its dispatchThread step until then.
		TradeConnection.startDispatch();

		TfaLoginHelper.requestTradeToken();
	}

	private static void handleConnectionUpdate(ConnectionUpdate response) {
		String msgToDisplay = "";
		// "-1" (connect failed) and "-2" (connection lost) select the dialog text; only "-2" marks
		// the connection lost, and that happens even when the update is then ignored.
		if (response.getReturnCode().equals("-1")) {
			msgToDisplay = AppBridge.getString(R.string.connection_fail);
		} else if (response.getReturnCode().equals("-2")) {
			msgToDisplay = AppBridge.getString(R.string.connection_lost);
			connectionLost.set(true);
		}
		// getAndSet lets a force logout ignore exactly one following update.
		if (suppressConnectionUpdate.getAndSet(false))
			return;
		if (MainHelper.isLoggedIn()) {
			// The first failure while logged in starts one automatic reconnect with a loading
			// dialog. A failure before that resume succeeds shows the reconnect dialog instead of
			// trying again.
			if (!loggingIn.get()) {
				loggingIn.set(true);
				TradeUtils.showLoadingDialog();
				connect();
			} else {
				LoginScreen.showReconnectDialog(msgToDisplay);
			}
		}else {
			// When not logged in, the login callback gets result 1 only if registration data is
			// stored; otherwise the update has no effect here.
			if (TradeConnection.hasRegistrationData(AppBridge.getAppContext())) {
				if (LoginScreen.getLoginCallback() != null) {
					LoginScreen.getLoginCallback().onSessionResult(1);
				}
			}
		}
	}

	/** Merges exchange-rate updates into the cached list. */
	private static void handleExRateUpdate(ExRateUpdateResponse response) {
		// update exchange rate list with some additions into it
		List<ExRates> exRates = response.getExRates();
		Boolean addEX = false;
		List currentRates = TradeStorage.getExRates();
		// remove "N" means add, remove "Y" means remove, and any other value counts as remove.
		if (response.getRemove().equals("N")) {
			addEX = true;
		} else if (response.getRemove().equals("Y")) {
			addEX = false;
		}
		// Each incoming rate is matched to a stored rate by fromCcy; a match goes to updateExRate
		// with its index and the add flag. An unmatched rate is added only when adding: with
		// stored USD and JPY, an incoming EUR finds no match and is added at the end of the scan.
		for (int i = 0; i < exRates.size(); i++) {
			ExRates regRate = exRates.get(i);
			if (currentRates.size() == 0 && addEX) {
				TradeStorage.addExRate(regRate);
			}
			for (int j = 0; j < currentRates.size(); j++) {
				ExRates currentRate = (ExRates) currentRates.get(j);
				if (regRate.getFromCcy().equals(currentRate.getFromCcy())) {
					TradeStorage.updateExRate(j, regRate, addEX);
					break;
				} else if (j == currentRates.size() - 1) {
					if (addEX) {
						TradeStorage.addExRate(regRate);
					}
				}
			}
		}
	}

	private static void handleForceLogout(ForceUserLogout response) {
		String testLoginID = "";
		String testSessionID = "";
		try {
			testLoginID = (String) SessionStore.values.get("loginId");
			testSessionID = (String) SessionStore.values.get("sessionId");
		} catch (NullPointerException npe) {
			AppLog.error("TradeConnection", "handleForceLogout, ConnectionTool.loginDataMap is null, " + npe);
		}
		// Set before reset closes the socket, so the next connection update does not start a
		// reconnect.
		suppressConnectionUpdate.set(true);
		// A login or session id that differs from the local one is only logged; the logout goes
		// ahead either way.
		if (!response.getLoginId().equals(testLoginID)) {
			AppLog.debug("TradeConnection", String.format(Locale.getDefault(), "Force logout, local loginId[%s] not match with [%s]", testLoginID, response.getLoginId()));
		}
		if (!response.getSessionId().equals(testSessionID)) {
			AppLog.debug("TradeConnection", String.format(Locale.getDefault(), "Force logout, local sessionId[%s] not match with [%s]", testSessionID, response.getSessionId()));
		}
		// All state is dropped first; the logout message is then looked up by "forcelogout_" plus
		// the return code, with the server's text passed along.
		reset();
		DebugFlags.forceLoggedOut = true;
		LoginScreen.logoutWithError(ReturnCodeMessages.getReturnMessage("forcelogout_" + response.getReturnCode(), AppBridge.getAppResources(), response.getReturnMsg()));
	}

	private static void onMessage(String json) {
		MsgBase response = parseResponse(json);
		if (response == null) 
			return;
		String recvdMsgType = response.getMsgType();

		// A force logout returns here, after reset has run, so it is not dispatched, stored or
		// delivered to listeners.
		if (recvdMsgType.equals("forceLogout")) {
			handleForceLogout((ForceUserLogout) response);
			return;
		} else if (recvdMsgType.equals("tradeUpdate")) {
			// Trade updates are parsed again as UpdateResponse for their worker, and they also go
			// through storage and listeners below.
			tradeUpdateHandler.enqueue(gson.fromJson(json, UpdateResponse.class));
		} else if (recvdMsgType.equals("connection")) {
			handleConnectionUpdate((ConnectionUpdate) response);
		} else if (recvdMsgType.equals("exRateUpdate")) {
			handleExRateUpdate((ExRateUpdateResponse) response);
		} else if (!recvdMsgType.equals("totpAuth") 
					&& !recvdMsgType.equals("algoOrderUpdate")
					&& !recvdMsgType.equals("algoOrderStatusUpdate")
					&& !recvdMsgType.equals("algoOrderConditionStatusUpdate")) {
			checkMsgRef(response.getMsgRef());
		}

		// The dispatch worker gets a separate ResponseMsg parse of the frame, but only once
		// startDispatch has started it.
		if (dispatchThread.isAlive())
			dispatchThread.enqueue(gson.fromJson(json, ResponseMsg.class));

		if (recvdMsgType.equals("resumeSession")) {
			// The resume is handled before storage and listeners, so the follow-up data requests
			// are queued before any listener sees the reply.
			handleResumeSession((ResumeSessionResponse) response);
		}

		// Storage is updated before anyone is notified, so a listener that reads TradeStorage
		// already sees this message.
		applyResponse(response);

		if (recvdMsgType.equals("orderBook")) {
			// Order book listeners get the merged book from storage instead of the partial reply,
			// which matters after an incremental reconnect request.
			response = TradeStorage.getOrderBookResponse();
		}

		if (recvdMsgType.equals("accountInfo")) {
			handleAccountInfo((AccountResponse) response);
		}

		// Listeners are called under listenersLock on the main thread, in the order they
		// registered: fragments first, then callbacks.
		listenersLock.lock();
		try {
			// update in fragments
			ArrayList fragments = (ArrayList) fragmentListeners.get(recvdMsgType);
			if (fragments != null) {
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = (Fragment) fragments.get(i);
					notifyFragment(fragment, response);
				}
			}

			// notify in other registerants
			ArrayList callbacks = (ArrayList) callbackListeners.get(recvdMsgType);
			if (callbacks != null) {
				for (int i = 0; i < callbacks.size(); i++) {
					TradeMsgCallback callback = (TradeMsgCallback) callbacks.get(i);
					notifyCallback(callback, response);
				}
			}
		} finally {
			listenersLock.unlock();
		}

	}

}
