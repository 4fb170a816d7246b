package app.util.holder;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;

/** A processor callback that ignores its result. */
public class NoOpResultCallback extends ResultCallback {
    @Override
    public void onResult(ProcessorConfig processorConfig) {
    }
}
