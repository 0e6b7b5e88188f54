/*
 * Handles battery status intents one at a time on the IntentService worker thread. A low action
 * copies its percent and timestamp extras into an intent for the notification activity. It then
 * wraps that intent in a PendingIntent and posts the low notification built by the activity's
 * helper. A full action is only logged. The key constants are shared with the activity, which
 * reads the same extras back.
 */
package it.dramerex.wearbuddy.buddybattery;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BuddyBatteryService extends IntentService {
	
	/**
	 * Posting under the same id replaces the earlier notification, so at most one low-battery card
	 * shows at a time.
	 */
	public  int BUDDYBATTERYLOW_NOTIFICATION_ID = 11;
	public  int BUDDYBATTERYFULL_NOTIFICATION_ID = 10;

	// Actions for intents
	public static final String ACTION_BATTERYSTATUS_FULL = "it.dramerex.wearbuddy.battery.actions.BATTERYSTATUS_FULL";
	public static final String ACTION_BATTERYSTATUS_LOW = "it.dramerex.wearbuddy.battery.actions.BATTERYSTATUS_LOW";

	public static final String BUDDYBATTERY_STATUSLOW_PATH = "/statuslow";
	/**
	 * These keys serve both as extras on the incoming intent and as extras on the intent that
	 * opens the notification activity.
	 */
	public static final String BUDDYBATTERY_STATUSLOW_PERCENT_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statuslow.PERCENT";
	public static final String BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statuslow.TIMESTAMP";

	public static final String BUDDYBATTERY_STATUSFULL_PATH = "/statusfull";
	public static final String BUDDYBATTERY_STATUSFULL_PERCENT_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statusfull.PERCENT";
	public static final String BUDDYBATTERY_STATUSFULL_TIMESTAMP_FIELD = "it.dramerex.wearbuddy.battery.dataitems.statusfull.TIMESTAMP";


	public BuddyBatteryService() {
		// The name labels the worker thread that runs onHandleIntent.
		super("BuddyBatteryService");
	}

	/**
	 * if Intent's action = ACTION_BATTERYSTATUS_LOW
	 * then shows a battery low notification with the percent and timestamp values
	 * if Intent's action = ACTION_BATTERYSTATUS_FULL
	 * then only logs it
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent carries no action, so there is nothing to handle.
		if (intent == null) {
			return;
		}

		if (intent.getAction().equals(ACTION_BATTERYSTATUS_LOW)) {
			Log.d("BatteryDataItemManagerService", "ACTION_BATTERYSTATUS_LOW");

			// Absent extras read as 0 and 0.0, which later display as the epoch time and "0%".
			long timestampValue = intent.getExtras().getLong(BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD);
			float percentValue = intent.getExtras().getFloat(BUDDYBATTERY_STATUSLOW_PERCENT_FIELD);
			Log.d("BuddyBatteryService", "TIMESTAMP #"+timestampValue+" pct #"+percentValue);
			
			
			// Build a pendingintent to start the notification activity to display the current battery pct and timestamp
			Intent notifActivity = new Intent(this, BuddyBatteryNotificationActivity.class);
			notifActivity.putExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, timestampValue);
			notifActivity.putExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, percentValue);
	    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	    	// extras, so tapping always shows the latest reading rather than an older one.
	    	PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,
	        0, notifActivity, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	// Build notification
			NotificationCompat.Builder batteryLowNotification = BuddyBatteryNotificationActivity.buildBatteryLowNotification(this, notificationPendingIntent, percentValue, timestampValue);
			
			NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// build() is called only here, after the builder is fully configured.
			notificationManager.notify(BUDDYBATTERYLOW_NOTIFICATION_ID, batteryLowNotification.build());
		} else if (intent.getAction().equals(ACTION_BATTERYSTATUS_FULL)) {
			Log.d("BatteryDataItemManagerService", "ACTION_BATTERYSTATUS_FULL");
		}

	}
	
	private String formatTimestamp(long timestamp) {
		// Returns the raw milliseconds as decimal text, e.g. 1000 becomes "1000".
		return String.valueOf(timestamp);
	}
	
}
