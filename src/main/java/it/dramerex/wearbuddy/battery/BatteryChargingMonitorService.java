package it.dramerex.wearbuddy.battery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Monitors Charging status for automatic battery status monitoring
 *
 */
public class BatteryChargingMonitorService extends Service {

	private BatteryMonitorBroadcastReceiver batteryMonitorReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();

		batteryMonitorReceiver = new BatteryMonitorBroadcastReceiver();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(batteryMonitorReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		//Register the internal broadcast listening on Android battery status broadcast messages
		registerReceiver(batteryMonitorReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not implemented");
	}

	private class BatteryMonitorBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//Charging status is read but not acted upon
			intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		}

	}

}
