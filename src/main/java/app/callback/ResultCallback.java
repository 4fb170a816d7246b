/*
 * Abstract hook whose one method hands a ProcessorConfig to the subclass.
 */
package app.callback;

import app.model2.ProcessorConfig;

/**
 * 结果回调
 */
public abstract class ResultCallback {

    public abstract void onResult(ProcessorConfig processorConfig);
}
