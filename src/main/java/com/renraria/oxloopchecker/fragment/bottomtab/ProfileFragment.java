/*
 * Shows the signed-in user's name, login id, institute, role, photo and app version, read from the
 * stored mapping, and offers logout and a role switch. Logout, after confirmation, deletes the
 * files inside a cache folder whose path contains "OxloopChecker". It then clears the whole
 * SHARED_PREF file and replaces the host activity with LoginActivity. The role switch reads the
 * "UserList" JSON array from the same preferences and lists it in a dialog through CustomAdapter,
 * which receives the change-role label and this fragment.
 */
package com.renraria.oxloopchecker.fragment.bottomtab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renraria.oxloopchecker.BuildConfig;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.LoginActivity;
import com.renraria.oxloopchecker.adapter.CustomAdapter;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;
import com.renraria.oxloopchecker.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends Fragment {
    private LinearLayout ll_logout;
    private TextView tv_change_role,tv_user_name,tv_login_id,tv_inst_name,tv_role,tv_version;
    private ImageView iv_profile;
    private MappingUserInfoModel userInfoModel;
    private CustomAdapter customAdapter;
    /**
     * The role dialog last built; showCustomDialog replaces it each time it runs.
     */
    public AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, null);
        ll_logout = view.findViewById(R.id.ll_logout);
        tv_change_role = view.findViewById(R.id.tv_change_role);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_login_id = view.findViewById(R.id.tv_login_id);
        tv_inst_name = view.findViewById(R.id.tv_inst_name);
        tv_role = view.findViewById(R.id.tv_role);
        iv_profile = view.findViewById(R.id.iv_profile);
        tv_version = view.findViewById(R.id.tv_version);
        // Reads the stored mapping each time the view is created, so the header reflects whatever
        // mapping is saved at that moment.
        setData();
        ll_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialog();
            }
        });

        // Without a "UserList" entry in SHARED_PREF, the click does nothing.
        tv_change_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                SharedPreferences sharedPreferences =
                        getActivity().getSharedPreferences("SHARED_PREF",Context.MODE_PRIVATE);
                if (sharedPreferences.contains("UserList")){
                    String jsonFromSharedPrefs = sharedPreferences.getString("UserList",null);
                     // Gson turns the JSON array into an array of mappings. Arrays.asList gives a
                     // fixed-size view, so it is copied into a resizable ArrayList before being
                     // handed to the dialog.
                     MappingUserInfoModel[] userModelList = new Gson()
                            .fromJson(jsonFromSharedPrefs, MappingUserInfoModel[].class);
                    List<MappingUserInfoModel> userInfoList = Arrays.asList(userModelList);

                    List<MappingUserInfoModel> userList = new ArrayList<MappingUserInfoModel>(userInfoList);
                    // view here is the fragment's root captured from onCreateView, not the clicked
                    // label, which is clickedView.
                    showCustomDialog(userList, view);
                }

            }
        });
        return view;

    }

    private void logoutDialog() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
        alertDialogBuilder
                .setMessage("You are about to logout. Please note all files / data will be removed.")
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    // Runs only on the confirm button. Files are deleted first, then the
                    // preferences are cleared, then the screen changes, because getActivity() is
                    // used throughout and the activity is finished last.
                    public void onClick(DialogInterface dialog, int id) {
                        String path = getActivity().getCacheDir().getAbsolutePath();
                        File[] childFileList = new File(path).listFiles();
                        File[] files = null;
                        // Each cache entry whose absolute path contains "OxloopChecker" is listed
                        // through its canonical path. If several match, only the last listing is
                        // kept. If none match, files stays null and nothing is deleted.
                        for (File childFile : childFileList) {
                            if (childFile.getAbsolutePath().contains("OxloopChecker")) {
                                files = new File[]{};
                                try {
                                    files = childFile.getCanonicalFile().listFiles();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // Only the direct entries of the matched folder are deleted; the folder
                        // itself is kept.
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file.exists()) {
                                    try {
                                        file.getCanonicalFile().delete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // A second try on the cached file itself.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        // clear() removes every key in SHARED_PREF, including UserList and
                        // lastExamSelected. apply() writes to disk in the background, but the
                        // in-memory values are already empty when LoginActivity starts.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();
                        // finish() removes the host activity, so pressing back does not return to
                        // the profile after logout.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Do you want to logout ?");
        alertDialog.show();
        // getButton returns the dialog buttons only after show(), so their text colours are set
        // here.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.textColor));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textColor));
    }

    /**
     * Inflates user_select_dialog, fills its list with the given users through CustomAdapter, and
     * keeps the shown dialog in alertDialog.
     */
    private void showCustomDialog(List<MappingUserInfoModel> userModelList, View rootView){
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.user_select_dialog,viewGroup,
                        false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        RecyclerView rvUserList = dialogView.findViewById(R.id.rv_user_list);
        customAdapter = new CustomAdapter(userModelList,
                getActivity(), tv_change_role,
                ProfileFragment.this);
        rvUserList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvUserList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvUserList.setAdapter(customAdapter);
        builder.setView(dialogView);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources()
                .getColor(R.color.rgbColorText));
    }

    /**
     * Fills the header from the stored mapping and the version name.
     */
    public void setData(){
        // The photo is loaded by Constant.setProfilePhoto from the mapping's uid and institute id,
        // and the version text comes from the build's VERSION_NAME.
        userInfoModel = Constant.getMappingUserInfoModel(getActivity());

        tv_user_name.setText(userInfoModel.getFullname());
        tv_login_id.setText(userInfoModel.getLoginUserID().getLoginId());

        tv_inst_name.setText(userInfoModel.getInst_name());
        tv_role.setText(userInfoModel.getRoleName());
        Constant.setProfilePhoto(getActivity(),iv_profile,userInfoModel.getUid(), userInfoModel.getInst_id(),"Male");
        tv_version.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
