/*
 * Stand-in for Google Play services' DataApi (see DataLayer.java): items are kept under
 * wear://<local node id><path>.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Empty here, while Play services' DataItemResult gives the stored item and a status.
     */
    public interface DataItemResult {
    }

    /**
     * Empty here, while Play services' version reports how many items were deleted.
     */
    public interface DeleteDataItemsResult {
    }

    /**
     * The item is stored and DataListeners are notified before this returns, and the result is
     * already there; in Play services the write completes asynchronously.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer layer = DataLayer.of(client.getContext());
        Uri uri = Uri.parse("wear://" + layer.localNode.getId() + request.path);
        layer.change(DataEvent.TYPE_CHANGED, new DataItem(uri, request.data));
        return new PendingResult<DataItemResult>(new DataItemResult() {
        });
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        DataLayer layer = DataLayer.of(client.getContext());
        synchronized (layer) {
            return new PendingResult<>(new DataItemBuffer(new ArrayList<>(layer.items.values())));
        }
    }

    /** Deletes the item at the uri, or with no node in the uri, the items at its path on any node. */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataLayer layer = DataLayer.of(client.getContext());
        synchronized (layer) {
            for (DataItem item : new ArrayList<>(layer.items.values())) {
                if (uri.getPath().equals(item.getUri().getPath())
                        && (uri.getAuthority() == null || uri.getAuthority().equals(item.getUri().getAuthority()))) {
                    layer.change(DataEvent.TYPE_DELETED, item);
                }
            }
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
        });
    }

    /**
     * Returns nothing here, unlike Play services, which returns a PendingResult of a Status.
     */
    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).addListener(client, listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).removeListener(client, listener);
    }
}
