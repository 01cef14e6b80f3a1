/*
 * Lists strings in a dialog hosted by CustomDocumentActivity. Tapping a row dismisses that
 * activity's alertDialog and then passes the row's string to the ClickListener.
 */
package com.renraria.oxloopchecker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.activity.CustomDocumentActivity;

import java.util.ArrayList;

public class MarksAdapter extends RecyclerView.Adapter<MarksAdapter.ViewHolder>{

    private ArrayList<String> stringArrayList;
    private Activity activity;
    private ClickListener listener;

    public MarksAdapter(CustomDocumentActivity activity, ArrayList<String> stringArrayList, ClickListener listener) {
        this.activity = activity;
        this.stringArrayList = stringArrayList;
        this.listener = listener;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.tv_inst_name.setText(stringArrayList.get(position));

        // Colour and background are set on every bind, so each row looks the same whatever state a
        // recycled view had.
        holder.tv_inst_name.setTextColor(activity.getResources().getColor(R.color.rgbColorText));
        holder.ll_main.setBackground(activity.getResources().getDrawable( R.drawable.style_white_with_dark_border_rectangle));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than being dereferenced.
        if(stringArrayList==null)
            return 0;
        return stringArrayList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView tv_inst_name;
        private LinearLayout ll_main;

        public ViewHolder(View v) {
            super(v);
            tv_inst_name = v.findViewById(R.id.tv_inst_name);
            ll_main = v.findViewById(R.id.ll_main);
            // The holder itself handles clicks on the row layout, so one listener object exists
            // per holder.
            ll_main.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v == ll_main) {
                ((CustomDocumentActivity) activity).alertDialog.dismiss();
                listener.onItemClick(stringArrayList.get(getAdapterPosition()));


            }
        }
    }

    public interface ClickListener {
        void onItemClick(String name);

    }

}
