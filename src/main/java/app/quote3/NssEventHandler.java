/*
 * Handles connection result events for one region. It logs each known code and marks its own
 * region connected on the connect code. On disconnect and reconnect codes it starts or stops the
 * client's refresh timer, but only when the event's region maps to a quote market that still has a
 * connection. The skipEvents flag turns off every one of these state changes while leaving the
 * logging in place.
 */
package app.quote3;

import market.Market;

import android.util.Log;

import constants.ConstantHolder;
import app.event.ResultEvent;
import app.quote4.QuoteResultListener;

public final class NssEventHandler implements QuoteResultListener {
    public final QuoteDataCore client;
    /**
     * Unboxed where it is read, so a null value makes those reads throw; the catch block below
     * then logs the failure.
     */
    public final Boolean skipEvents;
    public final Market region;

    public NssEventHandler(QuoteDataCore client, Boolean skipEvents, Market region) {
        this.client = client;
        this.skipEvents = skipEvents;
        this.region = region;
    }

    @Override
    public final void onResult(ResultEvent resultEvent) {
        try {
            Market eventRegion = resultEvent.getMarket();
            // Map the event's region to a quote market by its ordinal.
            int ordinal = eventRegion.ordinal();
            Market quoteMarket;
            // For example, ordinal 0 gives HK, ordinal 1 or 2 gives US_PRE, and ordinal 3 or
            // higher gives null, in which case the timer cases do nothing.
            if (ordinal != 0) {
                if (ordinal != 1 && ordinal != 2) {
                    quoteMarket = null;
                } else {
                    quoteMarket = Market.US_PRE;
                }
            } else {
                quoteMarket = Market.HK;
            }

            switch(resultEvent.getCode()) {
                case 100:
                    Log.i("TalroTiaDataCoreLibrary", "NssConnected");
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 101:
                    Log.i("TalroTiaDataCoreLibrary", "NssConnect");
                    if (ConstantHolder.value != 0) {
                    }

                    if (!this.skipEvents) {
                        QuoteDataCore dataCore = this.client;
                        Market connectedRegion = this.region;
                        // Marks the handler's own region, not the region carried by the event.
                        QuoteDataCore.accessConnectionFlags(dataCore).put(connectedRegion, Boolean.TRUE);
                    }
                    break;
                case 102:
                    Log.i("TalroTiaDataCoreLibrary", "Nss Disconnect");
                    if (ConstantHolder.value != 0) {
                    }

                    if (quoteMarket != null && !this.skipEvents && this.client.hasAnyConnection(quoteMarket)) {
                        // The refresh timer starts on disconnect only while some connection for
                        // the mapped market remains.
                        this.client.startRefreshTimer();
                    }
                    break;
                case 103:
                    Log.i("TalroTiaDataCoreLibrary", "NssMaintenance");
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 106:
                    Log.i("TalroTiaDataCoreLibrary", "NssAsaLoad");
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 108:
                    Log.i("TalroTiaDataCoreLibrary", "Nss Event Cleanup");
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                case 110:
                    Log.i("TalroTiaDataCoreLibrary", "Nss connect");
                    if (ConstantHolder.value != 0) {
                    }

                    if (quoteMarket != null && !this.skipEvents && this.client.hasAnyConnection(quoteMarket)) {
                        // The reconnect code stops the timer again under the same three
                        // conditions.
                        this.client.stopRefreshTimer();
                    }
                    break;
                case 111:
                    Log.i("TalroTiaDataCoreLibrary", "NssNewsLoad");
                    if (ConstantHolder.value != 0) {
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure is logged with a fixed message that carries neither the event nor the
            // exception.
            Log.e("TalroTiaDataCoreLibrary", " Receive CoreEvent Data Error");
        }

    }
}
