/*
 * Turns a low-battery reading (a fraction plus a time in milliseconds) into text and
 * notifications. The static helpers format the percent and the time and build low or full
 * notification builders. The service passes these builders a PendingIntent that reopens this
 * activity with the same extras. onCreate reads those extras back and shows them as the wearable's
 * in-notification display.
 */
package it.dramerex.wearbuddy.buddybattery;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;

import it.dramerex.wearbuddy.R;

import java.text.SimpleDateFormat;

public class BuddyBatteryNotificationActivity extends Activity {

	private TextView txtBatteryPct;
	private TextView txtTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or both lookups return null.
		setContentView(R.layout.activity_buddy_battery_notification);
		
		txtBatteryPct = (TextView) findViewById(R.id.txtBatteryPct);
		txtTimestamp = (TextView) findViewById(R.id.txtTimestamp);
		
		if (getIntent()!=null) {

			// Missing extras fall back to 0, so the screen shows "0%" and the local time of the
			// epoch rather than failing.
			txtTimestamp.setText(buildTimestamp(this, getIntent().getLongExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, 0)));
			txtBatteryPct.setText(buildBatteryPct(this, getIntent().getFloatExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, 0)));
		}
	}

	public static String buildTimestamp(Context context, long timestamp) {
		String timestampPrefix = context.getString(R.string.buddybattery_notification_content_low);
		// Gives a 24-hour clock in the default time zone: a timestamp falling at 14:05 local time
		// yields the prefix followed by " 14:05". DateFormat.format accepts the boxed long as
		// milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return timestampPrefix+" "+dateFormat.format(timestamp);
	}

	public static String buildBatteryPct(Context context, float pct) {
		// Expects a fraction from 0 to 1. For example 0.154 becomes 15.4, which rounds to 15 and
		// gives "15%". Math.round on a float returns an int, so no decimal point appears.
		return String.valueOf(Math.round(pct*100))+"%";
	}

	/*
	 * Builds a notification to notify battery is getting low.
	 */
	public static NotificationCompat.Builder buildBatteryLowNotification(Context context, PendingIntent notificationActivityPendingIntent, float pct, long timestamp) {
		Log.d("BuddyBatteryNotificationActivity", "buildBatteryLowNotification STATIC");

		// ARGB_8888 keeps full colour and alpha in the large icon, and inScaled lets the decoder
		// scale the bitmap to the screen density.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = true;
		options.inDither = true;

		// The content reads percent first, then the prefixed time, e.g. "15% " plus the prefix and
		// " 14:05".
		String notificationContent = buildBatteryPct(context, pct)+" "+buildTimestamp(context, timestamp);
		
		// The display intent makes the wearable render the activity inside the card at medium
		// size. A vibrate pattern of {0, 100} buzzes once for 100 ms with no delay. setLocalOnly
		// and setPriority apply to the outer builder, because extend returns it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentTitle(context.getString(R.string.buddybattery_notification_title_low))
		.setContentText(notificationContent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_painted_600_v3, options))
		.setVibrate(new long[]{0, 100})
		.extend(new NotificationCompat.WearableExtender()
				.setHintHideIcon(false)
				.setDisplayIntent(notificationActivityPendingIntent)
				.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_MEDIUM))
				.setLocalOnly(true)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		// The builder is returned unbuilt, so the caller can still adjust it before calling
		// build() and posting it.
		return builder;
	}

	/*
	 * Builds a notification to notify battery is full.
	 */
	public static NotificationCompat.Builder buildBatteryFullNotification(Context context, PendingIntent notificationActivityPendingIntent, long timestamp) {

		// The percent is fixed at 1.0F, so the text always starts with "100%".
		String notificationContent = buildBatteryPct(context, 1.0F)+" "+buildTimestamp(context, timestamp);

		// This matches the low builder except for the title and the icon decode, which uses
		// default options.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentTitle(context.getString(R.string.buddybattery_notification_title_full))
		.setContentText(notificationContent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_painted_600_v3))
		.setVibrate(new long[]{0, 100})
		.extend(new NotificationCompat.WearableExtender()
				.setHintHideIcon(false)
				.setDisplayIntent(notificationActivityPendingIntent)
				.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_MEDIUM))
				.setLocalOnly(true)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		return builder;
	}

}
