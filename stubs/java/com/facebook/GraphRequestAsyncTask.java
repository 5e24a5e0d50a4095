/* Stand-in for the Facebook SDK (not the real SDK): a batch run later on the main looper, so the callbacks of
 * executeAsync arrive on the UI thread after the calling code has returned. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequestBatch mBatch;

    GraphRequestAsyncTask(GraphRequestBatch batch) {
        mBatch = batch;
    }

    void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBatch.executeAndWait();
            }
        });
    }
}
