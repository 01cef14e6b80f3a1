/*
 * Lets the user pick a role and institute before entering the main screen. Tapping the prompt text
 * parses the stored JSON list under "UserList" and shows it in a dialog backed by CustomAdapter.
 * CustomAdapter saves the chosen entry as "SELECTED_INST" and dismisses the dialog through the
 * public alertDialog field. The next button only moves on once that saved selection parses to a
 * model.
 */
package com.renraria.oxloopchecker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.adapter.CustomAdapter;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeScreen extends AppCompatActivity {

    private CustomAdapter customAdapter;

    private TextView tv_click_here;

    ArrayAdapter<String> infoModelArrayAdapter;

   /**
    * Public so CustomAdapter can dismiss this dialog after a row is picked; it holds the most
    * recently shown dialog.
    */
   public AlertDialog alertDialog;

    ArrayList<MappingUserInfoModel> mappingUserInfoModels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }

        tv_click_here = findViewById(R.id.tv_click_here);

        // Does nothing when no "UserList" entry is stored.
        tv_click_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("SHARED_PREF",MODE_PRIVATE);
                if (preferences.contains("UserList")){
                    String userListArray = preferences.getString("UserList",null);
                    // Arrays.asList returns a fixed-size view of the parsed array; copying it into
                    // an ArrayList gives the adapter a plain resizable list.
                    List<MappingUserInfoModel> mappingUserInfoModelList = Arrays.asList(new Gson().fromJson(userListArray,
                            MappingUserInfoModel[].class));
                    ArrayList<MappingUserInfoModel> userList = new ArrayList<>(mappingUserInfoModelList);

                    showCustomDialog(userList);
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selection CustomAdapter writes with commit; Gson returns null for a
                // null string, so with nothing saved the else branch shows the toast.
                String userInfo =getSharedPreferences("SHARED_PREF",MODE_PRIVATE).getString("SELECTED_INST",null);
                MappingUserInfoModel userInfoModel = new Gson().fromJson(userInfo,MappingUserInfoModel.class);

                if (userInfoModel!= null) {
                    Intent intent = new Intent(WelcomeScreen.this, BottomBarMainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back on the
                    // main screen does not return here.
                    finish();
                }else {
                    Toast.makeText(WelcomeScreen.this, "Please select your role !!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Builds the selection dialog: it inflates the layout against the content view for layout
     * params without attaching it, fills the list, and adds a cancel button that only dismisses.
     */
    private void showCustomDialog(List<MappingUserInfoModel> mappingUserInfoModels) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.user_select_dialog, viewGroup, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_user_list);
        // The null ProfileFragment is not reached on this path, because CustomAdapter checks for a
        // WelcomeScreen context before using it.
        customAdapter = new CustomAdapter(mappingUserInfoModels, this,tv_click_here,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(customAdapter);


        builder.setView(dialogView);

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        // getButton only returns the button once show() has run, so the colour is set last.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.rgbColorText));
    }



}
