/*
 * Shows the lights already added to the "light" category and lets the user add more. The two
 * buttons set the category's mode and open the per-light screen in a separate host activity. That
 * screen reports back through a DeviceChangeEvent, which onDeviceSelect turns into either a new
 * list row or a refreshed device name, depending on the mode. Confirming checks that a current
 * device and at least one added light exist, marks the category finished and moves on to the key
 * setting screen. This fragment and the per-light screen share state only through the category
 * looked up by label.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light;

import app.common.toast.SmartLinkApplication;
import app.remote.DeviceCategory;
import app.remote.ItemViewHolder;
import app.remote.RemoteItem;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateDeviceConfigFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightActivityTemplateDeviceConfigFragment extends AbstractActivityTemplateDeviceConfigFragment {

    private ScrollView scrollView;
    private QADKRecyclerView recyclerView;
    /**
     * Set on every row at each bind; the delete button's tag is the row's ItemViewHolder, which
     * gives both the item and its position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_delete:
                    ItemViewHolder tag = (ItemViewHolder) view.getTag();
                    DeviceCategory.LightCategory lightCategory = DeviceCategory.LightCategory.forName(getConfig().label);
                    // Removes the row from the category and the adapter together, so the screen
                    // matches what buildKeyList later reads from the category.
                    lightCategory.removeItem(tag.item);
                    adapter.removeItem(tag.getAdapterPosition());
                    break;
            }
        }
    };

    private RecyclerBaseAdapter<RemoteItem> adapter = new RecyclerBaseAdapter<RemoteItem>() {
        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setOnItemClickListener(itemClickListener);
        }

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return ItemViewHolder.create(parent);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_light_layout;
    }

    @Override
    protected RemoteItem createConfig() {
        // Label "light" is the key every light screen uses to find the category, and type 5 is
        // what the container's openFragment treats as the light step.
        return new RemoteItem(5, null, "light");
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // Runs on every layout pass, so the scroll view stays pinned to the bottom and newly added
        // rows come into view.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.initLinearLayout(LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, 1, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, 16);
        // Rows are loaded from the category, so a recreated view shows the lights added before.
        adapter.replaceItems(getDeviceState().getItemList());
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.button_one).setOnClickListener(this);
        view.findViewById(R.id.button_five).setOnClickListener(this);
    }

    @Override
    protected void onConfirmClick() {
        // Checks run in order: a missing current device is reported before an empty list, and the
        // mode changes only when both pass.
        if (getDeviceState().current == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.sleecy_error_device_is_empty));
        } else if (getDeviceState().getItemList().size() == 0) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.sleecy_error_key_is_empty));
        } else {
            //此设备已经配置完毕，不允许再进入设备配置逻辑
            getDeviceState().mode = 10;
            // Mode 10 makes the container's openFragment refuse to reopen the per-light screen;
            // the key setting screen starts only when canSaveConfig returns false.
            if (!canSaveConfig()) {
                LightActivityTemplateKey16Key17SettingFragment.startKey16Setting(getActivity(), null);
            }
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.light_device_default_title);
    }

    /**
     * 确定要添加一个2路/按键
     */
    protected void applySelectedKey(RemoteItem keyItem) {
        if (keyItem != null) {
            getDeviceState().addItem(keyItem);
            adapter.add2(keyItem);
        }
    }

    protected DeviceCategory.LightCategory getDeviceState() {
        return DeviceCategory.LightCategory.forName(getConfig().label);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mode 1 makes the per-light screen require three keys and store its light as the
            // category's current one; mode 2 requires two keys and appends the light to the list.
            case R.id.button_five:
                getDeviceState().mode = 1;
                openLightConfigIfNeeded();
                break;
            case R.id.button_one:
                getDeviceState().mode = 2;
                openLightConfigIfNeeded();
                break;
            default:
                super.onClick(view);
                break;
        }

    }

    private void openLightConfigIfNeeded() {
        if (!canSaveConfig()) {
            LightActivityTemplateLightDeviceConfigFragment.startLightDeviceConfig(getActivity(), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just while visible, so results posted
        // while the per-light activity is on top still arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSelect(DeviceChangeEvent deviceChangeEvent) {
        // Only action_select events with a RemoteItem payload are handled. In mode 2 the item
        // becomes a new row; otherwise the per-light screen has already set the category's current
        // device, and its name is shown.
        if (deviceChangeEvent.eventId == R.id.action_select) {
            if (deviceChangeEvent.data instanceof RemoteItem) {
                RemoteItem remoteItem = (RemoteItem) deviceChangeEvent.data;
                if (getDeviceState().mode == 2) {
                    applySelectedKey(remoteItem);
                } else {
                    bindDeviceName(getDeviceState().current.device);
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The current device lives in the category, not in the saved state, so its name is bound
        // again from there after a restore.
        if (getDeviceState().current != null) {
            bindDeviceName(getDeviceState().current.device);
        }
    }
}
