/*
 * Stand-in for Google Play services' PutDataRequest (see DataLayer.java).
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
