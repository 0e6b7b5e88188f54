/*
 * Stand-in for Google Play services' GoogleApiClient (see wearable/DataLayer.java): connects to
 * the application's in-memory data layer, which refuses while it plays missing Play services.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * This stub ignores the api argument, while Play services registers the requested API with
         * the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Connects later, on the main thread, and then calls the callbacks or the failed listeners. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectionResult result = blockingConnect(0, TimeUnit.MILLISECONDS);
            if (connected) {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    /**
     * This stub ignores time and unit and answers at once from the data layer. Play services
     * instead blocks while connecting, for up to the given timeout.
     */
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        connected = DataLayer.of(context).connect(this);
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Disconnects and drops the listeners added through this client. */
    public void disconnect() {
        connected = false;
        DataLayer.of(context).disconnect(this);
    }
}
