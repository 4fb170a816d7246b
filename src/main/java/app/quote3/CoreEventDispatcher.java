/*
 * Turns session events for one region into connection-flag updates on the shared client, then
 * passes each event on. onCoreEvent first switches on the event code to log it and to mark the
 * region connected or disconnected, starting the market status subscription on connect and
 * reconnect. It then notifies the optional listener, asks the client to recheck connection periods
 * and handle the event, and on the first pass wires a MarketCodeObserver to the region's code
 * source. An exception at any step is logged and ends that event's handling.
 */
package app.quote3;

import market.Market;

import android.util.Log;

import constants.ConstantHolder;
import subject.DataSource;
import app.event.SessionEvent;
import io.reactivex.disposables.Disposable;

public final class CoreEventDispatcher {
    public final Market region;
    public final QuoteDataCore client;
    /**
     * May be null, in which case no listener is notified.
     */
    public final CoreEventCallback listener;

    public CoreEventDispatcher(QuoteDataCore client, Market region, CoreEventCallback listener) {
        this.client = client;
        this.region = region;
        this.listener = listener;
    }

    public final void onCoreEvent(SessionEvent eventObj) {
        try {
            // Codes that set no flag, such as 103 and unlisted codes, still go through every step
            // after the switch.
            switch(eventObj.getCode()) {
                case 103:
                    Log.i("TalroTiaDataCoreLibrary", "NssMaintenance " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 203:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "LoginDuplicated - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 204:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "LoginError - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 208:
                    Log.i("TalroTiaDataCoreLibrary", "Authentication Success " + this.region);
                    if (ConstantHolder.value != 0) {
                    }

                    // Only codes 208, 220 and 221 mark the region connected; every other flag
                    // change in this switch marks it disconnected.
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.TRUE);
                    break;
                case 209:
                    // 209, 222 and 224 each log their own message; each sets the region
                    // disconnected.
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "AuthenticationFailed - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 222:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "ServerUnderMaintenance - " + this.region);
                    break;
                case 224:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "ServerDisconnected - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 220:
                    Log.i("TalroTiaDataCoreLibrary", "Server Connected " + this.region);
                    if (ConstantHolder.value != 0) {
                    }

                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.TRUE);
                    // The market status subscription starts only after the flag is true, on both
                    // connect and reconnect.
                    this.client.subscribeAhftMarketStatus(this.region);
                    break;
                case 221:
                    Log.i("TalroTiaDataCoreLibrary", "Server Reconnected " + this.region);
                    if (ConstantHolder.value != 0) {
                    }

                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.TRUE);
                    // On reconnect, pending tasks are checked before the market status
                    // subscription is renewed.
                    this.client.checkPendingTasks();
                    this.client.subscribeAhftMarketStatus(this.region);
                    break;
                case 226:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "InitializeTimeout - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 227:
                    QuoteDataCore.accessConnectionFlags(this.client).put(this.region, Boolean.FALSE);
                    Log.i("TalroTiaDataCoreLibrary", "InitializeError - " + this.region);
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                default:
                    new StringBuffer("serverConnected: ").append(this.client.isConnected(this.region)).append(" - ").append(this.region);
                    break;
            }

            QuoteDataCore.accessStatusCallback(this.client);
            CoreEventCallback callback = this.listener;
            if (callback != null) {
                callback.onCoreEvent(eventObj);
            }

            // Runs after the flag update above, so the flags already reflect this event by then.
            this.client.checkConnectionPeriods();
            this.client.handleCoreEvent(eventObj, this.region);
            // One-time setup. The open flag belongs to the client rather than the region, and it
            // is set before the work below. Once any dispatcher gets past this point, the block is
            // skipped until the flag is reset, even if no session was found.
            if (!QuoteDataCore.accessOpen(this.client) && QuoteDataCore.accessMarketStatusMap(this.client).get(this.region.toString()) == null) {
                QuoteDataCore.accessSetOpen(this.client, true);
                // If the sessions or this region's session are missing, no source is stored and
                // the subscribe step is skipped.
                if (this.client.dataCore.getSessions() != null && this.client.dataCore.getSessions().findSession(this.region) != null) {
                    QuoteDataCore.accessMarketStatusMap(this.client).put(this.region.toString(), this.client.dataCore.getSessions().findSession(this.region).services.getPool().codeSubject);
                }

                // An earlier market code subscription for this region, filed by MarketCodeObserver
                // under this same key, is disposed before a new one is made, so two observers do
                // not both update the status.
                if (QuoteDataCore.accessSubscriptionTasks(this.client).get("nssMainAppContextMarketCode-" + this.region) != null) {
                    ((Disposable)QuoteDataCore.accessSubscriptionTasks(this.client).get("nssMainAppContextMarketCode-" + this.region)).dispose();
                }

                if (QuoteDataCore.accessMarketStatusMap(this.client).get(this.region.toString()) != null) {
                    ((DataSource)QuoteDataCore.accessMarketStatusMap(this.client).get(this.region.toString())).subscribe(new MarketCodeObserver(this));
                }
            }
        } catch (Exception e) {
            // For a failure inside the switch, the listener and all later steps are skipped for
            // that event, and nothing reaches the caller.
            Log.e("TalroTiaDataCoreLibrary", "Receive CoreEvent Data Error: " + e.toString());
        }

    }
}
