package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

import app.common.toast.SmartLinkApplication;
import app.media.Cover;
import app.permission.ExpiringValue;
import app.util.ApiResponse;
import image.ImageLoaderRegistry;
import image.ItemViewHolder;

/**
 * Base of the screens that find a remote by its picture: a grid of the found remotes' pictures
 * (one Cover per "CloudCodeDevice" entry of the answer) and a "can't find my remote" button under
 * it. A found list is kept per "extra:CloudCodePlan.KeyString" in ImageLoaderRegistry and handed to
 * the callback; tapping a picture opens it in CloudCodeRemoteTouchImageViewActivity, which adds,
 * tests or studies that remote.
 */
public abstract class AbstractRemoteImageFindFragment extends AbstractSimpleRecyclerViewRefreshFragment {

    public interface RemoteImageFindCallback {
        /** The remotes found; null or empty when none fits (the user asked for another way). */
        void onResult(List<Cover> result);
    }

    protected RecyclerBaseAdapter<Cover> adapter;
    private RemoteImageFindCallback callback;

    public void setCallback(RemoteImageFindCallback callback) {
        this.callback = callback;
    }

    /** The cache key of this search (for example "3_gps"); "" keeps nothing. */
    protected String getKeyString() {
        return getArguments() == null ? "" : getArguments().getString("extra:CloudCodePlan.KeyString", "");
    }

    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new RecyclerBaseAdapter<Cover>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(ItemViewHolder.inflate(parent.getContext(), parent, false));
            }
        };
        adapter.setOnItemClickListener((itemView, position) -> openDevice(adapter.getItem(position)));
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(recyclerView, emptyView);
        if (actionButton instanceof TextView) {
            ((TextView) actionButton).setText(R.string.tip_not_find_remote_click_here);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> noDeviceFindClick());
        }
    }

    @Override
    protected void onFirstLoad() {
        initData();
    }

    /** Shows this search's cached list while it is fresh, else loads it. */
    protected void initData() {
        String key = getKeyString();
        ExpiringValue<Cover> cached = TextUtils.isEmpty(key) ? null : ImageLoaderRegistry.getInstance().getLoader(key);
        if (cached != null && !cached.isExpired()) {
            showDevices(cached.getList());
        } else {
            refresh();
        }
    }

    /**
     * A load answers an ExpiringValue of Covers (or an ApiResponse carrying one as its result);
     * it is cached under the key string and shown. A failed ApiResponse shows its message.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data) {
        Object result = data;
        if (data instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) data;
            if (!response.isSuccess()) {
                SmartLinkApplication.current().showToast(response.message);
                return;
            }
            result = response.result;
        }
        if (result instanceof ExpiringValue) {
            ExpiringValue<Cover> found = (ExpiringValue<Cover>) result;
            String key = getKeyString();
            if (!TextUtils.isEmpty(key)) {
                ImageLoaderRegistry.getInstance().putLoader(key, found);
            }
            showDevices(found.getList());
        }
    }

    /** Shows the found remotes (null: none) and hands them to the callback. */
    protected void showDevices(List<Cover> devices) {
        if (adapter != null) {
            adapter.replaceItems(devices);
        }
        if (callback != null) {
            callback.onResult(devices);
        }
    }

    /** "Can't find my remote": the callback gets no result and goes another way. */
    protected void noDeviceFindClick() {
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /** Opens the remote's picture with its cloud-code record (the entry's JSON). */
    protected void openDevice(Cover device) {
        if (device == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CloudCodeRemoteTouchImageViewActivity.class);
        intent.putExtra("uri", device.coverUrl);
        intent.putExtra("Intents:extra_title", device.title);
        intent.putExtra("CloudCodeDevice:extra_json_query", device.json);
        startActivity(intent);
    }
}
