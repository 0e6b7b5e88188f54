/*
 * Robolectric tests for the watch side of the low-battery report. BuddyBatteryService turns a
 * low-status intent into notification 11, and that notification's Wear display intent opens
 * BuddyBatteryNotificationActivity showing the same percentage and time. The expected text is the
 * low-content string, a space, and the timestamp formatted as HH:mm in the default time zone. The
 * 0.15 fraction appears as 15%. The full-battery notification is built directly and must say 100%.
 * The full action and a null intent must post nothing.
 */
package it.dramerex.wearbuddy.buddybattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import it.dramerex.wearbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class BuddyBatteryServiceTest {
    /**
     * Fixed epoch milliseconds, so the expected HH:mm text does not depend on the clock.
     */
    private static final long TIMESTAMP = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Built with the same label-space-time layout that both the notification and the screen must
     * show.
     */
    private final String atTime = app.getString(R.string.buddybattery_notification_content_low) + " "
            + new SimpleDateFormat("HH:mm").format(TIMESTAMP);

    @Test
    public void batteryLowNotificationOpensTheBatteryScreen() {
        Robolectric.buildIntentService(BuddyBatteryService.class, new Intent(BuddyBatteryService.ACTION_BATTERYSTATUS_LOW)
                .putExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, TIMESTAMP)
                .putExtra(BuddyBatteryService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, 0.15f)).create().handleIntent();
        // 11 is the id the service must post the low-battery notification under.
        Notification low = shadowOf(notifications).getNotification(11);
        assertEquals(app.getString(R.string.buddybattery_notification_title_low), low.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("15% " + atTime, low.extras.getString(Notification.EXTRA_TEXT));

        // Takes the display PendingIntent from the Wear extender and recovers the Intent saved in
        // it. The screen is then started with that Intent.
        Intent display = shadowOf(new NotificationCompat.WearableExtender(low).getDisplayIntent()).getSavedIntent();
        BuddyBatteryNotificationActivity screen = Robolectric.buildActivity(BuddyBatteryNotificationActivity.class, display).setup().get();
        assertEquals("15%", ((TextView) screen.findViewById(R.id.txtBatteryPct)).getText().toString());
        assertEquals(atTime, ((TextView) screen.findViewById(R.id.txtTimestamp)).getText().toString());
    }

    @Test
    public void batteryFullNotificationSaysFullAt100Percent() {
        // No percentage is passed and the second argument is null; the text must still read 100%.
        Notification full = BuddyBatteryNotificationActivity.buildBatteryFullNotification(app, null, TIMESTAMP).build();
        assertEquals(app.getString(R.string.buddybattery_notification_title_full), full.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100% " + atTime, full.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void batteryFullActionAndNullIntentPostNothing() {
        BuddyBatteryService service = Robolectric.buildIntentService(BuddyBatteryService.class,
                new Intent(BuddyBatteryService.ACTION_BATTERYSTATUS_FULL)).create().handleIntent().get();
        // A null intent is handed to onHandleIntent directly. It must return without throwing or
        // posting.
        service.onHandleIntent(null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
