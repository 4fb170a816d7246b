/*
 * Executor type returned by ExecutorProvider, adding no methods.
 */
package app.executor;

import java.util.concurrent.Executor;

public interface ConfigurableExecutor extends Executor {}
