/*
 * Lists backup files and filters them by a case-insensitive substring matched against each file's
 * name, path and categories. setData and setSearch both rebuild dataShow from dataOrigin through
 * filterSearchData, and getCount, getItem and getView read only dataShow. Clicking a row uses the
 * row's view id as the position and passes that file's path and name to the listener.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.models.BackupFile;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterRestore extends BaseAdapter {

    class ViewHolder {
        public TextView viewName;
        public TextView viewPath;
        public TextView viewCategories;
    }

    public interface OnSelectListener {
        /**
         * Receives the selected backup's path and file name.
         */
        void onSelectItem(String path, String fileName);
    }

    //ArrayList contains name, path files and category
    private ArrayList<BackupFile> dataOrigin = null;

    //this list show
    private ArrayList<BackupFile> dataShow = null;

    //context
    private Context cnt;

    /**
     * The click handler calls this without a null check, so it has to be set whenever rows can be
     * clicked.
     */
    private OnSelectListener listener;

    //string for search in listFile
    private String search;

    public AdapterRestore(Context cnt, ArrayList<BackupFile> list, OnSelectListener listener) {
        this.cnt = cnt;
        this.listener = listener;
        setData(list);
    }

    public void setData(ArrayList<BackupFile> list) {
        // A null list becomes an empty one, so the filter and getCount always have a list to work
        // on.
        if (list == null)
            dataOrigin = new ArrayList<>(0);
        else
            dataOrigin = list;

        filterSearchData();
    }

    public void filterSearchData() {

        if (dataOrigin == null || dataOrigin.size() == 0)
            dataShow = new ArrayList<>(0);
        else {

            ArrayList<BackupFile> withFilter = new ArrayList<>();

            for (BackupFile file : dataOrigin) {

                // With no search text, every file is kept.
                if (search != null) {

                    // The fields are lowercased so they compare with the search text, which
                    // setSearch has already lowercased.
                    String name = file.name.toLowerCase();
                    String path = file.path.toLowerCase();
                    String categories = file.categories.toLowerCase();

                    // A file is kept when any one of the three fields contains the whole search
                    // string; the string is not split into words here.
                    if (!name.contains(search) &&
                            !path.contains(search) &&
                            !categories.contains(search)) {
                        continue;
                    }
                }

                withFilter.add(file);
            }

            dataShow = withFilter;
        }

        notifyDataSetChanged();

    }

    public void setSearch(String search) {
        // Null clears the filter, so every file is shown again.
        if (search == null)
            this.search = null;
        else
            this.search = search.toLowerCase(Locale.getDefault());

        filterSearchData();
    }

    @Override
    public int getCount() {
        return dataShow.size();
    }

    @Override
    public BackupFile getItem(int position) {
        return dataShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions in the filtered list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BackupFile item;
        LinearLayout view = (LinearLayout) convertView;
        ViewHolder vh;

        item = getItem(position);

        if (view == null) {
            view = (LinearLayout) ((Activity) cnt).getLayoutInflater()
                    .inflate(R.layout.adapter_my_restore, parent, false);

            vh = new ViewHolder();

            vh.viewName = (TextView) view.findViewById(R.id.file);
            vh.viewPath = (TextView) view.findViewById(R.id.path);
            vh.viewCategories = (TextView) view.findViewById(R.id.categories);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = v.getId();

                    // The view id can point past the end once a new search has shortened the list;
                    // such clicks are ignored.
                    if (pos < 0 || pos >= getCount())
                        return;

                    BackupFile file = getItem(pos);

                    //send event to Activity
                    listener.onSelectItem(file.path, file.name);
                }
            });

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The position is reset on every bind because recycled rows move between positions.
        view.setId(position);

        vh.viewName.setText(item.name);
        vh.viewPath.setText(item.path);
        // For example, countCategory 3 and categories "Length, Mass" are shown as "(3) Length,
        // Mass".
        vh.viewCategories.setText(String.format("(%d) %s", item.countCategory, item.categories));

        return view;
    }
}
