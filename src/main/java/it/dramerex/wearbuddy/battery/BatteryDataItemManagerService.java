/*
 * Publishes a low-battery data item to the Wearable Data API when asked. An intent carrying the
 * low-battery action, a timestamp and a battery fraction arrives on the IntentService worker
 * thread. onHandleIntent waits up to GAC_CONNECTION_TIMEOUT for the Google API client to connect.
 * Only when connected does it copy the two extras into a data map at the low-status path and wait
 * for the put to finish. The client is built once in onCreate but connected and disconnected
 * around every intent, so each request starts from a fresh connection.
 */
package it.dramerex.wearbuddy.battery;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * IntentService that:
 *  - Updates phone status Data Item
 *  - Binds to Google API as a client in a blocking way
 *
 */
public class BatteryDataItemManagerService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    //Public
    public static final String ACTION_BATTERYSTATUS_LOW = "it.dramerex.wearbuddy.battery.actions.BATTERYSTATUS_LOW";
	/**
	 * The same key strings name both the incoming intent extras and the data map fields, so
	 * BatteryMonitorReceiver and the data item share one naming.
	 */
	public static final String BUDDYBATTERY_STATUSLOW_PATH = "/statuslow";
	public static final String BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statuslow.TIMESTAMP";
    public static final String BUDDYBATTERY_STATUSLOW_PERCENT_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statuslow.PERCENT";


	//Private
	private static final int GAC_CONNECTION_TIMEOUT = 3000;
	//Google Api Client
	private GoogleApiClient googleApiClient;


	public BatteryDataItemManagerService() {
		super("BatteryDataItemManagerService");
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

	/**
	 * Ends with disconnect whether or not the connection succeeded, so no connection outlives the
	 * intent that opened it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("BatteryDataItemManagerService", "onHandleIntent");

		//Binding to Google Api Client in a blocking mode
		googleApiClient.blockingConnect(GAC_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
		// The blocking connect above waits at most 3000 ms; blocking is acceptable because
		// IntentService runs this on its worker thread, one intent at a time. On timeout the
		// intent is dropped with only a log line.
		if (googleApiClient.isConnected()) {
			Log.d("BatteryDataItemManagerService", "GAC connected");

			// Any other action connects and disconnects without writing anything.
			if (intent != null && intent.getAction().equals(ACTION_BATTERYSTATUS_LOW)) {
				Log.d("BatteryDataItemManagerService", "ACTION_BATTERYSTATUS_LOW");


                // Bundle getters return 0 for absent keys, so a missing extra becomes a zero
                // timestamp or a zero fraction.
                long timestamp = intent.getExtras().getLong(BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD);
                float batteryPct = intent.getExtras().getFloat(BUDDYBATTERY_STATUSLOW_PERCENT_FIELD);
				updateBuddyBatteryLowDataItem(timestamp, batteryPct);
            }
		} else {
			Log.d("BatteryDataItemManagerService", "GAC failed to connect");
		}

		//Make sure to unbind from GAC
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
     * Writes at a fixed path, so each call replaces the fields of the previous item rather than
     * adding one. await blocks the worker until the put completes, which keeps the write ahead of
     * the disconnect in onHandleIntent.
     */
    private void updateBuddyBatteryLowDataItem(long timestampMsec, float percentage) {
        Log.d("BatteryDataItemManagerService", "updateBuddyBatteryLowDataItem");
        PutDataMapRequest dataMap = PutDataMapRequest.create(BUDDYBATTERY_STATUSLOW_PATH);
        dataMap.getDataMap().putLong(BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, timestampMsec);
        dataMap.getDataMap().putFloat(BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, percentage);
        PutDataRequest request = dataMap.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                .putDataItem(googleApiClient, request);
        pendingResult.await(); //Blocking
        Log.d("BatteryDataItemManagerService", "updateBuddyBatteryLowDataItem DONE");
    }
}
