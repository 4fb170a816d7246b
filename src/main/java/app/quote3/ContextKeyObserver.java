package app.quote3;

import io.reactivex.disposables.Disposable;
import observer.ChartObserver;

public final class ContextKeyObserver implements ChartObserver {
    public final String key;
    public final MessageCallback callback;
    public final QuoteDataCore client;

    @Override
    public final void onComplete() {
    }

    public ContextKeyObserver(QuoteDataCore client, String key, MessageCallback callback) {
        this.client = client;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void onSubscribe(Disposable s) {
        QuoteDataCore.accessSubscriptionTasks(this.client).put(this.key, s);
    }

    @Override
    public final void onNext(Object nativeContextKey) {
        String newValue = (String)nativeContextKey;
        String status = "\u0000";
        if (!newValue.equals("\u0000")) {
            switch(newValue) {
                case "\u0000":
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
                    status = "R";
                    break;
                default:
                    status = QuoteDataCore.accessExtraInfo(this.client);
                    break;
            }

            if (status != null && !status.equals("") && !status.equals(QuoteDataCore.accessTradeStatus(this.client))) {
                this.callback.accept(status);
            }
        }

        QuoteDataCore.accessSetTradeStatus(this.client, newValue);
    }

    @Override
    public final void onError(Throwable e) {
    }
}
