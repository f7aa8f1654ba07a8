/*
 * Builds the device management tab. onViewCreated creates four DeviceTile entries, inflates an
 * icon-only view for each into the container and runs a fall-down layout animation, and
 * setMenuVisibility replays that animation whenever the tab is shown. Each tile view's id is its
 * title string resource id, and onClick uses that id to open the matching screen after requiring a
 * logged-in account.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.BrowserLauncher;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import dialog.DialogHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.jalrolor.app.smartlink.superpanel.ui.fragment.SuperPanelManageFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import iclick.remote.ICLickRemoteHelper;

/**
 * 设备管理页面，添加一个智能设备
 */
public class TabDeviceManagerFragment extends QADKFragment implements View.OnClickListener {

    /**
     * Holds the tile views. It is filled in onViewCreated and animated again from
     * setMenuVisibility.
     */
    private LinearLayout itemContainer;

    @Override
    protected boolean useActionBar() {
        return false;
    }

    /**
     * Tile data in display order. It is cleared before each refill so a recreated view does not
     * add the tiles twice.
     */
    private List<DeviceTile> items = new ArrayList<>(10);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here for addItemView to inflate tiles; onCreate runs before onViewCreated, so it
        // is ready in time.
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_app_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemContainer = (LinearLayout) view.findViewById(R.id.container);
        // Old tile views and data are removed first, because onViewCreated runs again each time
        // the view is rebuilt.
        itemContainer.removeAllViews();
        items.clear();
        // Each tile's id is the same string resource as its name and becomes its view id, so
        // onClick compares v.getId() with R.string ids. For example, the third tile's view gets
        // R.string.app_name_home_ICLICK and opens room selection.
        DeviceTile item = new DeviceTile();
        item.setName = getString(R.string.app_name_home_ICLICK_SMART);
        item.id = R.string.app_name_home_ICLICK_SMART;
        item.iconRes = R.drawable.ic_smart_device_ir_zendebex_4;
        items.add(item);

        item = new DeviceTile();
        item.setName = getString(R.string.app_name_home_IPelriRo);
        item.id = R.string.app_name_home_IPelriRo;
        item.iconRes = R.drawable.ic_smart_device_repeater_panel;
        items.add(item);

        item = new DeviceTile();
        item.setName = getString(R.string.app_name_home_ICLICK);
        item.id = R.string.app_name_home_ICLICK;
        item.iconRes = R.drawable.ic_smart_device_iclick_panel;
        items.add(item);


        item = new DeviceTile();
        item.setName = getString(R.string.app_name_home_partner_site);
        item.id = R.string.app_name_home_partner_site;
        item.iconRes = R.drawable.ic_smart_device_partner_panel;
        items.add(item);

        // The animation is attached before the tiles are added, and scheduleLayoutAnimation makes
        // it run on the next layout pass.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        itemContainer.setLayoutAnimation(animationController);
        if (items != null && items.size() > 0) {
            for (DeviceTile item2 : items) {
                addItemView(item2);
            }
            itemContainer.scheduleLayoutAnimation();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        DebugLog.debugPrint("TabDeviceManagerFragment", "setMenuVisibility " + menuVisible);
        // itemContainer is null until onViewCreated, so a visibility change before then only logs.
        // After that, the tiles fall in again each time the tab is shown.
        if (menuVisible && itemContainer != null) {
            itemContainer.scheduleLayoutAnimation();
            itemContainer.requestLayout();
        }
    }

    LayoutInflater inflater = null;

    /**
     * Inflates one home_item without attaching it, gives it the tile's id, tag and this click
     * listener, and adds it to the container. The label is filled but hidden, so only the icon
     * shows. The image in home_item must be a CachedAspectRatioImageView, or the cast fails.
     */
    private void addItemView(DeviceTile action) {
        View v = inflater.inflate(R.layout.home_item, itemContainer, false);
        TextView nameView = (TextView) v.findViewById(android.R.id.text1);
        AppCompatImageView image = (CachedAspectRatioImageView) v.findViewById(R.id.image);
        v.setId(action.id);
        v.setOnClickListener(this);
        v.setTag(action);
        nameView.setText(action.getAliasOrName());
        nameView.setVisibility(View.GONE);
        image.setImageResource(action.iconRes);
        itemContainer.addView(v);
    }

    /**
     * Reuses DeviceControllerObject's setName and getAliasOrName for the label, and adds the icon
     * resource and the id used as the view id.
     */
    private class DeviceTile extends DeviceControllerObject {

        private int iconRes;
        private int id;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tile needs a logged-in account; otherwise an alert is shown and nothing opens.
        if (!AccountManager.getInstance().isLoggedIn()) {
            DialogHelper.showAlert(getActivity(), getString(R.string.please_login));
            return;
        }
        if (id == R.string.app_name_home_ICLICK) {
            // Before room selection opens, the current remote is cleared and the study device id
            // is set to studyDevice_iCLICK. The arguments carry action id 2 and the add_device_to
            // title.
            if (v.getTag() instanceof DeviceTile) {
                ICLickRemoteHelper.currentRemote = null;
                iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
                Bundle args = new Bundle();
                args.putInt("RoomChooseFragment:extra_action_id", 2);
                args.putString("Intents:extra_title", getString(R.string.add_device_to));
                RoomChooseFragment.launch(getActivity(), args);
            }
        } else if (id == R.string.app_name_home_ICLICK_SMART) {
            Bundle args = new Bundle();
            // Opens the remote management screen with empty arguments.
            iCLICKRemoteManageFragment.launch(getActivity(), args);
        } else if (id == R.string.app_name_home_IPelriRo) {
            Bundle args = new Bundle();
            PelriRoManageFragment.launch(getActivity(), args, 0);
        } else if (id == R.string.app_name_home_boutique_space) {
            /**
             * 打开精品空间
             */
            if (AccountManager.getInstance().isLoggedIn()) {
                if (HomeManagerFragment.checkHomeReady(getContext(), true)) {
                    Bundle args = new Bundle();
                    args.putString("Intents:extra_title", getString(R.string.app_name_home_boutique_space));
                    RoomChooseFragment.launch(getContext(), args);
                }
            } else {
                DialogHelper.showAlert(getContext(), getString(R.string.please_login));
            }
        } else if (id == R.string.app_name_home_ISuperPanel) {
            Bundle args = new Bundle();
            SuperPanelManageFragment.start(getActivity(), args, 0);
        } else if (id == R.string.app_name_home_partner_site) {
            // Opens a fixed web page in the browser.
            BrowserLauncher.openUrl(getContext(), "https://www.partner.example/wb/index.html");
        }
    }
}
