/*
 * Lists the files kept in a cache-directory folder whose path contains OxloopChecker and lets the
 * user delete them one at a time. onCreate sets up the toolbar and views, then getFileData fills
 * finalFileList with child paths and shows either the RecyclerView or the empty-state layout. The
 * activity is also the adapter's click listener: onItemClick opens a popup with a delete entry,
 * and a successful delete removes the path from the same finalFileList and refreshes the adapter.
 * Loading and deleting toggle the same two views, so the list and the placeholder are never shown
 * together.
 */
package com.renraria.oxloopchecker.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renraria.oxloopchecker.R;
import com.renraria.oxloopchecker.adapter.FilesAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilesActivity extends AppCompatActivity implements FilesAdapter.ClickListener {

    private FilesAdapter filesAdapter;
    private RecyclerView recyclerView;
    private LinearLayout ll_no_data;
    /**
     * Built in getFileData and handed to the adapter; the delete handler removes entries from it
     * by position.
     */
    private List<String> finalFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Files");
        toolbar.setTitleTextColor(getResources().getColor(R.color.rgbColorText));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        ll_no_data = findViewById(R.id.ll_no_data);

        getFileData();

    }

    private void getFileData() {

        File cacheDir = new File(getCacheDir().getAbsolutePath());
        File[] files = cacheDir.listFiles();
        finalFileList = new ArrayList<>();

        // Entries are checked in listFiles order and matched by a substring of the whole absolute
        // path.
        for (File file : files) {
            if (file.getAbsolutePath().contains("OxloopChecker")) {
                File dir = null;
                // Starts as an empty array, so an IOException from getCanonicalFile leaves nothing
                // to add.
                File[] childFile = new File[0];
                try {
                    dir = new File(file.getAbsolutePath());
                    // The canonical directory is listed, so a linked folder is followed to its
                    // target; listFiles yields null for a non-directory, and the check below skips
                    // that case.
                    childFile = dir.getCanonicalFile().listFiles();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (childFile != null && childFile.length > 0) {
                    for (int i = 0; i < childFile.length; i++) {
                        finalFileList.add(childFile[i].getPath());
                    }
                }
                // Only the first matching entry is used, even when it has no children.
                break;
            }
        }

        // An empty result, from no match or an empty folder, shows the no-data layout instead of
        // the list.
        if (finalFileList.size() > 0) {
            filesAdapter = new FilesAdapter(this, finalFileList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(filesAdapter);
            ll_no_data.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onItemClick(String filePath, TextView pdf_list_menu, int position) {
        PopupMenu popup = new PopupMenu(this, pdf_list_menu);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.menu);
        // The delete item is made visible for this popup; it is the only action the listener below
        // handles.
        popup.getMenu().findItem(R.id.exam_delete).setVisible(true);
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.exam_delete) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            // When the path is a link, deleting the canonical file removes the
                            // resolved target; an IOException while resolving falls through to the
                            // direct delete.
                            file.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (file.exists()) {
                            // A second try on the cached file itself.
                            file.delete();
                        }
                    }

                    // The entry leaves the list only once the file is gone, and the whole adapter
                    // is refreshed afterwards.
                    if (file.exists()) {
                        Toast.makeText(FilesActivity.this, "File could not be deleted", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // position is the index passed when the row was clicked, so it must still
                    // match finalFileList when the menu item is chosen.
                    finalFileList.remove(position);
                    // When the last file is removed, the placeholder replaces the list, as in the
                    // empty case of getFileData.
                    if (finalFileList != null && finalFileList.size() == 0) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    filesAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        popup.show();

    }
}
