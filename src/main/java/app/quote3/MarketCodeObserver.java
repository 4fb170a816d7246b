package app.quote3;

import java.util.Objects;

import constants.ConstantHolder;
import io.reactivex.disposables.Disposable;
import market.Market;
import observer.ChartObserver;

public final class MarketCodeObserver implements ChartObserver {
    public final CoreEventDispatcher handler;

    public MarketCodeObserver(CoreEventDispatcher handler) {
        this.handler = handler;
    }

    @Override
    public final void onSubscribe(Disposable s) {
        QuoteDataCore.accessSubscriptionTasks(this.handler.client).put("nssMainAppContextMarketCode-" + this.handler.region, s);
    }

    @Override
    public final void onNext(Object marketCode) {
        String code = (String)marketCode;
        if (!code.equals("")) {
            CoreEventDispatcher currentHandler = this.handler;
            QuoteDataCore client = currentHandler.client;
            QuoteDataCore.accessOpen(client);
            if (ConstantHolder.value != 0) {
            }

            String status = "R";
            switch(code) {
                case "\u0000":
                    status = "\u0000";
                    break;
                case "C":
                    status = "C";
                    break;
                case "N":
                    status = "N";
                    break;
                case "O":
                    status = "O";
                    break;
                case "P":
                    status = "P";
                    break;
                case "R":
                    break;
                default:
                    status = QuoteDataCore.accessExtraInfo(client);
                    break;
            }

            if (status != null) {
                boolean shouldDispatch = true;
                if (QuoteDataCore.accessFieldCache(client).get(currentHandler.region) == null || !((String)QuoteDataCore.accessFieldCache(this.handler.client).get(this.handler.region)).equals(status)) {
                    QuoteDataCore.accessFieldCache(this.handler.client).put(this.handler.region, status);
                    if (status.equals("\u0000")) {
                        // Dispatch a closed status only when the other US region is closed as well.
                        Market otherRegion = Market.US_CORE;
                        if (this.handler.region.equals(otherRegion)) {
                            otherRegion = Market.US_PRE;
                        }

                        shouldDispatch = QuoteDataCore.accessFieldCache(this.handler.client).get(otherRegion) != null && Objects.equals(QuoteDataCore.accessFieldCache(this.handler.client).get(otherRegion), "\u0000");
                    }
                }

                if (shouldDispatch && !QuoteDataCore.accessExtraInfo(this.handler.client).equals(status)) {
                    QuoteDataCore dataCore = this.handler.client;
                    QuoteDataCore.accessSetExtraInfo(dataCore, status);
                    QuoteDataCore.accessQuoteCache(dataCore).update(status);
                }
            }
        }

    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }
}
