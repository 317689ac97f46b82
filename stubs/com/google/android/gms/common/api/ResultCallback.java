// Stand-in for Google Play services (no Play services app here): receives a PendingResult's outcome on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
