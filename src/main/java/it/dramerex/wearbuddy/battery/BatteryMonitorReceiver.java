/*
 * Turns system battery broadcasts into work for BatteryDataItemManagerService. onReceive compares
 * the action against four system actions and one test action. Only low battery and the test action
 * go further; the others are just logged. handleLowBattery reads the current level and scale from
 * the sticky battery-changed intent, stamps the current time and starts the service with both
 * values. testLowBattery drives the same path by broadcasting the test action with the current
 * battery extras.
 */
package it.dramerex.wearbuddy.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Monitors Battery status and acts in delegation:
 *  - Launches intent service to send DI edits to Android Wear app
 *
 */
public class BatteryMonitorReceiver extends BroadcastReceiver {

	//Public
	public final static String ANDROID_ACTION_BATTERY_LOW 	= Intent.ACTION_BATTERY_LOW;
	public final static String ANDROID_ACTION_BATTERY_OKAY 	= Intent.ACTION_BATTERY_OKAY;
	public final static String ANDROID_ACTION_AC_CONNECTED 	= Intent.ACTION_POWER_CONNECTED;
	public final static String ANDROID_ACTION_AC_DISCONNECTED = Intent.ACTION_POWER_DISCONNECTED;

	/**
	 * Sent by testLowBattery; onReceive handles it exactly like the system low-battery broadcast.
	 */
	public final static String TEST_ACTION_BATTERY_LOW = "it.dramerex.wearbuddy.battery.actions.testing.BATTERYSTATUS_LOW";

	/**
	 * Default for integer extras that are absent, and the starting value of every field in
	 * handleLowBattery.
	 */
	public final static int NO_DATA = -1;


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BatteryMonitorReceiver", "onReceive");

		if (intent != null)	{
			if (intent.getAction().equals(ANDROID_ACTION_BATTERY_LOW)) {
				Log.d("BatteryMonitorReceiver", "BATTERY_LOW");
				// This level comes from the broadcast itself; handleLowBattery ignores the
				// broadcast's extras and rereads the sticky battery status.
				Log.d("BatteryMonitorReceiver", "ANDROID_ACTION_BATTERY_LOW  #" + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, NO_DATA));
				handleLowBattery(context, intent);

			} else if (intent.getAction().equals(ANDROID_ACTION_BATTERY_OKAY)) {
				Log.d("BatteryMonitorReceiver", "BATTERY_OKAY");

			} else if (intent.getAction().equals(ANDROID_ACTION_AC_CONNECTED)) {
				Log.d("BatteryMonitorReceiver", "AC_CONNECTED");

			} else if (intent.getAction().equals(ANDROID_ACTION_AC_DISCONNECTED)) {
				Log.d("BatteryMonitorReceiver", "AC_DISCONNECTED");

            //DEBUG
			} else if (intent.getAction().equals(TEST_ACTION_BATTERY_LOW)) {
				Log.d("BatteryMonitorReceiver", "TEST_ACTION_BATTERY_LOW");
				handleLowBattery(context, intent);

			} else Log.d("BatteryMonitorReceiver", "OUT OF IF: #" + intent.getAction());

		} else Log.d("BatteryMonitorReceiver", "Received null intent");
	}

	private void handleLowBattery(final Context context, final Intent intent) {
		Calendar c = Calendar.getInstance();
		int level = NO_DATA;
		int scale = NO_DATA;
		float batteryPct = 0f;
		long timestamp = NO_DATA;

		timestamp = c.getTimeInMillis();

		//Get battery status
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and returns the last sticky
		// ACTION_BATTERY_CHANGED intent, so this is a one-shot read of the current state.
		Intent batteryStatus = context.registerReceiver(null, iFilter);
		level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, NO_DATA);
		scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, NO_DATA);
		// Yields a fraction, not a percentage: level 15 with scale 100 gives 0.15, and the log
		// below multiplies by 100 to show 15.0. Casting before dividing avoids integer division,
		// which would give 0 for any level below scale.
		batteryPct = (float) level / scale;

		//Request data item update to the buddy app
		Intent i = new Intent(context, BatteryDataItemManagerService.class);
		// Must match the action checked in BatteryDataItemManagerService.onHandleIntent, or the
		// service writes nothing.
		i.setAction(BatteryDataItemManagerService.ACTION_BATTERYSTATUS_LOW);
		i.putExtra(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, timestamp);
		i.putExtra(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, batteryPct);
		context.startService(i);
		Log.d("BatteryMonitorReceiver",
				"handleLowBattery" + " - " +
						"timestamp #" + timestamp + " " +
						"level " + level + " " +
						"scale" + scale + " " +
						"battery% #" + (batteryPct * 100));

	}

	public static void testLowBattery(final Context context) {
		Log.d("BatteryMonitorReceiver", "testLowBattery");
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The same one-shot sticky read as in handleLowBattery.
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		Intent testIntent = new Intent();
		testIntent.setAction(TEST_ACTION_BATTERY_LOW);
		// Copies every battery extra, so the test broadcast carries real values, such as
		// EXTRA_LEVEL for the log line in onReceive.
		testIntent.putExtras(batteryStatus.getExtras());
		context.sendBroadcast(testIntent);
	}	

}
