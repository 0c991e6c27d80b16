/*
 * Contract for sending work to the main thread or to a serial executor.
 */
package app.concurrent.executor;

import app.concurrent.runtime.utils.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    Executor getMainThreadExecutor();
    void executeOnSerial(Runnable runnable);
    SerialExecutor getSerialExecutor();
}
