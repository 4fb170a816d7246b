/*
 * Creates one of each network submodule and, on onResult, gives every one the same
 * ProcessorConfig, either by setting its config or context field or by calling that module's own
 * onResult. The socket and the bundle builder also get a mode from Market.valueOf on the config's
 * session key.
 */
package app.network;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;
import market.Market;

public final class DataModuleRegistry extends ResultCallback 
{
	public final MessageDispatcher dispatcher;
	public final SocketConnection socket;
	public final MarketDataStore requests;
	public final SubscriptionManager newsCache;
	public final BundleBuilder bundleBuilder;
	public final MapDataModule labels;
	public final TradingTimeHelper tradingTimeHelper;
	public final ReconnectScheduler watchDog;

	public DataModuleRegistry() {
		this.dispatcher = new MessageDispatcher();
		this.socket = new SocketConnection();
		this.requests = new MarketDataStore();
		this.newsCache = new SubscriptionManager();
		this.bundleBuilder = new BundleBuilder();
		this.labels = new MapDataModule();
		this.tradingTimeHelper = new TradingTimeHelper();
		this.watchDog = new ReconnectScheduler();
	}
	
	@Override
	public final void onResult(ProcessorConfig config) 
	{
		// Pass current configuration to every submodule
		this.dispatcher.config = config;
		this.socket.config = config;
		// valueOf runs here and again for bundleBuilder, so both modes come from the same session
		// key.
		this.socket.mode = Market.valueOf(config.getSessionKey());
		this.requests.onResult(config);
		this.newsCache.context = config;
		this.bundleBuilder.config = config;
		this.bundleBuilder.mode = Market.valueOf(config.getSessionKey());
		this.labels.onResult(config);
		this.tradingTimeHelper.onResult(config);
		this.watchDog.config = config;
	}	
}
