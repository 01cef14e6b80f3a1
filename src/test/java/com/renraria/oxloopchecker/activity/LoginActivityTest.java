package com.renraria.oxloopchecker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInSavesRolesAndOpensWelcomeThenMainScreen() {
        TestBackend.start();
        BottomBarMainActivity main = TestBackend.signIn("checker1", "secret1", 1);

        MappingUserInfoModel picked = Constant.getMappingUserInfoModel(main);
        assertEquals("inst-south", picked.getInst_id());
        assertEquals("checker1", picked.getLoginUserID().getLoginId());
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsCalled() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.btn_sign_in).performClick();

        assertEquals("required", ((TextInputEditText) activity.findViewById(R.id.et_user_id)).getError().toString());
        assertEquals("required", ((TextInputEditText) activity.findViewById(R.id.et_password)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_dia).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sign_in).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
