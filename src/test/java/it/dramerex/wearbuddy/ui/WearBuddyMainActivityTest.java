/*
 * Robolectric tests for the watch's main menu, using the WearableListView shown here, which lays
 * out every row at once and scales the row nearest the centre. One test checks the title and the
 * two rows. The centred row has full title alpha and proximity 1.6; the other row has 0.5 and 1.
 * The test also checks that the title fades as the list scrolls and what each row's click does. A
 * second test reads the activity's private peerConnected flag as a phone node connects and
 * disconnects.
 */
package it.dramerex.wearbuddy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.Node;

import it.dramerex.wearbuddy.R;
import it.dramerex.wearbuddy.findmybuddy.FindMyBuddyActivity;
import it.dramerex.wearbuddy.ui.main.MainListViewItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WearBuddyMainActivityTest {

    /**
     * Idles the main looper after setup so posted connection callbacks have run.
     */
    private WearBuddyMainActivity start() {
        WearBuddyMainActivity activity = Robolectric.buildActivity(WearBuddyMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static float titleAlpha(MainListViewItemLayout row) {
        return row.findViewById(R.id.itemTitle).getAlpha();
    }

    @Test
    public void menuShowsTwoRowsFadesTheTitleAndOpensTheEntries() {
        WearBuddyMainActivity activity = start();
        TextView title = activity.findViewById(R.id.mainTitle);
        WearableListView list = activity.findViewById(R.id.mainList);
        // The list's only child is the vertical LinearLayout that holds the rows.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        MainListViewItemLayout status = (MainListViewItemLayout) rows.getChildAt(0);
        MainListViewItemLayout find = (MainListViewItemLayout) rows.getChildAt(1);

        assertEquals("WearBuddy", title.getText().toString());
        assertEquals(2, rows.getChildCount());
        assertEquals("Buddy status", ((TextView) status.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("Find my buddy", ((TextView) find.findViewById(R.id.itemTitle)).getText().toString());
        // At rest the first row is nearest the centre, because the rows are padded by half the
        // list height above.
        assertEquals(1f, titleAlpha(status), 0);
        assertEquals(1.6f, status.getCurrentProximityValue(), 0);
        assertEquals(0.5f, titleAlpha(find), 0);
        assertEquals(1f, find.getCurrentProximityValue(), 0);

        // Scrolling by one row's height brings the second row to the centre, swapping the two
        // rows' alphas.
        int scroll = status.getHeight();
        list.scrollTo(0, scroll);
        // The fade is expected to end 40 px below half the display height, with alpha falling
        // linearly over that span less the title height. For example, with display 800, title 50
        // and row 100: the fade ends at 440, and alpha is 1 - 100/390 ≈ 0.744.
        int fadeoutEnd = activity.getWindowManager().getDefaultDisplay().getHeight() / 2 + 40;
        assertEquals(1f - scroll / (float) (fadeoutEnd - title.getHeight()), title.getAlpha(), 0.0001f);
        assertEquals(0.5f, titleAlpha(status), 0);
        assertEquals(1f, titleAlpha(find), 0);

        status.performClick();
        // The status row only shows a not-available toast.
        assertEquals(activity.getString(R.string.feature_not_available), ShadowToast.getTextOfLatestToast());
        find.performClick();
        // The find row must start FindMyBuddyActivity for a result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FindMyBuddyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void peerFlagFollowsConnectedNodesAndPeerCallbacks() {
        Node phone = new Node("phone", "Phone");
        DataLayer.of(RuntimeEnvironment.getApplication()).setPeerConnected(phone, true);
        WearBuddyMainActivity activity = start();
        // Reads the private flag directly, since nothing on screen shows it.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "peerConnected"));

        DataLayer.of(activity).setPeerConnected(phone, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "peerConnected"));
        DataLayer.of(activity).setPeerConnected(phone, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "peerConnected"));
    }
}
