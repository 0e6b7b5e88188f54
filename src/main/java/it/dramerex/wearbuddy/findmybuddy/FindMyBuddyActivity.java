package it.dramerex.wearbuddy.findmybuddy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import it.dramerex.wearbuddy.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WearBuddy's main activity
 */
public class FindMyBuddyActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NodeApi.NodeListener, DataApi.DataListener, View.OnClickListener {

	private static final String TAG = "Wear "+ "WearBuddyMainActivity";

	// id for notifications
	public static final int FINDMYBUDDY_NOTIFICATION_ID = 7;

	private AtomicBoolean peerConnected = new AtomicBoolean();

	// wear api client
	private GoogleApiClient googleApiClient;

	// slides
	private static final int SLIDE_CONNECTING = 0;
	private static final int SLIDE_BUDDYFOUND = 1;
	private static final int SLIDE_NOBUDDYFOUND = 2;

	ViewFlipper viewFlipper;

	CircledImageView imgViewToggle;
	TextView textViewToggle;

	private boolean toggleState = false;

	/**
	 * Inflates the main layout, sets up the slides and the toggle button,
	 * builds the GoogleApiClient.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findmybuddy);

		viewFlipper = (ViewFlipper)  findViewById(R.id.viewFlipper);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.in_bottom));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.out_top));

		imgViewToggle = (CircledImageView) findViewById(R.id.imgButtonToggle);
		imgViewToggle.setOnClickListener(this);
		textViewToggle = (TextView) findViewById(R.id.textViewToggle);

		googleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Wearable.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
	}

	/** 
	 * Connects and checks pairing asynchronously
	 */
	@Override
	protected void onStart() {
		super.onStart();
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Wearable.NodeApi.removeListener(googleApiClient, this);
		Wearable.DataApi.removeListener(googleApiClient, this);
		if (null != googleApiClient) {
			googleApiClient.disconnect();
		}
		peerConnected.set(false);
	}

	/**
	 * 1) Registers listeners to node and data events
	 * 2) Checks if a peer is connected
	 * --)Yes: checks data item and updates UI accordingly
	 * --)No: shows the no buddy slide
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected");

		// register listeners for events
		Wearable.NodeApi.addListener(googleApiClient, this);
		Wearable.DataApi.addListener(googleApiClient, this);

		// Checks if there's any paired nodes
		PendingResult<NodeApi.GetConnectedNodesResult> result = Wearable.NodeApi.getConnectedNodes(googleApiClient);
		result.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult result) {
				Log.d(TAG, "Node onResult "+result.getNodes().size());
				// Works only if no peer is connected
				if (result.getNodes().size() == 0 && peerConnected.get()==false) {
					peerConnected.set(false);
					transactToNoBuddy();
				}
				// if at least one node is connected
				else {
					peerConnected.set(true);

					// Reads the current alarm status from the data items
					PendingResult<DataItemBuffer> resultItems = Wearable.DataApi.getDataItems(googleApiClient);
					resultItems.setResultCallback(new ResultCallback<DataItemBuffer>() {
						@Override
						public void onResult(DataItemBuffer dataItems) {
							for (int i = 0; i < dataItems.getCount(); i++) {
								Log.d("ITEM #"+i, ""+dataItems.get(i).getUri());
								if (dataItems.get(i).getUri().getPath().equals(FindMyBuddyService.BUDDYALARM_STATUS_PATH)) {
									toggleState = DataMap.fromByteArray(dataItems.get(i).getData()).getBoolean(FindMyBuddyService.BUDDYALARM_STATUS_FIELD, false);
									Log.d("ITEM #"+i, "value #"+toggleState);
									break;
								}
							}
							dataItems.close();
							transactToBuddyFound();
							toggleButton(toggleState);
						}
					});
				}
			}
		}, 3000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Connection suspended: shows the NO buddy slide
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		peerConnected.set(false);
		transactToNoBuddy();
	}

	/**
	 * A peer node has connected: marks the peer as connected
	 */
	@Override
	public void onPeerConnected(Node peer) {
		peerConnected.set(true);
	}

	/**
	 * A peer node has disconnected: shows the NO buddy slide
	 */
	@Override
	public void onPeerDisconnected(Node peer) {
		peerConnected.set(false);
		transactToNoBuddy();
	}

	/**
	 * Connection failed: shows the NO buddy slide
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		peerConnected.set(false);
		transactToNoBuddy();
	}

	/**
	 * Asks the service to switch the buddy alarm on or off.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, FindMyBuddyService.class);

		if (toggleState==false) {
			i.setAction(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_ON);
		} else {
			i.setAction(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_OFF);
		}
		startService(i);

	}

	private void toggleButton(boolean state) {
		toggleState=state;
		if (state==false) {
			imgViewToggle.setImageDrawable(getResources().getDrawable(R.drawable.findmyphone_action));
			textViewToggle.setText(getString(R.string.findmybuddy_action));
		} else {
			imgViewToggle.setImageDrawable(getResources().getDrawable(R.drawable.stopfindmyphone_action));
			textViewToggle.setText(getString(R.string.stopfindmybuddy_action));
		}
	}

	/**
	 * Set the #2 buddy found slide
	 */
	private void transactToBuddyFound() {
		flipToSlide(SLIDE_BUDDYFOUND);
	}

	/**
	 * Set the #3 NO buddy found slide
	 */
	private void transactToNoBuddy() {
		flipToSlide(SLIDE_NOBUDDYFOUND);
	}

	/**
	 * Flips to a particular slide.
	 */
	private void flipToSlide(final int slideNum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewFlipper.setDisplayedChild(slideNum);
			}
		});
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

		for (DataEvent event : events) {
			Uri uri = event.getDataItem().getUri();
			Log.d(TAG, "uri "+uri.toString());
			if (uri.getPath().equals(FindMyBuddyService.BUDDYALARM_STATUS_PATH)) {
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					Log.d(TAG, "DATACHANGED");
					final boolean buddyStatus = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getBoolean(FindMyBuddyService.BUDDYALARM_STATUS_FIELD);
					Log.d(TAG, "DATACHANGED to #"+buddyStatus);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleButton(buddyStatus);
						}
					});
					
				} else if (event.getType() == DataEvent.TYPE_DELETED) {
					Log.d(TAG, "DATADELETED");
				}
			}
		}

	}
}
