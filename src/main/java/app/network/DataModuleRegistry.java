package app.network;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;
import market.Market;

public final class DataModuleRegistry extends ResultCallback 
{
	public final MessageDispatcher quoteCache;
	public final SocketConnection tickerCache;
	public final MarketDataStore orderCache;
	public final SubscriptionManager newsCache;
	public final BundleBuilder marketCache;
	public final MapDataModule indexCache;
	public final TradingTimeHelper tradingTimeHelper;
	public final ReconnectScheduler settingsCache;

	/**
	 * Builds every submodule once; onResult later hands each one the current config.
	 */
	public DataModuleRegistry() {
		this.quoteCache = new MessageDispatcher();
		this.tickerCache = new SocketConnection();
		this.orderCache = new MarketDataStore();
		this.newsCache = new SubscriptionManager();
		this.marketCache = new BundleBuilder();
		this.indexCache = new MapDataModule();
		this.tradingTimeHelper = new TradingTimeHelper();
		this.settingsCache = new ReconnectScheduler();
	}
	
	@Override
	public final void onResult(ProcessorConfig config) 
	{
		// Pass current configuration to every submodule
		this.quoteCache.config = config;
		this.tickerCache.config = config;
		// Market.valueOf throws IllegalArgumentException if the session key names no constant. The
		// modules after this line then keep their old config.
		this.tickerCache.mode = Market.valueOf(config.getSessionKey());
		// These submodules take the config through their own onResult.
		this.orderCache.onResult(config);
		this.newsCache.context = config;
		this.marketCache.config = config;
		this.marketCache.mode = Market.valueOf(config.getSessionKey());
		this.indexCache.onResult(config);
		this.tradingTimeHelper.onResult(config);
		this.settingsCache.config = config;
	}	
}
