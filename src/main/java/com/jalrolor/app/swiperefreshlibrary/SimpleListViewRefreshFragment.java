/*
 * List variant of the refresh fragment: it uses the base swipe layout, finds the ListView with id
 * scrollview after the parent has wired the refresh layout, and registers itself as the item click
 * listener, whose default does nothing.
 */
package com.jalrolor.app.swiperefreshlibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class SimpleListViewRefreshFragment extends SimpleRefreshFragment implements AdapterView.OnItemClickListener {
    protected ListView listView;
    @Override
    protected int getLayoutId() {
        return R.layout.swipe_refresh_layout_base;
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        listView = (ListView) view.findViewById(R.id.scrollview);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
