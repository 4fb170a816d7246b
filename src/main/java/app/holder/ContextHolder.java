package app.holder;

import app.model2.ProcessorConfig;

/**
 * Holds the processor configuration that a socket reaches its state and senders through.
 */
public class ContextHolder {
    public ProcessorConfig context;
}
