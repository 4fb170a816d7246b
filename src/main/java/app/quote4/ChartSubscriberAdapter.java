/*
 * Reacts to connection-status events for one chart stock: a true status starts chartSubscription
 * and a false one stops it. The Disposable received at subscription time is kept in the
 * controller's disposables map under "newChartSubscriber-" plus the stock code, so the controller
 * can dispose it by that key.
 */
package app.quote4;

import android.util.Log;

import app.chart2.ChartSubscription;

import observer.ChartObserver;

import io.reactivex.disposables.Disposable;

public final class ChartSubscriberAdapter implements ChartObserver {

   public final ChartSubscriberController controller;
   public final String stockCode;
   public final ChartSubscription chartSubscription;

   public ChartSubscriberAdapter(ChartSubscriberController controller, String stockCode, ChartSubscription chartSubscription) {
      this.controller = controller;
      this.stockCode = stockCode;
      this.chartSubscription = chartSubscription;
   }

   @Override
   public final void onNext(Object connectStatus) {
      // The event must be a Boolean: any other type throws ClassCastException, and null throws
      // NullPointerException on unboxing.
      boolean connectStatusEvent = (Boolean) connectStatus;
      if (connectStatusEvent) {
         // Subscribing needs both the stock list and the period. If either is null, only a warning
         // is logged and nothing starts.
         if (this.chartSubscription.stockList != null && this.chartSubscription.period != null) {
            this.chartSubscription.subscribe();
         } else {
            Log.w("ChartSubscriberController", "StockCodeList or Period is null !!!");
         }
      } else {
         if (this.chartSubscription != null) {
            this.chartSubscription.unsubscribe();
         }
      }

   }

   @Override
   public final void onComplete() {
   }

   @Override
   public final void onError(Throwable throwable) {
   }

   @Override
   public final void onSubscribe(Disposable subscription) {
      // A later subscription for the same stock code replaces the earlier entry under this key.
      this.controller.disposables.put("newChartSubscriber-" + this.stockCode, subscription);
   }
}
