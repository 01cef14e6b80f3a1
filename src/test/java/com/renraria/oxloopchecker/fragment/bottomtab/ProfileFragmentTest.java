/*
 * Drives the profile tab of BottomBarMainActivity under Robolectric after signing in as checker1
 * against a freshly started backend. openProfile switches tabs, runs pending main-looper work so
 * the fragment is attached, and returns it from the fragment container, and text reads a TextView
 * of the activity. One test checks the user details and switching role through the role dialog.
 * The other checks that logout removes downloaded files and stored preferences and returns to
 * login.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.activity.BottomBarMainActivity;
import com.renraria.oxloopchecker.activity.LoginActivity;
import com.renraria.oxloopchecker.core.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private BottomBarMainActivity main;

    @Before
    public void signIn() {
        TestBackend.start();
        main = TestBackend.signIn("checker1", "secret1", 0);
    }

    private ProfileFragment openProfile() {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // Running the posted fragment transaction first lets findFragmentById see the profile
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndChangesRole() {
        ProfileFragment profile = openProfile();
        assertEquals("Asha Verma", text(R.id.tv_user_name));
        assertEquals("checker1", text(R.id.tv_login_id));
        assertEquals("North Valley School", text(R.id.tv_inst_name));
        assertEquals("TEACHER", text(R.id.tv_role));
        assertEquals("Version 1.0.7", text(R.id.tv_version));

        main.findViewById(R.id.tv_change_role).performClick();
        // The role list lives in the fragment's dialog; measuring and laying it out creates the
        // child views that are clicked below.
        RecyclerView roles = profile.alertDialog.findViewById(R.id.rv_user_list);
        roles.measure(0, 0);
        roles.layout(0, 0, 1000, 1000);
        // The second role, child 1, belongs to another institute, so choosing it changes both the
        // institute and the role shown.
        roles.getChildAt(1).findViewById(R.id.ll_main).performClick();

        assertFalse(profile.alertDialog.isShowing());
        assertEquals("South Hill College", text(R.id.tv_inst_name));
        assertEquals("CHECKER", text(R.id.tv_role));
        // The choice is saved as JSON under SELECTED_INST, so the stored text must name the chosen
        // institute's id.
        assertTrue(main.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).getString("SELECTED_INST", "")
                .contains("\"inst_id\":\"inst-south\""));
    }

    @Test
    public void logoutClearsCachedFilesAndPrefsAndOpensLogin() {
        // A sheet downloaded from the Assessment tab is in the cache
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView sheets = TestBackend.assessmentTab(main);
        TestBackend.row(sheets, 0).findViewById(R.id.tv_download_button).performClick();
        // The download is carried out by running DownloadService here. The file lands under the
        // app's cache directory, and the button reads Tap to Open once it is there.
        TestBackend.runService(DownloadService.class);
        File cached = new File(main.getCacheDir(), "OxloopChecker/ans-phy-001.pdf");
        TestBackend.waitFor(() -> ((TextView) TestBackend.row(sheets, 0).findViewById(R.id.tv_download_button))
                .getText().toString().equals("Tap to Open"));
        assertTrue(cached.exists());

        openProfile();
        main.findViewById(R.id.ll_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are about to logout. Please note all files / data will be removed.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs logout's pending work before its results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // After logout, the cached sheet, every stored preference and the activity itself are
        // gone, and LoginActivity is expected as the next activity started.
        assertFalse(cached.exists());
        assertTrue(main.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.isFinishing());
        TestBackend.next(LoginActivity.class);
    }
}
