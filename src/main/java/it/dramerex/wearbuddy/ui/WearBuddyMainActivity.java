/*
 * Shows the watch's main menu, a two-entry list, and tracks whether a paired node is reachable
 * through the Wearable API. onCreate fills the item list, waits for the WatchViewStub to inflate
 * its layout, then wires the adapter, click handling and a scroll listener that fades the title,
 * and only after that connects the GoogleApiClient. The connection callbacks register this
 * activity as a node listener and query the connected nodes. That query result and the peer
 * callbacks all write the shared peerConnected flag. Tapping an entry either shows a toast or
 * starts FindMyBuddyActivity with request code 1, onStop drops the node listener and
 * disconnects, and onRestart connects again.
 */
package it.dramerex.wearbuddy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import it.dramerex.wearbuddy.R;
import it.dramerex.wearbuddy.findmybuddy.FindMyBuddyActivity;
import it.dramerex.wearbuddy.ui.main.MainListViewAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WearBuddyMainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NodeApi.NodeListener, WearableListView.ClickListener {
    private static final String TAG = "Wear WearBuddyMainActivity";

    /**
     * List positions of the two menu entries; onClick compares the tapped position against them,
     * so they must match the order in which setupListItems adds the items.
     */
    private static final int ITEM_BUDDYSTATUS = 0;
    private static final int ITEM_FINDMYBUDDY = 1;

    private TextView mainTitle;
    private WearableListView mainListView;
    private ArrayList<MainListViewAdapter.WearDataListItem> listItems;

    /**
     * Set true by any non-empty connected-node result or by onPeerConnected, and set false by
     * onPeerDisconnected or when onStop disconnects.
     */
    private boolean peerConnected = false;
    private GoogleApiClient googleApiClient;

    public static final int RESULTACTION_EXIT = 0;
    public static final int RESULTACTION_STAY = 1;


    public WearBuddyMainActivity() {
        super();
        // The same list instance is handed to the adapter, so it is created once here and later
        // refilled in place rather than replaced.
        listItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Filled before the stub calls back, so the adapter created in the callback already sees
        // both entries.
        setupListItems();

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The stub inflates its layout later, so the title and list views can only be looked up
        // inside this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                Log.d(TAG, "onLayoutInflated");
                mainTitle = (TextView) stub.findViewById(R.id.mainTitle);

                mainListView = (WearableListView) stub.findViewById(R.id.mainList);
                mainListView.setAdapter(new MainListViewAdapter(WearBuddyMainActivity.this, listItems));
                mainListView.setClickListener(WearBuddyMainActivity.this);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Read once here; the scroll listener reuses this height on every scroll event.
                final int screenHeight = size.y;

                final Rect titleR = new Rect();
                mainTitle.getGlobalVisibleRect(titleR);

                mainListView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScroll(int i) {

                    }

                    @Override
                    public void onCentralPositionChanged(int i) {

                    }

                    @Override
                    public void onScrollStateChanged(int i) {

                    }

                    @Override
                    public void onAbsoluteScrollChange(int y) {
                        // fade the title out as the list scrolls
                        int fadeoutEnd = (screenHeight / 2) + 40;
                        // The title's full height including padding is the lower bound of the fade
                        // span; the fade itself starts at offset 0.
                        int fadeoutStart = mainTitle.getHeight() + mainTitle.getTotalPaddingBottom() + mainTitle.getTotalPaddingTop();

                        // With a 320-pixel screen the end is 200, and with a 40-pixel title and no
                        // padding the start is 40. Then y = 80 gives 0.5 and y = 160 gives 0, and
                        // larger offsets would go negative and are clamped below.
                        float alpha = 1.0f - ((float) y / (fadeoutEnd - fadeoutStart));
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        mainTitle.setAlpha(alpha);
                    }
                });

                // Connecting only after inflation means onConnected never runs before the views
                // exist. This relies on googleApiClient, assigned further down in onCreate, being
                // set by the time the stub calls back.
                googleApiClient.connect();
            }
        });

        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULTACTION_EXIT:
                        break;
                    case RESULTACTION_STAY:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removing the listener goes through the client, so it has to happen before disconnect().
        Wearable.NodeApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
        peerConnected = false;
    }

    private void setupListItems() {
        listItems.clear();
        // The ITEM_ constant is passed as the item's icon argument, so each entry carries its menu
        // id in that field.
        MainListViewAdapter.WearDataListItem item1 = new MainListViewAdapter.WearDataListItem(getString(R.string.mainlist_buddystatus), ITEM_BUDDYSTATUS);
        MainListViewAdapter.WearDataListItem item2 = new MainListViewAdapter.WearDataListItem(getString(R.string.mainlist_findmybuddy), ITEM_FINDMYBUDDY);

        listItems.add(item1);
        listItems.add(item2);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Registered before the node query so that peer changes during the pending query still
        // reach onPeerConnected and onPeerDisconnected.
        Wearable.NodeApi.addListener(googleApiClient, this);

        PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient);
        nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                Log.d(TAG, "Node onResult " + getConnectedNodesResult.getNodes().size());
                // Any connected node marks the peer as connected. With no nodes the flag keeps
                // whatever the peer callbacks left, because this result never clears it.
                if (getConnectedNodesResult.getNodes().size() != 0 || peerConnected) {
                    if (!getConnectedNodesResult.getNodes().isEmpty()) {
                        Node peer = getConnectedNodesResult.getNodes().get(0);
                        peer.getDisplayName();
                    }
                    peerConnected = true;
                }
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: code " + connectionResult.getErrorCode());
    }

    @Override
    public void onPeerConnected(Node node) {
        Log.d(TAG, "onPeerConnected: " + node.getDisplayName());
        peerConnected = true;
    }

    @Override
    public void onPeerDisconnected(Node node) {
        Log.d(TAG, "onPeerDisconnected: " + node.getDisplayName());
        peerConnected = false;
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Positions line up with the ITEM_ constants because setupListItems adds entries in that
        // order; any other position does nothing.
        switch(viewHolder.getPosition()) {
            case ITEM_BUDDYSTATUS:
                Toast.makeText(this, getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
                break;
            case ITEM_FINDMYBUDDY:
                Intent findMyBuddyActivity = new Intent(this, FindMyBuddyActivity.class);
                // Request code 1 is the value onActivityResult switches on.
                startActivityForResult(findMyBuddyActivity, 1);
                break;
            default:

                break;
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }
}
