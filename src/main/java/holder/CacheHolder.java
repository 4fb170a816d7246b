/*
 * Result callback that keeps the most recent ProcessorConfig passed to onResult in its public
 * config field, replacing any earlier value.
 */
package holder;

import java.util.HashMap;

import app.model2.ProcessorConfig;
import app.callback.ResultCallback;

public final class CacheHolder extends ResultCallback {
  public ProcessorConfig config;

  public CacheHolder() {
    new HashMap<>();
  }
  
  @Override
  public final void onResult(ProcessorConfig config) {
    this.config = config;
  }
}
