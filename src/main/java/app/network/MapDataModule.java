package app.network;

import java.util.HashMap;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;

public final class MapDataModule extends ResultCallback 
{
	public final HashMap valueMap;
	
	public MapDataModule() 
	{
		this.valueMap = new HashMap();
	}
	
	/**
	 * Ignores the config; this module only holds valueMap.
	 */
	@Override
	public final void onResult(ProcessorConfig result) 
	{
	}
}
