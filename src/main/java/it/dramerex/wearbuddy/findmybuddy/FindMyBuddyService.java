/*
 * Drives the find-my-phone alarm from three request actions, each handled on the IntentService
 * worker thread. The Google API client is connected with a 3000 ms blocking timeout. The action
 * then either puts the alarm status flag at the alarm path or deletes that item on the local node,
 * and the client is disconnected. A put also starts PlayBuddyAlarmService with the same flag, then
 * posts a stop notification when the flag is on or removes it when off. Tapping or dismissing that
 * notification sends the OFF action back to this service, which stops the tone and clears the
 * notification.
 */
package it.dramerex.wearbuddy.findmybuddy;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import it.dramerex.wearbuddy.R;

import java.util.concurrent.TimeUnit;

/**
 * IntentService that:
 *  - Updates or deletes the buddy alarm Data Item
 *  - Starts or stops the alarm tone on the phone
 *
 */
public class FindMyBuddyService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	//Public
	public final static String ACTION_REQUEST_BUDDYALARMSTATUS_ON = "it.dramerex.wearbuddy.actions.request.Alarm.ON";
	public final static String ACTION_REQUEST_BUDDYALARMSTATUS_OFF = "it.dramerex.wearbuddy.actions.request.Alarm.OFF";
	/**
	 * Deletes the data item only; unlike OFF it touches neither the tone nor the notification.
	 */
	public final static String ACTION_REQUEST_CANCEL_BUDDYALARM    = "it.dramerex.wearbuddy.actions.request.Alarm.CANCEL";
	public static final String BUDDYALARM_REQUEST_STATUS_PATH = "/buddyalarmstatusrequest";
	public static final String BUDDYALARM_STATUS_PATH = "/buddyalarm";

	/**
	 * Key used both in the data map and as the extra that PlayBuddyAlarmService reads in
	 * onStartCommand.
	 */
	public final static String BUDDYALARM_STATUS_FIELD = "buddyalarmstatus";
	public final static boolean BUDDYALARM_STATUS_ON = true;
	public final static boolean BUDDYALARM_STATUS_OFF = false;

	/**
	 * Fixed id, so cancelStopNotification removes the notification that buildStopNotification
	 * posted, and a repeated ON replaces it instead of stacking a second one.
	 */
	public final static int STOPFINDMYBUDDY_NOTIFICATION_ID = 8;

	//Private
	private static final String TAG = "PHONE FindMyBuddyService";
	private static final int GAC_CONNECTION_TIMEOUT = 3000;
	//Google Api Client
	private GoogleApiClient googleApiClient;


	public FindMyBuddyService() {
		super("FindMyBuddyService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		//Binding to Google Api Client in a blocking mode
		googleApiClient.blockingConnect(GAC_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
		if (googleApiClient.isConnected()) {
			Log.d(TAG, "GAC connected");
			
			// An action matching none of the three branches leads only to the connect and
			// disconnect.
			String message = intent.getAction();
			if (message.equals(ACTION_REQUEST_BUDDYALARMSTATUS_ON)) {
				updateDataItem(BUDDYALARM_STATUS_ON);
			} else if (message.equals(ACTION_REQUEST_BUDDYALARMSTATUS_OFF)) {
                updateDataItem(BUDDYALARM_STATUS_OFF);
			} else if (message.equals(ACTION_REQUEST_CANCEL_BUDDYALARM)) {
                cancelDataItem();
            }
		} else {
			Log.d(TAG, "GAC failed to connect");
		}

        // Runs after every intent, connected or not, so each request opens its own connection.
        googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		//Nothing in here ATM
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		//Nothing in here ATM
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		//Nothing in here ATM
		
	}

	/**
	 * Order is data item, then tone, then notification; await blocks until the put returns, so the
	 * tone starts only after the write has completed.
	 */
	private void updateDataItem(boolean buddyAlarmStatus) {
		Log.d(TAG, "update DI to #" + buddyAlarmStatus);
        PutDataMapRequest dataMap = PutDataMapRequest.create(BUDDYALARM_STATUS_PATH);
        dataMap.getDataMap().putBoolean(BUDDYALARM_STATUS_FIELD, buddyAlarmStatus);
        PutDataRequest request = dataMap.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                .putDataItem(googleApiClient, request);
        DataApi.DataItemResult results = pendingResult.await(); //Blocking
		Log.d(TAG, "update REQS to #" + results.toString());
		
		
		// The extra is always set, so PlayBuddyAlarmService reads an explicit value; it treats a
		// missing extra as off.
		Intent i = new Intent(this, PlayBuddyAlarmService.class);

		if (buddyAlarmStatus) {
			i.putExtra(BUDDYALARM_STATUS_FIELD, true);
		} else {
			i.putExtra(BUDDYALARM_STATUS_FIELD, false);

        }
        //Launch PlayBuddyAlarmService
        startService(i);


		if (buddyAlarmStatus) {
			//Create and post the notification to stop the tone
			buildStopNotification();
		} else {
			//Auto delete notification
			cancelStopNotification();
		}

	}

	private void cancelDataItem() {
		Log.d(TAG, "cancel DI");

		// A wear URI with a node authority limits the delete to items that node created, so only
		// this device's alarm item is removed.
		PendingResult<NodeApi.GetLocalNodeResult> nodeResult = Wearable.NodeApi.getLocalNode(googleApiClient);
		NodeApi.GetLocalNodeResult localNode = nodeResult.await();
		String nodeId = localNode.getNode().getId();

		//Destination
		Uri uri	= new Uri.Builder()
				.scheme("wear")
				.authority(nodeId)
				.path(BUDDYALARM_STATUS_PATH)
				.build();

		//Delete
		PendingResult<DataApi.DeleteDataItemsResult> pendingResult = Wearable.DataApi.deleteDataItems(googleApiClient, uri);
		DataApi.DeleteDataItemsResult results = pendingResult.await(); //Blocking
		Log.d(TAG, "delete REQS to #" + results.toString());
	}

	private void buildStopNotification() {
		final Intent cancelAlarmIntent = new Intent(this, FindMyBuddyService.class);
		cancelAlarmIntent.setAction(ACTION_REQUEST_BUDDYALARMSTATUS_OFF);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
		// intent and makes a new one on each post.
		final PendingIntent cancelAlarmPendingIntent = PendingIntent.getService(this, 0, cancelAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Vibrate pattern means no delay, then 100 ms of vibration. The same PendingIntent serves
		// as content and delete intent, so a swipe stops the alarm just like a tap. setLocalOnly
		// keeps the notification from being bridged to connected wearables.
		NotificationCompat.Builder notification =
				new NotificationCompat
						.Builder(this)
						.setContentTitle(getString(R.string.stopfindmybuddy_title))
						.setContentText(getString(R.string.stopfindmybuddy_content))
						.setSmallIcon(R.drawable.ic_stat_stopfindmyphone)
						.setVibrate(new long[]{0, 100})
						.setContentIntent(cancelAlarmPendingIntent)
						.setDeleteIntent(cancelAlarmPendingIntent)
						.extend(new NotificationCompat.WearableExtender()
										.setContentAction(0)
										.setHintHideIcon(false)
						)
						.setLocalOnly(true)
						.setPriority(NotificationCompat.PRIORITY_MAX);

		//Build manager and notifications
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(STOPFINDMYBUDDY_NOTIFICATION_ID, notification.build());
	}

	private void cancelStopNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(STOPFINDMYBUDDY_NOTIFICATION_ID);
	}
}
