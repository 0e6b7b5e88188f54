/*
 * Robolectric tests for FindMyBuddyService. An ON request writes true to the buddy alarm item and
 * starts PlayBuddyAlarmService. That service plays the default alarm at full stream volume and
 * posts a notification whose tap and dismiss both send OFF. OFF writes false, and the next play
 * start stops playback, restores the earlier volume and removes the notification. Cancel deletes
 * the item. When Play services is unavailable, nothing is written, started or posted. request runs
 * the intent service once per action, and alarmItem reads the result back through a connected
 * GoogleApiClient.
 */
package it.dramerex.wearbuddy.findmybuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FindMyBuddyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void request(String action) {
        // Clears started services so nextPlayRequest sees only the start this request caused.
        shadowOf(app).clearStartedServices();
        Robolectric.buildIntentService(FindMyBuddyService.class, new Intent(action)).create().handleIntent().destroy();
    }

    /** The /buddyalarm status in the data layer, or null where there is no such item. */
    private Boolean alarmItem() {
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        DataItemBuffer items = Wearable.DataApi.getDataItems(client).await();
        // Scans every item and returns the boolean field of the first one on the status path.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.get(i).getUri().getPath().equals(FindMyBuddyService.BUDDYALARM_STATUS_PATH)) {
                return DataMap.fromByteArray(items.get(i).getData()).getBoolean(FindMyBuddyService.BUDDYALARM_STATUS_FIELD);
            }
        }
        return null;
    }

    private Intent nextPlayRequest() {
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayBuddyAlarmService.class.getName(), play.getComponent().getClassName());
        return play;
    }

    @Test
    public void onRingsAtMaxVolumeWithStopNotificationAndOffStopsAndRestores() {
        // ShadowMediaPlayer throws for a data source it has no info for. Registering the default
        // alarm ringtone as 60000 ms of media with no preparation delay lets playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A starting volume of 2, below the maximum, makes both the raise to max and the later
        // restore to 2 visible.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        request(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_ON);
        assertEquals(true, alarmItem());
        ServiceController<PlayBuddyAlarmService> player = Robolectric.buildService(PlayBuddyAlarmService.class, nextPlayRequest())
                .create().startCommand(0, 1);
        // Reads the service's private player to check playback.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player.get(), "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Notification stop = shadowOf(notifications).getNotification(FindMyBuddyService.STOPFINDMYBUDDY_NOTIFICATION_ID);
        // Both tapping and swiping away the notification must send OFF to FindMyBuddyService.
        for (Intent sends : new Intent[] {shadowOf(stop.contentIntent).getSavedIntent(), shadowOf(stop.deleteIntent).getSavedIntent()}) {
            assertEquals(FindMyBuddyService.class.getName(), sends.getComponent().getClassName());
            assertEquals(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_OFF, sends.getAction());
        }

        request(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_OFF);
        assertEquals(false, alarmItem());
        // Delivers the OFF-time play start to the same service instance, as start id 2. That
        // instance can then stop the player it created and restore the volume it found.
        player.withIntent(nextPlayRequest()).startCommand(0, 2);
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertNull(shadowOf(notifications).getNotification(FindMyBuddyService.STOPFINDMYBUDDY_NOTIFICATION_ID));
    }

    @Test
    public void cancelDeletesTheLocalAlarmItem() {
        request(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_ON);
        // Cancel comes after ON, so there is an item for it to delete.
        request(FindMyBuddyService.ACTION_REQUEST_CANCEL_BUDDYALARM);
        assertNull(alarmItem());
    }

    @Test
    public void clientThatFailsToConnectChangesNothing() {
        // Play services is off only during the request. It is switched back on so alarmItem's own
        // client can connect and read.
        DataLayer.of(app).setServiceAvailable(false);
        request(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_ON);
        DataLayer.of(app).setServiceAvailable(true);
        assertNull(alarmItem());
        // Besides writing nothing, a failed connect must start no player.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(notifications).getNotification(FindMyBuddyService.STOPFINDMYBUDDY_NOTIFICATION_ID));
    }
}
