package com.vallalor.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list screen that keeps the status and navigation bars hidden, like
 * ActivityWithoutStatusAndNavigationBar. Its content holds a ListView with the id
 * android.R.id.list, whose clicks reach onListItemClick.
 */
public class ListActivityWithoutStatusAndNavigationBar extends ActivityWithoutStatusAndNavigationBar {

    private ListView mList;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mList = (ListView) findViewById(android.R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
    }

    public ListView getListView() {
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
