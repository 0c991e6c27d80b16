/*
 * Offers two ways to run work: tasks given to the main-thread executor or to postToMainThread are
 * posted to a Handler on the main looper, while executeOnSerial hands tasks to a SerialExecutor
 * built around the executor passed to the constructor.
 */
package app.concurrent.executor;

import android.os.Handler;
import android.os.Looper;

import app.concurrent.runtime.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor implements TaskExecutor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Runs every submitted task on the main thread through mainHandler.
    public final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            postToMainThread(command);
        }
    };
    public final SerialExecutor serialExecutor;

    /**
     * The parallel executor is only handed to the SerialExecutor; this class keeps no other
     * reference to it.
     */
    public DefaultTaskExecutor(Executor parallelExecutor) {
        serialExecutor = new SerialExecutor(parallelExecutor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void executeOnSerial(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public void postToMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }
}
