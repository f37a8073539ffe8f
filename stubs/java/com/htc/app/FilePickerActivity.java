/*
 * initialFilePicker walks each root recursively on the calling thread, sorts the matches in mFiles
 * and lists only their names, so a tapped row's position indexes mFiles when onListItemClick hands
 * that path with the sort settings to onResult.
 */
package com.htc.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the HTC platform's file picker (part of the device framework, not of this
 * project). It lists the files under the ";"-separated "root_path" whose names end with a
 * "filter" entry, sorted by "sort_type" (0 name, otherwise date) and "sort_order" (0 ascending),
 * shows "title", and hands a tapped file to onResult.
 */
public abstract class FilePickerActivity extends ListActivity {
    private final List<File> mFiles = new ArrayList<File>();
    private int mSortType;
    private int mSortOrder;

    public abstract void onResult(String[] path, int sortType, int sortOrder);

    public void initialFilePicker(Bundle bundle) {
        mSortType = bundle.getInt("sort_type", 0);
        mSortOrder = bundle.getInt("sort_order", 0);
        setTitle(bundle.getString("title"));

        mFiles.clear();
        String roots = bundle.getString("root_path");
        if (roots != null) {
            for (String root : roots.split(";"))
                collect(new File(root), bundle.getStringArray("filter"));
        }
        Collections.sort(mFiles, new Comparator<File>() {
            public int compare(File a, File b) {
                int order = (mSortType == 0) ? a.getName().compareToIgnoreCase(b.getName())
                                             : Long.compare(a.lastModified(), b.lastModified());
                return (mSortOrder == 0) ? order : -order;
            }
        });

        List<String> names = new ArrayList<String>();
        for (File file : mFiles)
            names.add(file.getName());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void collect(File dir, String[] filter) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, filter);
            } else {
                for (String suffix : filter) {
                    if (child.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
                        mFiles.add(child);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        onResult(new String[] { mFiles.get(position).getPath() }, mSortType, mSortOrder);
    }
}
