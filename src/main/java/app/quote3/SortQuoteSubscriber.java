/*
 * Observer that re-runs a sort quote subscription each time it receives a true value, using
 * exactly the parameters captured at construction. When subscribed, it stores its Disposable in
 * the session's subscription task map under a key built from market and code. Each emitted value
 * triggers a resend only if the value is true or the static connectEnabled flag is false, and only
 * if the session's active subscription map still has an entry for this code and market. Errors and
 * completion are ignored.
 */
package app.quote3;

import java.util.List;
import java.util.Map;

import app.chart2.QuoteSubscriptionParams;

import app.quote4.SessionController;

import config.Listener;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import market.Market;

/** Observer that repeats a sort quote subscription while it is still registered. */
public final class SortQuoteSubscriber implements Observer {

  public SortQuoteSubscriber(QuoteDataCore session, Market market, String code,
      SessionController requestConfig, String subscribeDomain, String subscribePath, String subscribeToken,
      int startIdx, List quoteFields,
      List sortFields, String sortOrder, int numRecords, int pageSize, List filters, List customCodes,
      QuoteSubscriptionParams sortSubscriber, boolean isSortOnly, boolean isSnapshotSubscriber,
      boolean isCommonIndustrySort,
      Listener sessionCache) {
    this.session = session;
    this.market = market;
    this.code = code;
    this.requestConfig = requestConfig;
    this.subscribeDomain = subscribeDomain;
    this.subscribePath = subscribePath;
    this.subscribeToken = subscribeToken;
    this.startIdx = startIdx;
    this.quoteFields = quoteFields;
    this.sortFields = sortFields;
    this.sortOrder = sortOrder;
    this.numRecords = numRecords;
    this.pageSize = pageSize;
    this.filters = filters;
    this.customCodes = customCodes;
    this.sortSubscriber = sortSubscriber;
    this.isSortOnly = isSortOnly;
    this.isSnapshotSubscriber = isSnapshotSubscriber;
    this.isCommonIndustrySort = isCommonIndustrySort;
    this.sessionCache = sessionCache;
  }

  @Override
  public final void onSubscribe(Disposable subscription) {
    Map subscriptions = QuoteDataCore.accessSubscriptionTasks(this.session);
    // The key has the form sortQuoteSubscribe-market-code; a later subscriber for the same market
    // and code replaces the earlier Disposable under that key.
    subscriptions.put("sortQuoteSubscribe-" + this.market + "-" + this.code, subscription);
  }

  @Override
  public final void onError(Throwable error) {}

  @Override
  public final void onNext(Object value) {
    // The value must be a Boolean: a null value throws NullPointerException on unboxing, and any
    // other type throws ClassCastException.
    boolean subscribed = ((Boolean) value).booleanValue();
    // A disabled connectEnabled flag lets the resend go ahead even when the emitted value is
    // false.
    if (subscribed || !QuoteDataCore.connectEnabled) {
      Map droppedContracts = QuoteDataCore.accessActiveSubscriptions(this.session);
      // The lookup key puts code before market, e.g. code 00700 and a market printing HK give
      // 00700|HK, which is the reverse of the order in the task key.
      StringBuilder key = new StringBuilder();
      key.append(this.code);
      key.append("|");
      key.append(this.market.toString());
      Object entry = droppedContracts.get(key.toString());
      // With no entry for this code and market, nothing is resent.
      if (entry != null) {
        SessionController controller = this.requestConfig;
        // Resends with all the captured parameters, plus the scheduler from the request config's
        // services and a sort handler built from the session cache, code, market and snapshot
        // flag; a new handler is created on every emission.
        this.session.sortQuoteSubscribeProcess(this.code, this.market, this.subscribeDomain, this.subscribePath,
            this.subscribeToken, this.startIdx, this.quoteFields, this.sortFields, this.sortOrder, this.numRecords,
            this.pageSize, this.filters, this.customCodes, this.sortSubscriber, this.isSortOnly,
            this.isSnapshotSubscriber, this.isCommonIndustrySort, controller.services.getScheduler(),
            this.session.createSortHandler(this.sessionCache, this.code, this.market, this.isSnapshotSubscriber));
      }
    }
  }

  @Override
  public final void onComplete() {}

  public final QuoteDataCore session;
  public final Market market;
  public final String code;
  public final SessionController requestConfig;
  public final String subscribeDomain;
  public final String subscribePath;
  public final String subscribeToken;
  public final int startIdx;
  public final List quoteFields;
  public final List sortFields;
  public final String sortOrder;
  public final int numRecords;
  public final int pageSize;
  public final List filters;
  public final List customCodes;
  public final QuoteSubscriptionParams sortSubscriber;
  public final boolean isSortOnly;
  public final boolean isSnapshotSubscriber;
  public final boolean isCommonIndustrySort;
  public final Listener sessionCache;
}
