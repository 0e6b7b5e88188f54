/*
 * Stand-in for Google Play services' ResultCallback (see wearable/DataLayer.java).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
