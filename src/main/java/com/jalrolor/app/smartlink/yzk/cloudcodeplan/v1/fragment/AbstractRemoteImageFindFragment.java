package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiResponse;
import dialog.DialogHelper;
import holder.CloudCodeViewHolder;
import model.CloudCodeItem;

/**
 * Finds the user's remote among pictures of remotes: a grid of the pictures a search gave, a tap
 * opens a picture's preview (the code test starts there), and the button under the grid says that
 * none fits. Subclasses say where the pictures come from (loadDataInBackground answering an
 * ApiResponse whose result is the list, or initData for pictures they already hold). A host that
 * opened the finder learns the outcome through setCallback.
 */
public abstract class AbstractRemoteImageFindFragment extends AbstractSimpleRecyclerViewRefreshFragment {

    public interface RemoteImageFindCallback {
        /** The pictures found; null or empty when none was found or the user said none fits. */
        void onResult(List<CloudCodeItem> result);
    }

    private RemoteImageFindCallback callback;

    protected RecyclerBaseAdapter<CloudCodeItem> adapter = new RecyclerBaseAdapter<CloudCodeItem>() {
        @Override
        public QADKRecyclerView.BaseViewHolder<CloudCodeItem> onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CloudCodeViewHolder(CloudCodeViewHolder.inflateItem(getContext(), parent, false));
        }
    };

    public void setCallback(RemoteImageFindCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        recyclerView.initGridLayout(1, 3, -1, 5, 5, -1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onImageClick(adapter.getItem(position));
            }
        });
        if (actionButton instanceof TextView) {
            ((TextView) actionButton).setText(R.string.tip_not_find_remote_click_here);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDeviceFindClick();
            }
        });
    }

    @Override
    protected void onFirstLoad() {
        initData();
    }

    /** Starts the search when the page first shows: by default a load through loadDataInBackground. */
    protected void initData() {
        refresh();
    }

    @Override
    protected void onRefreshResult(Object result) {
        if (result instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) result;
            if (response.isSuccess()) {
                showDevices((List<CloudCodeItem>) response.result);
            } else {
                DialogHelper.showMessage(getActivity(), response.message);
                showDevices(null);
            }
        }
    }

    /** Shows the pictures (none: the empty hint) with the "none fits" button, and tells the host. */
    protected void showDevices(List<CloudCodeItem> devices) {
        adapter.replaceItems(devices == null ? new ArrayList<CloudCodeItem>() : devices);
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        actionButton.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onResult(devices);
        }
    }

    /** None of the pictures fits: the host gets an empty result; without a host the page closes. */
    protected void noDeviceFindClick() {
        if (callback != null) {
            callback.onResult(new ArrayList<CloudCodeItem>());
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** Opens the picture's preview, which offers the code of that remote. */
    protected void onImageClick(CloudCodeItem item) {
        if (item == null || TextUtils.isEmpty(item.imageUrl)) {
            return;
        }
        Bundle extras = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        extras.putString("CloudCodeDevice:extra_json_query", item.queryJson);
        extras.putString("Intents:extra_title", item.title);
        extras.putString("Intents:extra_action", getContext().getPackageName() + ".intent.action.CloudCodeRemoteViewUrlImage");
        SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getContext(), item.imageUrl, extras, null, null);
    }
}
