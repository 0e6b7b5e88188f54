/*
 * Robolectric tests that drive BatteryMonitorReceiver with broadcasts and check which service
 * start each one produces. Before each test a sticky ACTION_BATTERY_CHANGED gives the phone
 * battery level 30 on a scale of 200, so a low-battery start must carry 0.15. The first test also
 * runs BatteryDataItemManagerService on the captured intent and reads the result back from the
 * in-memory data layer through a GoogleApiClient. Other tests check that the remaining battery and
 * power actions start nothing, and that BatteryChargingMonitorService holds a battery-changed
 * receiver only between its start and its destroy.
 */
package it.dramerex.wearbuddy.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneBatteryAt15Percent() {
        // The broadcast is sticky, so it stays available after it is sent; 30 / 200 = 0.15 is the
        // fraction the tests expect. Code that used the raw level, or assumed a scale of 100,
        // would not give 0.15.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
    }

    /**
     * Sends the action and runs the main looper so the receiver's onReceive has run. Returns the
     * service start it caused, or null when it started none.
     */
    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcast delivery is queued on the main looper. Without idling, onReceive would not
        // have run yet and the started-service queue would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void batteryLowPutsTimestampAndLevelIntoTheDataLayer() {
        Intent update = broadcast(Intent.ACTION_BATTERY_LOW);
        assertEquals(BatteryDataItemManagerService.class.getName(), update.getComponent().getClassName());
        assertEquals(BatteryDataItemManagerService.ACTION_BATTERYSTATUS_LOW, update.getAction());
        // A delta of 0 demands exactly 0.15f.
        assertEquals(0.15f, update.getFloatExtra(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, 0), 0);
        long timestamp = update.getLongExtra(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, 0);
        // The receiver stamps the time itself, so only nearness to now (within a minute) is
        // checked. The value is reused below to build the expected DataMap.
        assertEquals(System.currentTimeMillis(), timestamp, 60000);

        // Runs the intent service in-process on the captured intent: create, one handled intent,
        // then destroy.
        Robolectric.buildIntentService(BatteryDataItemManagerService.class, update).create().handleIntent().destroy();
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        // Connects synchronously so getDataItems can read what the service wrote.
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        DataItemBuffer items = Wearable.DataApi.getDataItems(client).await();
        assertEquals(1, items.getCount());
        assertEquals(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_PATH, items.get(0).getUri().getPath());
        DataMap expected = new DataMap();
        expected.putLong(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_TIMESTAMP_FIELD, timestamp);
        expected.putFloat(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, 0.15f);
        // Compares serialized bytes, so an extra field or a different value in the stored item
        // fails the test.
        assertArrayEquals(expected.toByteArray(), items.get(0).getData());
    }

    @Test
    public void testLowBatteryIsHandledAsBatteryLow() {
        // The static test hook must end in the same start as a real ACTION_BATTERY_LOW broadcast.
        BatteryMonitorReceiver.testLowBattery(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(BatteryDataItemManagerService.ACTION_BATTERYSTATUS_LOW, update.getAction());
        assertEquals(0.15f, update.getFloatExtra(BatteryDataItemManagerService.BUDDYBATTERY_STATUSLOW_PERCENT_FIELD, 0), 0);
    }

    @Test
    public void otherBatteryAndPowerActionsOnlyLog() {
        assertNull(broadcast(Intent.ACTION_BATTERY_OKAY));
        assertNull(broadcast(Intent.ACTION_POWER_CONNECTED));
        assertNull(broadcast(Intent.ACTION_POWER_DISCONNECTED));
        // Calls onReceive directly with an action outside the handled set. It must neither throw
        // nor start a service.
        new BatteryMonitorReceiver().onReceive(app, new Intent("unknown"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void chargingMonitorListensForBatteryChangesWhileStarted() {
        // Flags 0, start id 1.
        ServiceController<BatteryChargingMonitorService> monitor =
                Robolectric.buildService(BatteryChargingMonitorService.class).create().startCommand(0, 1);
        // Exactly one battery-changed receiver exists while the service runs and none after
        // destroy, so the service must unregister what it registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        monitor.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }
}
