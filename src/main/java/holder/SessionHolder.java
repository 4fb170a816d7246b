/*
 * Result callback that stores the latest ProcessorConfig from onResult in config; it also exposes
 * a static flag that is always true.
 */
package holder;

import app.model2.ProcessorConfig;
import app.callback.ResultCallback;

public final class SessionHolder extends ResultCallback {
  public static final boolean $assertionsOff;
  
  public ProcessorConfig config;
  
  static {
    $assertionsOff = true;
  }
  
  @Override
  public final void onResult(ProcessorConfig config) {
    this.config = config;
  }
}
