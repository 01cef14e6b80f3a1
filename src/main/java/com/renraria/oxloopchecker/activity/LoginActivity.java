/*
 * Runs the sign-in screen: it checks that both fields are filled, posts the credentials through
 * RestClient, and on success keeps only the non-student, non-parent role mappings. Those mappings
 * and the returned auth object are stored as JSON in the SHARED_PREF preferences before
 * WelcomeScreen is opened. While a request is in flight the progress bar replaces the sign-in
 * button. Every outcome except success restores the button so the user can try again.
 */
package com.renraria.oxloopchecker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.endpoint.RestClient;
import com.renraria.oxloopchecker.model.AuthModel;
import com.renraria.oxloopchecker.model.LoginUserModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.model.RequestBase;
import com.renraria.oxloopchecker.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    TextInputEditText et_user_id, et_password;
    Button btn_sign_in;
    ImageView iv_show_password;
    /**
     * Name of the private preferences file that holds the "UserList" and "loginUserModel" entries
     * written after a successful sign-in.
     */
    String SHARED_PREF = "SHARED_PREF";
    private ProgressBar pb_dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int statusBarColor = ContextCompat.getColor(this, R.color.statusBarColor);
            window.setNavigationBarColor(statusBarColor);
            window.setStatusBarColor(statusBarColor);
        }
        initViews();

        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two empty checks run separately, so both fields can be flagged from one tap;
                // the request is sent only when the third check finds both non-empty.
                if (et_user_id.getText() != null && et_user_id.getText().toString().equalsIgnoreCase("")) {
                    et_user_id.setError("required");
                }

                if (et_password.getText() != null && et_password.getText().toString().equalsIgnoreCase("")) {
                    et_password.setError("required");
                }

                // Example: an empty user id with password "abc" marks only the user id field, and
                // no request is sent.
                if (et_user_id.getText() != null && !et_user_id.getText().toString().equalsIgnoreCase("") && et_password.getText() != null && !et_password.getText().toString().equalsIgnoreCase("")) {
                    pb_dia.setVisibility(View.VISIBLE);
                    // Hiding the button while the call runs stops a second tap from sending a
                    // duplicate request.
                    btn_sign_in.setVisibility(View.GONE);
                    callLoginApi();
                }
            }
        });

        iv_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method object is compared with the shared PasswordTransformationMethod
                // instance to decide which way to toggle between masked and plain text.
                if (et_password.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the display mode changes.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });
    }

    private void callLoginApi() {

        AuthModel authModel = new AuthModel();
        authModel.setAppCode("0");
        // The password travels Base64-encoded with NO_WRAP, so no line breaks are added; for
        // example, "abc" becomes "YWJj".
        authModel.setPassword((Base64.encodeToString(et_password.getText().toString().getBytes(), Base64.NO_WRAP)));
        authModel.setLoginId(et_user_id.getText().toString());
        authModel.setDeviceType("AA");
        authModel.setFcmtoken("");
        authModel.setMacid(Constant.getMacAddress(LoginActivity.this));
        RequestBase requestBase = new RequestBase();
        requestBase.setAuth(authModel);

        // The user id is used twice: once to build the value from Constant.getAuth and once as its
        // own argument.
        Call<LoginUserModel> loginUserModelCall = RestClient.restApi.login(Constant.getAuth(et_user_id.getText().toString()), et_user_id.getText().toString(), requestBase);
        loginUserModelCall.enqueue(new Callback<LoginUserModel>() {
            @Override
            public void onResponse(Call<LoginUserModel> call, Response<LoginUserModel> response) {
                Log.d("Result", String.valueOf(response));
                // Success needs a body whose error code equals REQUEST_SUCCESS, ignoring case; a
                // null response body takes the "Invalid credentials" branch.
                if (response != null && response.body() != null && response.body().getErrorCode().toUpperCase().equalsIgnoreCase("REQUEST_SUCCESS")) {
                    // A success with a missing or empty mapping list is reported as "User not
                    // found !!".
                    if (response.body().getMappingUserInfoList() != null && response.body().getMappingUserInfoList().size() > 0) {
                        LoginUserModel loginUserModel = response.body();
                        List<MappingUserInfoModel> mappingUserInfoList = response.body().getMappingUserInfoList();
                        List<MappingUserInfoModel> mappingUserInfo = new ArrayList<>();

                        // Keep every role except students and parents
                        for (MappingUserInfoModel userInfo : mappingUserInfoList) {
                            if (!userInfo.getRoleName().toUpperCase().equalsIgnoreCase("STUDENT")) {
                                if (!userInfo.getRoleName().toUpperCase().equalsIgnoreCase("PARENT")) {
                                    mappingUserInfo.add(userInfo);
                                }
                            }
                        }


                        // If the filter removed every role, for example when the list held only a
                        // STUDENT entry, the user is told they were not found.
                        if (mappingUserInfo.size() > 0) {
                            SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF, MODE_PRIVATE).edit();
                            Gson gson = new Gson();
                            String json = gson.toJson(mappingUserInfo);
                            String auth = gson.toJson(loginUserModel.getAuth());
                            editor.putString("UserList", json);
                            editor.putString("loginUserModel", auth);
                            // commit() writes to disk before returning, so both entries are saved
                            // before the next screen starts.
                            editor.commit();
                            pb_dia.setVisibility(View.GONE);
                            // The button stays hidden on success because this activity finishes
                            // right after starting WelcomeScreen.
                            btn_sign_in.setVisibility(View.GONE);
                            Intent intent = new Intent(getApplication(), WelcomeScreen.class);
                            startActivity(intent);
                            // Finishing takes the login screen off the back stack, so Back from
                            // WelcomeScreen does not return here.
                            finish();
                        } else {
                            pb_dia.setVisibility(View.GONE);
                            btn_sign_in.setVisibility(View.VISIBLE);
                            Toast.makeText(LoginActivity.this, "User not found !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        pb_dia.setVisibility(View.GONE);
                        btn_sign_in.setVisibility(View.VISIBLE);
                        Toast.makeText(LoginActivity.this, "User not found !!", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    pb_dia.setVisibility(View.GONE);
                    btn_sign_in.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginUserModel> call, Throwable t) {
                Log.e("Error", String.valueOf(t.getMessage()));
                Log.e("OXCHECKER : ", "Failure:" + t.getMessage());
                // A network failure is only logged and brings the button back; the user sees no
                // toast.
                pb_dia.setVisibility(View.GONE);
                btn_sign_in.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Must run before the listeners are attached in onCreate, because they use these fields.
     */
    public void initViews() {
        et_user_id = findViewById(R.id.et_user_id);
        et_password = findViewById(R.id.et_password);
        btn_sign_in = findViewById(R.id.btn_sign_in);
        iv_show_password = findViewById(R.id.iv_show_password);
        pb_dia = findViewById(R.id.pb_dia);
    }
}
