/*
 * Checks the sign-in screen in three ways. A valid sign-in stores the picked role's mapping. Empty
 * fields are flagged locally. Refused credentials show the server's message without starting
 * another screen or saving the user list. The success path goes through TestBackend.signIn, whose
 * last argument is an index. The failure paths drive LoginActivity directly.
 */
package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.TestBackend;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInSavesRolesAndOpensWelcomeThenMainScreen() {
        TestBackend.start();
        // With index 1, the saved mapping is expected to carry inst-south and checker1's login id.
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 1);

        MappingUserInfoModel picked = Constant.getMappingUserInfoModel(main);
        assertEquals("inst-south", picked.getInst_id());
        assertEquals("checker1", picked.getLoginUserID().getLoginId());
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsCalled() {
        // No backend is started for this case: validation must stop the click before any request
        // is made.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.btn_sign_in).performClick();

        assertEquals("required", ((TextInputEditText) activity.findViewById(R.id.et_user_id)).getError().toString());
        assertEquals("required", ((TextInputEditText) activity.findViewById(R.id.et_password)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_dia).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
        // No next started activity shows that the click ended at validation.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndStudentOnlyUserAreRefused() {
        TestBackend.start();
        String[][] cases = {{"checker1", "wrong", "Invalid credentials"}, {"student1", "secret3", "User not found !!"}};
        for (String[] c : cases) {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((TextInputEditText) activity.findViewById(R.id.et_user_id)).setText(c[0]);
            ((TextInputEditText) activity.findViewById(R.id.et_password)).setText(c[1]);
            activity.findViewById(R.id.btn_sign_in).performClick();
            // The test treats the sign-in button becoming visible again as the end of the request,
            // and only then reads the toast.
            TestBackend.waitFor(() -> activity.findViewById(R.id.btn_sign_in).getVisibility() == View.VISIBLE);

            // The toast text differs by case: one message for a wrong password, another for a user
            // who holds only a student role.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.pb_dia).getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A refused sign-in must not write the UserList key into the SHARED_PREF preferences.
            assertFalse(activity.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).contains("UserList"));
        }
    }
}
