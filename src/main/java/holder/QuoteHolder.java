/*
 * Result callback that keeps the latest ProcessorConfig from onResult in its public config field.
 */
package holder;

import app.model2.ProcessorConfig;
import app.callback.ResultCallback;

public final class QuoteHolder extends ResultCallback {
  public ProcessorConfig config;
  
  @Override
  public final void onResult(ProcessorConfig config) {
    this.config = config;
  }
}
