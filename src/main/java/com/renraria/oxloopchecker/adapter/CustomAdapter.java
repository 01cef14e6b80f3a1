/*
 * Lists role and institute pairs and stores whichever one the user taps as the current selection.
 * Each row shows the role name capitalised and keeps its model as the tag of its clickable layout.
 * A tap attaches the saved login AuthModel to that model, dismisses the host's dialog, writes the
 * model as JSON under "SELECTED_INST", and updates the caller's TextView. The host is either
 * WelcomeScreen, found by checking the context's type, or the given ProfileFragment.
 */
package com.renraria.oxloopchecker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.WelcomeScreen;
import com.renraria.oxloopchecker.fragment.bottomtab.ProfileFragment;
import com.renraria.oxloopchecker.model.AuthModel;
import com.renraria.oxloopchecker.model.MappingUserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    private List<MappingUserInfoModel> mappingUserInfoModels = new ArrayList<>();

     private String SHARED_PREF = "SHARED_PREF";

    private Context context;
    private TextView tv_click_here;
    ProfileFragment profileFragment;

    /**
     * profileFragment must be non-null whenever context is not a WelcomeScreen, since the click
     * handler then dismisses its dialog and calls its setData.
     */
    public CustomAdapter(List<MappingUserInfoModel> mappingUserInfoModels, Context context, TextView tv_click_here,ProfileFragment profileFragment) {
        this.mappingUserInfoModels = mappingUserInfoModels;
        this.context = context;
        this.tv_click_here = tv_click_here;
        this.profileFragment = profileFragment;
    }

    @NonNull
    @Override
    public CustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomAdapter.ViewHolder holder, final int position) {
        // Capitalises only the first letter, e.g. "TEACHER" becomes "Teacher"; the role name needs
        // at least one character for substring(0,1).
        String roleName = mappingUserInfoModels.get(position).getRoleName().substring(0,1).toUpperCase()
                + mappingUserInfoModels.get(position).getRoleName().substring(1).toLowerCase();
        holder.tv_inst_name.setText(roleName + " at "+ mappingUserInfoModels.get(position).getInst_name());

        // The tag lets the listener, set once per holder, read the item bound most recently, since
        // holders are reused across positions.
        holder.ll_main.setTag(mappingUserInfoModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mappingUserInfoModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_inst_name;
        LinearLayout ll_main;

        public ViewHolder(final View view) {
            super(view);

            tv_inst_name = view.findViewById(R.id.tv_inst_name);
            ll_main = view.findViewById(R.id.ll_main);
            ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MappingUserInfoModel model = (MappingUserInfoModel) ll_main.getTag();
                    Gson gson = new Gson();
                    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF,Context.MODE_PRIVATE);
                    AuthModel authModel  = gson.fromJson(sharedPreferences.getString("loginUserModel",null), AuthModel.class);

                    // Stores the logged-in user's AuthModel inside the selected model, so it is
                    // saved together with it below.
                    model.setLoginUserID(authModel);

                    if (context instanceof WelcomeScreen){
                        ((WelcomeScreen)context).alertDialog.dismiss();
                    }else {
                        profileFragment.alertDialog.dismiss();
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("SELECTED_INST",gson.toJson(model));
                    // commit writes synchronously, so the selection is already stored when
                    // WelcomeScreen's next button reads it.
                    editor.commit();

                    String name = model.getRoleName().substring(0,1).toUpperCase()
                    + model.getRoleName().substring(1).toLowerCase();

                    if (context instanceof WelcomeScreen){
                        tv_click_here.setText(name +" at " +model.getInst_name());
                    }
                    else {
                        // On the profile path the prompt resets to a fixed label instead of
                        // showing the choice, and setData is then called on the fragment.
                        tv_click_here.setText("Change Role / Institute");
                        profileFragment.setData();
                    }
                }
            });

        }
    }
}
