/*
 * Base for a pull-to-refresh list of AddressInfo items; subclasses supply loadItems and
 * onItemClick. On first load it either starts a refresh or runs loadItems through TaskRunner, and
 * both paths end in showItems, which replaces the adapter contents. Between onCreate and onDestroy
 * the fragment is registered on the default EventBus. Device change events arrive on the main
 * thread and update the same adapter in place by redrawing it, inserting at the top, or replacing
 * the item with a matching id.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.ApiResponse;
import app.util.DensityUtil;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.TaskRunner;

import app.address.AddressInfo;

import event.DeviceChangeEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.R;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import holder.ItemViewHolder;

import app.core.MainHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class QADKRefreshHomeManagerFragment
        extends AbstractSimpleRecyclerViewRefreshFragment
        implements View.OnClickListener {

    /**
     * Every holder gets the shared itemClickListener; that field is declared further down but is
     * only read when a holder is created, after construction has finished.
     */
    private RecyclerBaseAdapter<AddressInfo> adapter = new RecyclerBaseAdapter<AddressInfo>() {
        @Override
        public QADKRecyclerView.BaseViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            QADKRecyclerView.BaseViewHolder viewHolder = createItemViewHolder(parent, viewType);
            viewHolder.setClickListener(itemClickListener);
            return viewHolder;
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to be an ItemViewHolder; any other tag type makes the
            // cast throw.
            onItemClick(v, (ItemViewHolder) (v.getTag()));
        }
    };

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();

        // When the flag for this key reads true (true is also the default passed here), a full
        // refresh runs; otherwise the list comes from loadItems.
        if (PreferenceHelper.getInstance().getFirstLaunchBoolean("key:RefreshHomeManagerFragment", true)) {
            startRefresh();
        } else {
            loadData();
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Accepts either a wrapped response or a bare list; on failure the current items stay and
        // the response message is shown, and other data types are ignored.
        if (data instanceof ApiResponse) {
            ApiResponse result = (ApiResponse) data;
            if (result.isSuccess()) {
                showItems((List<AddressInfo>) result.data);
            } else {
                MainHandler.getInstance().showMessage(getActivity(), result.message);
            }

        } else if (data instanceof List) {
            List<AddressInfo> tmpList = (List<AddressInfo>) data;
            showItems(tmpList);
        }
    }

    @Override
    protected void setupRecyclerView(View view, QADKRecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        recyclerView.initLinearLayout(1, -1, 6, -1);
        // 16dp of top padding with clipping turned off lets rows scroll up through the padding
        // instead of being cut at its edge.
        recyclerView.setPadding(0, DensityUtil.dipToPx(getContext(), 16.0F), 0, 0);
        recyclerView.setClipToPadding(false);
    }

    /**
     * Subclasses may return a subclass of ItemViewHolder, which still satisfies the cast in the
     * click handler.
     */
    protected  ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_home_manager_list_item, parent, false));
    }

    protected abstract void onItemClick(View v, ItemViewHolder viewHolder);

    protected void loadData() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public Object doInBackground() {
                return loadItems();
            }

            @Override
            public void onResult(Object data) {
                if (data instanceof List) {
                    final List<AddressInfo> tmpList = (List<AddressInfo>) data;
                    showItems(tmpList);

                } else {
                    // A null or non-list result still reaches showItems, so the adapter is handed
                    // null rather than keeping the old items.
                    showItems(null);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    protected void showItems(List<? extends AddressInfo> items) {
        // Unchecked cast: the adapter keeps its list typed as AddressInfo even when a list of a
        // subtype is passed.
        adapter.replaceItems((List<AddressInfo>) items);
    }

    /**
     * Delivered on the main thread, so the adapter changes below happen on the thread that touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeChangeEvent(DeviceChangeEvent itemChangeEvent) {
        if (itemChangeEvent.eventId == R.id.event_home_changed) {
            Object data = itemChangeEvent.data;
            if (data instanceof AddressInfo) {
                DebugLog.debugPrint("QADKRefreshHomeManagerFragment", "homeChangeEvent() event_home_changed "
                        + ((AddressInfo) data).getDisplayName());
                // Only the rows are rebound; the event's item is not put into the list.
                adapter.notifyDataSetChanged();
            }
        } else if (itemChangeEvent.eventId == R.id.event_home_add) {
            Object data = itemChangeEvent.data;
            if (data instanceof AddressInfo) {
                DebugLog.debugPrint("QADKRefreshHomeManagerFragment", "homeChangeEvent() event_home_add "
                        + ((AddressInfo) data).getDisplayName());
                // New items go to the top of the list.
                adapter.addItem(0, (AddressInfo) data);
            }

        } else if (itemChangeEvent.eventId == R.id.event_home_info_changed) {
            Object data = itemChangeEvent.data;
            if (data instanceof AddressInfo) {
                DebugLog.debugPrint("QADKRefreshHomeManagerFragment", "homeChangeEvent() event_home_info_changed "
                        + ((AddressInfo) data).getDisplayName());
                List<AddressInfo> dataList = adapter.getItems();
                if (dataList != null) {
                    AddressInfo tmp = null;
                    // Counts the items before the match, which gives its adapter index. Example:
                    // ids 5, 8, 9 and event id 8 give findPosition 1, so the item at index 1 is
                    // replaced. Only the first match is used, and with no match nothing changes.
                    int findPosition = 0;
                    for (AddressInfo address: dataList) {
                        if (address.id == ((AddressInfo) data).id) {
                            tmp = address;
                            break;
                        }
                        findPosition++;
                    }

                    if (tmp != null) {
                        DebugLog.debugPrint("QADKRefreshHomeManagerFragment", "homeChangeEvent() event_home_info_changed update"
                                + " findPosition " + findPosition);
                        adapter.replaceItem(findPosition, ((AddressInfo) data));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so this fragment's subscriber method stops
        // receiving events once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract List<AddressInfo> loadItems();
}
