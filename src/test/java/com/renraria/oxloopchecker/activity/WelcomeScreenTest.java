/*
 * Robolectric tests of WelcomeScreen's role picker. Each test seeds shared preferences with two
 * memberships of one user plus a login, builds the activity and then drives its views. One test
 * picks the second membership from the dialog list and checks three things: the shown label, the
 * stored SELECTED_INST entry and the jump to BottomBarMainActivity. The other presses Next with
 * nothing picked and expects a toast and no started activity.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.renraria.oxloopchecker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * The preferences are committed before the activity is built, so anything read during setup
     * already finds both memberships. commit, unlike apply, writes synchronously, so the data is
     * on disk before buildActivity runs.
     */
    private WelcomeScreen start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).edit()
                .putString("UserList", "[{\"_id\":\"m1\",\"uid\":\"u1\",\"inst_id\":\"i1\",\"inst_name\":\"North Valley School\",\"roleid\":\"r1\",\"roleName\":\"TEACHER\",\"fullname\":\"Asha\"},"
                        + "{\"_id\":\"m2\",\"uid\":\"u1\",\"inst_id\":\"i2\",\"inst_name\":\"South Hill College\",\"roleid\":\"r2\",\"roleName\":\"CHECKER\",\"fullname\":\"Asha\"}]")
                .putString("loginUserModel", "{\"loginId\":\"checker1\"}")
                .commit();
        return Robolectric.buildActivity(WelcomeScreen.class).setup().get();
    }

    @Test
    public void pickedRoleIsStoredShownAndNextOpensMainScreen() {
        WelcomeScreen activity = start();
        TextView clickHere = activity.findViewById(R.id.tv_click_here);

        clickHere.performClick();
        RecyclerView list = activity.alertDialog.findViewById(R.id.rv_user_list);
        // The list inside the dialog is not laid out on its own here. Measuring and laying it out
        // by hand creates its row views, without which getChildAt(1) below would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView second = list.getChildAt(1).findViewById(R.id.tv_inst_name);
        // The label joins the membership's roleName and inst_name. For the second entry, CHECKER
        // and South Hill College become "Checker at South Hill College".
        assertEquals("Checker at South Hill College", second.getText().toString());

        list.getChildAt(1).findViewById(R.id.ll_main).performClick();
        // Runs whatever the click posted to the main thread before the label and the stored
        // preference are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Checker at South Hill College", clickHere.getText().toString());
        // The stored value is JSON text, so the test only checks that it holds the second
        // membership's inst_id, i2, rather than matching the whole string.
        assertTrue(activity.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE)
                .getString("SELECTED_INST", "").contains("\"inst_id\":\"i2\""));
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BottomBarMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nextWithoutPickShowsToast() {
        WelcomeScreen activity = start();

        activity.findViewById(R.id.btn_next).performClick();

        assertEquals("Please select your role !!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
