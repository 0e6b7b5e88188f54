/*
 * The stand-in's own class, not Google Play services': the Wearable data layer and the paired
 * device, in memory, since no registry here serves a data layer with NodeApi.NodeListener and a
 * real one needs the Play services app and a paired device. One data layer per application, that
 * is per process, shared by every GoogleApiClient of it: both sides of this app run in one process
 * here. It holds the local node, the connected peer nodes (none at start), the data items and the
 * connected clients with the listeners added through them; listeners are called on the main thread.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataLayer {
    private static DataLayer current;

    private final Context application;
    private boolean serviceAvailable = true;
    final Node localNode = new Node("localnode", "This device");
    final Set<Node> peers = new LinkedHashSet<>();
    final Map<String, DataItem> items = new LinkedHashMap<>();
    private final Map<GoogleApiClient, Set<Object>> clients = new LinkedHashMap<>();

    private DataLayer(Context application) {
        this.application = application;
    }

    public static synchronized DataLayer of(Context context) {
        Context application = context.getApplicationContext();
        if (current == null || current.application != application) {
            current = new DataLayer(application);
        }
        return current;
    }

    /** Plays the paired device: connects or disconnects a peer node and tells the NodeListeners. */
    public synchronized void setPeerConnected(final Node peer, final boolean connected) {
        if (connected ? peers.add(peer) : peers.remove(peer)) {
            for (final NodeApi.NodeListener listener : listeners(NodeApi.NodeListener.class)) {
                post(() -> {
                    if (connected) {
                        listener.onPeerConnected(peer);
                    } else {
                        listener.onPeerDisconnected(peer);
                    }
                });
            }
        }
    }

    /** Plays Google Play services missing (false) or back (true); while missing, connecting fails. */
    public synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public synchronized boolean connect(GoogleApiClient client) {
        if (serviceAvailable && !clients.containsKey(client)) {
            clients.put(client, new LinkedHashSet<>());
        }
        return serviceAvailable;
    }

    public synchronized void disconnect(GoogleApiClient client) {
        clients.remove(client);
    }

    synchronized void addListener(GoogleApiClient client, Object listener) {
        if (clients.containsKey(client)) {
            clients.get(client).add(listener);
        }
    }

    synchronized void removeListener(GoogleApiClient client, Object listener) {
        if (clients.containsKey(client)) {
            clients.get(client).remove(listener);
        }
    }

    /** Stores or removes an item and tells the DataListeners. */
    synchronized void change(int type, DataItem item) {
        if (type == DataEvent.TYPE_CHANGED) {
            items.put(item.getUri().toString(), item);
        } else {
            items.remove(item.getUri().toString());
        }
        final List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(type, item));
        for (final DataApi.DataListener listener : listeners(DataApi.DataListener.class)) {
            post(() -> listener.onDataChanged(new DataEventBuffer(events)));
        }
    }

    private <T> List<T> listeners(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Set<Object> listeners : clients.values()) {
            for (Object listener : listeners) {
                if (type.isInstance(listener)) {
                    found.add(type.cast(listener));
                }
            }
        }
        return found;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
