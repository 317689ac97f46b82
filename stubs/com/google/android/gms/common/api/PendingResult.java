// Stand-in for Google Play services (no Play services app here): a call whose outcome is worked out
// by await (in the calling thread) or, for setResultCallback, on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    public abstract R await(long time, TimeUnit unit);

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub runs await on the main thread, where Play services forbids calling
                // await.
                callback.onResult(await(Long.MAX_VALUE, TimeUnit.MILLISECONDS));
            }
        });
    }
}
