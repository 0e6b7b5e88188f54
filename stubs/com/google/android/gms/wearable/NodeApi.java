/*
 * Stand-in for Google Play services' NodeApi (see DataLayer.java).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    /**
     * Neither result interface has getStatus here, unlike Play services' results.
     */
    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    public interface GetLocalNodeResult {
        Node getNode();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        DataLayer layer = DataLayer.of(client.getContext());
        synchronized (layer) {
            final List<Node> nodes = new ArrayList<>(layer.peers);
            return new PendingResult<GetConnectedNodesResult>(() -> nodes);
        }
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        final Node local = DataLayer.of(client.getContext()).localNode;
        return new PendingResult<GetLocalNodeResult>(() -> local);
    }

    /**
     * Returns nothing here, while Play services returns a PendingResult of a Status.
     */
    public void addListener(GoogleApiClient client, NodeListener listener) {
        DataLayer.of(client.getContext()).addListener(client, listener);
    }

    public void removeListener(GoogleApiClient client, NodeListener listener) {
        DataLayer.of(client.getContext()).removeListener(client, listener);
    }
}
