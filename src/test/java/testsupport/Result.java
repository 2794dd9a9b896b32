/*
 * Holds one network answer for a test. onNetworkFinished, run on the dispatcher's thread, stores
 * code and data, counts the call and opens a one-shot latch. await blocks on that latch for up to
 * 30 seconds and throws AssertionError when no answer came.
 */
package testsupport;

import app.network.NetworkTask;
import app.network.ResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A ResponseListener that a test waits on: the dispatcher calls back on its own thread.
 */
public final class Result implements ResponseListener {
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile int code;
    public volatile Object data;
    public volatile int calls;

    @Override
    public void onNetworkFinished(NetworkTask task, int code, Object data) {
        this.code = code;
        this.data = data;
        calls++;
        // Counted down only after the fields are set, so a caller returning from await sees them.
        done.countDown();
    }

    public Result await() throws InterruptedException {
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("no answer");
        }
        return this;
    }
}
