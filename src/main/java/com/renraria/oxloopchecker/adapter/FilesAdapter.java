/*
 * Shows a list of file paths as rows that display only the part of each path after
 * "OxloopChecker/". Each bound row keeps its full path as the tag of its ll_path layout. Tapping
 * that layout opens the path through Constant.openDocInPdfTron. Tapping the options text hands the
 * path, that TextView and the row position to the caller's ClickListener.
 */
package com.renraria.oxloopchecker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.utils.Constant;

import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and read on every bind and count, so the caller must notify the adapter
     * after changing it.
     */
    private List<String> storedFileList;
    private Context context;
    private ClickListener listener;

    public FilesAdapter(Context context, List<String> storedFileList, ClickListener listener) {
        this.context = context;
        this.storedFileList = storedFileList;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final
    int position) {
        String filePath = storedFileList.get(position);
        // For "/data/cache/OxloopChecker/report.pdf", bits[1] is "report.pdf". The path must
        // contain the marker, and when it appears twice only the piece between the two occurrences
        // is shown.
        String[] bits = filePath.split("OxloopChecker/");

        ((ViewHolder) holder).tv_file_name.setText(bits[1]);
        ((ViewHolder) holder).ll_path.setTag(filePath);
        ((ViewHolder) holder).textViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read back from the tag rather than captured, so it is whatever the
                // row is bound to at click time. The position is the value passed to this bind.
                String itemFilePath = (String) ((ViewHolder) holder).ll_path.getTag();
                listener.onItemClick(itemFilePath, ((ViewHolder) holder).textViewOptions, position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return storedFileList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_file_name, textViewOptions;
        private LinearLayout ll_path;


        public ViewHolder(View v) {
            super(v);
            tv_file_name = v.findViewById(R.id.tv_file_name);
            textViewOptions = v.findViewById(R.id.textViewOptions);
            ll_path = v.findViewById(R.id.ll_path);

            // Set once per holder; the tag written in onBindViewHolder tells it which file this
            // recycled row shows now.
            ll_path.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemFilePath = (String) ll_path.getTag();
                    Constant.openDocInPdfTron(context, itemFilePath, null);

                }
            });
        }

    }

    public interface ClickListener {
        void onItemClick(String filePath, TextView tv, int position);
    }
}
