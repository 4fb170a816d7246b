/*
 * Forwards a login event to the listener only when its type is the same Market instance this
 * consumer was built with.
 */
package app.quote4;

import app.event.LoginEvent;

import io.reactivex.functions.Consumer;

import market.Market;

public final class MarketFilterConsumer implements Consumer {
   public final LoginEventHandler listener;
   public final Market market;

   public MarketFilterConsumer(Market market, LoginEventHandler listener) {
      this.market = market;
      this.listener = listener;
   }

   @Override
   public final void accept(Object data) {
      // Any input that is not a LoginEvent throws ClassCastException.
      LoginEvent loginEvent = (LoginEvent) data;
      if (market == loginEvent.getType()) {
         listener.onQuote(loginEvent);
      }
   }
}
