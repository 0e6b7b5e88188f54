/*
 * Robolectric tests for FindMyBuddyActivity against the in-memory data layer, where a test marks a
 * phone node connected or not and switches Play services availability. The ViewFlipper's shown
 * child carries the state: 1 with a connected peer, 2 with no peer, after a suspended connection,
 * or when connecting fails. Each toggle tap is followed through the FindMyBuddyService start it
 * causes, and that service is run so the alarm item it writes reaches the activity. Lifecycle
 * tests check that the screen keeps tracking the peer across pause, stop and restart.
 */
package it.dramerex.wearbuddy.findmybuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.Node;

import it.dramerex.wearbuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FindMyBuddyActivityTest {
    private final Node phone = new Node("phone", "Phone");
    /**
     * Sets the peer state and Play services availability that the code under test sees.
     */
    private final DataLayer dataLayer = DataLayer.of(RuntimeEnvironment.getApplication());

    /**
     * Builds the activity through setup, then idles the main looper so work posted during startup,
     * such as GoogleApiClient.connect's callback, has run before any assertion.
     */
    private ActivityController<FindMyBuddyActivity> start() {
        ActivityController<FindMyBuddyActivity> controller = Robolectric.buildActivity(FindMyBuddyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindMyBuddyActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static int slide(FindMyBuddyActivity activity) {
        // 1 means a peer is connected and 2 means none, as the tests assert.
        return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    /** Taps the toggle and runs the FindMyBuddyService request that the tap starts; returns its action. */
    private static String tapToggle(FindMyBuddyActivity activity) {
        // Clears earlier starts so the next queued start is the one this tap caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        activity.findViewById(R.id.imgButtonToggle).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FindMyBuddyService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildIntentService(FindMyBuddyService.class, request).create().handleIntent().destroy();
        // Runs anything the service posted to the main thread before the caller checks the toggle.
        shadowOf(Looper.getMainLooper()).idle();
        return request.getAction();
    }

    @Test
    public void buddyFoundToggleRingsAndStopsTheAlarmAndFollowsTheDataLayer() {
        dataLayer.setPeerConnected(phone, true);
        FindMyBuddyActivity activity = start().get();
        TextView toggleText = activity.findViewById(R.id.textViewToggle);
        // A connected peer gives slide 1 with the find label on the toggle.
        assertEquals(1, slide(activity));
        assertEquals(activity.getString(R.string.findmybuddy_action), toggleText.getText().toString());

        // The first tap requests ON and switches the toggle to the stop label and drawable. The
        // second tap requests OFF and switches it back.
        assertEquals(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_ON, tapToggle(activity));
        assertEquals(activity.getString(R.string.stopfindmybuddy_action), toggleText.getText().toString());
        assertEquals(R.drawable.stopfindmyphone_action,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgButtonToggle)).getDrawable()).getCreatedFromResId());

        assertEquals(FindMyBuddyService.ACTION_REQUEST_BUDDYALARMSTATUS_OFF, tapToggle(activity));
        assertEquals(activity.getString(R.string.findmybuddy_action), toggleText.getText().toString());
    }

    @Test
    public void reopenedScreenReadsTheAlarmItem() {
        dataLayer.setPeerConnected(phone, true);
        ActivityController<FindMyBuddyActivity> first = start();
        tapToggle(first.get());
        // The first screen is destroyed, so the second can learn the ON state only from the alarm
        // item the service left in the data layer.
        first.pause().stop().destroy();

        FindMyBuddyActivity activity = start().get();
        assertEquals(activity.getString(R.string.stopfindmybuddy_action),
                ((TextView) activity.findViewById(R.id.textViewToggle)).getText().toString());
    }

    @Test
    public void screenFollowsThePeerAfterAPauseAndAfterAStop() {
        dataLayer.setPeerConnected(phone, true);
        ActivityController<FindMyBuddyActivity> controller = start();
        // A pause and resume come before the change, so peer tracking must be active again after
        // onResume.
        controller.pause().resume();
        dataLayer.setPeerConnected(phone, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slide(controller.get()));

        dataLayer.setPeerConnected(phone, true);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slide(controller.get()));
        // The peer is lost while the screen is stopped. The screen must pick up the change when it
        // comes back, not only through a live callback.
        controller.pause().stop();
        dataLayer.setPeerConnected(phone, false);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slide(controller.get()));
    }

    @Test
    public void noBuddySlideWithoutPeerOnPeerLossAndOnConnectionTrouble() {
        // With no peer ever connected, the screen starts on slide 2.
        assertEquals(2, slide(start().get()));

        dataLayer.setPeerConnected(phone, true);
        FindMyBuddyActivity activity = start().get();
        assertEquals(1, slide(activity));
        dataLayer.setPeerConnected(phone, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slide(activity));

        activity = start().get();
        dataLayer.setPeerConnected(phone, true);
        // The peer is connected, yet a suspended connection alone must switch to slide 2.
        activity.onConnectionSuspended(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slide(activity));

        // The phone is still marked connected, but the client cannot connect. That failure must
        // show slide 2.
        dataLayer.setServiceAvailable(false);
        assertEquals(2, slide(start().get()));
    }
}
