/*
 * Robolectric test that the main screen starts on the Exams tab, and that selecting Assessment and
 * then Profile puts a fragment of the matching type in the container. It seeds a stored role in
 * shared preferences instead of signing in. It idles the main looper after each selection, because
 * the fragment commits run there.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.fragment.bottomtab.AssessmentFragment;
import com.renraria.oxloopchecker.fragment.bottomtab.ExamFragment;
import com.renraria.oxloopchecker.fragment.bottomtab.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomBarMainActivityTest {

    @Test
    public void eachTabShowsItsFragment() {
        TestBackend.start();
        // Seeds a selected role in SHARED_PREF under SELECTED_INST, so the screen opens without
        // going through sign-in. The write uses commit, so it lands synchronously before the
        // activity is built, and its nested loginUserID carries only a loginId.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).edit()
                .putString("SELECTED_INST", "{\"_id\":\"map-checker-north\",\"uid\":\"u-checker\",\"inst_id\":\"inst-north\",\"inst_name\":\"North Valley School\",\"roleid\":\"role-teacher\",\"roleName\":\"TEACHER\",\"fullname\":\"Asha Verma\",\"loginUserID\":{\"loginId\":\"checker1\"}}")
                .commit();
        BottomBarMainActivity activity = Robolectric.buildActivity(BottomBarMainActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);

        // No idle is needed here. setup has already moved the activity through onStart, where
        // pending fragment transactions run, so the Exams fragment is already in place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExamFragment);
        tabs.setSelectedItemId(R.id.nav_assessment);
        // Selecting the item calls the listener at once, but the replace it commits is
        // asynchronous, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AssessmentFragment);
        tabs.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
    }
}
