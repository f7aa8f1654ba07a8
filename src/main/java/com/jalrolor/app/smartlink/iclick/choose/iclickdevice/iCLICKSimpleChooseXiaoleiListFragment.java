/*
 * Base for the selection list fragments: it supplies the layout, a vertical adapter and click
 * handling, while subclasses provide loadInBackground, createViewHolder and onItemClicked. Each
 * time the fragment is shown it refreshes. The loaded ApiResponse reaches onLoadResult, which
 * replaces the adapter's items on success or shows its message in a dialog. A click reaches
 * onItemClicked only when a current address with an id other than -1 exists.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;

import app.address.AddressInfo;

import dialog.DialogHelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

public abstract class iCLICKSimpleChooseXiaoleiListFragment<T> extends AbstractSimpleRecyclerViewRefreshFragment {

    private ChooseAdapter adapter;

    /**
     * Leaves view creation to the outer fragment's createViewHolder and calls onBindItem after the
     * base binding, so subclasses customise rows without subclassing the adapter.
     */
    public class ChooseAdapter extends RecyclerBaseAdapter<T> {

        private Context context;

        public ChooseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            onBindItem(holder, position);
        }

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return iCLICKSimpleChooseXiaoleiListFragment.this.createViewHolder(context, parent);
        }
    }

    /**
     * No-op hook; override to adjust a row after the adapter's own binding.
     */
    public void onBindItem(QADKRecyclerView.BaseViewHolder holder, int position) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_refresh_list;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Reloads on every display, not only the first, so the list reflects the server each time
        // the fragment becomes visible.
        refresh();
    }

    @Override
    protected void onLoadResult(Object data) {
        // Results that are not ApiResponse are ignored; on success response.result is cast
        // unchecked, so a subclass must store a List of T there.
        if (data instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) data;
            if (response.isSuccess()) {
                recyclerView.scheduleLayoutAnimation();
                setItems((List<T>) response.result);
            } else {
                DialogHelper.show(getActivity(), response.message);
            }
        }
    }

    @Override
    protected void setupRecyclerView(View v, QADKRecyclerView recyclerView) {
        // Pull-to-refresh is off unless a subclass overrides isRefreshEnabled, whose default
        // returns false.
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
        // list flagment
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_large);
        recyclerView.setPadding(0, padding, 0, padding);
        recyclerView.setClipToPadding(false);
        adapter = new ChooseAdapter(getActivity());
        recyclerView.initLinearLayout(LinearLayout.VERTICAL, -1, 1, -2, padding, padding);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new QADKRecyclerView.GestureItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                AddressInfo addressInfo = AddressInfo.current;
                // A null address or an id of -1 counts as no address; the click stops here with a
                // dialog.
                if (addressInfo == null || addressInfo.id == -1L) {
                    DialogHelper.show(getActivity(), getString(R.string.dialog_message_current_address_invalid));
                    return;
                }
                T t = adapter.getItem(vh.getAdapterPosition());
                onItemClicked(t);
            }

            @Override public void onItemLongClick(RecyclerView.ViewHolder vh) {}
        });
    }

    protected abstract QADKRecyclerView.BaseViewHolder createViewHolder(Context context, ViewGroup parent);

    /**
     * The adapter is created in setupRecyclerView, so this and getItems only work after the view
     * has been set up.
     */
    protected void setItems(List<T> items) {
        adapter.replaceItems(items);
    }

    protected List<T> getItems() {
        return adapter.getItems();
    }

    protected void onItemClicked(T t) {

    }

    protected boolean isRefreshEnabled() {
        return false;
    }
}
