package app.network;

import java.util.HashMap;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;

public final class MapDataModule extends ResultCallback 
{
	public final HashMap names;
	
	public MapDataModule() 
	{
		this.names = new HashMap();
	}
	
	/**
	 * Ignores the config; this module only holds names.
	 */
	@Override
	public final void onResult(ProcessorConfig result) 
	{
	}
}
