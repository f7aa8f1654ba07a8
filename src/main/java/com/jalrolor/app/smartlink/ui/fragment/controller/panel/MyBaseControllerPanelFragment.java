/*
 * Shows a device's connection state on a controller panel. onViewCreated connects the status,
 * offline, more-info and share views to this fragment's click handler, then seeds the state from
 * the local TCP server config for the device MAC. After that, EventBus events delivered on the
 * main thread keep it current: a connection change redraws the status icon and toggles the offline
 * icon, and any received data clears the offline state. The offline icon's blinking animator is
 * kept in that view's tag, which is how updateOfflineState and onDestroyView find it and end it.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import app.util.DebugLog;

import app.heatpump.ControllerHelper;

import app.ac.panel.PanelHandler2;

import dialog.DialogHelper;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment;
import com.jalrolor.app.smartlink.ui.fragment.ShareDevicesFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import event.ConnectChangeEvent;

import event.DataReceivedEvent;

import app.command.ControllerManager;

import app.transport.LocalTcpServerConfig;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MyBaseControllerPanelFragment extends AbstractControllerPanelFragment {
    /**
     * Both stay null when the layout has no matching view, so every use has to tolerate null.
     */
    protected ImageView statusIcon, offlineIcon;

    @Override
    protected PanelHandler2 createPanelHandler2() {
        return new PanelHandler2(this);
    }

    @Override
    public void initSubViews(View thisFragmentViewLayout) {}

    /**
     * Last connection code applied. -1 means none yet, so the first ConnectChangeEvent always
     * passes the inequality check. onViewCreated also sets this field so that a later event with
     * the same code changes nothing.
     */
    private int lastStatus = -1;

    /**
     * Shows or hides the offline icon and starts or stops its blinking. Returns after logging when
     * the layout has no offline icon.
     */
    public void updateOfflineState(boolean isOffline) {
        if (offlineIcon == null) {
            DebugLog.logMessage("MyBaseControllerPanelFragment", "notifyDeviceOffline " + isOffline + ", status_connection_offline == null");
            return;
        }
        DebugLog.logMessage("MyBaseControllerPanelFragment", "notifyDeviceOffline " + isOffline);
        if (isOffline) {
            offlineIcon.setVisibility(View.VISIBLE);
        } else {
            offlineIcon.setVisibility(View.GONE);
        }

        if (isOffline) {
            //显示闪烁的效果图
            Object oldObj = offlineIcon.getTag();
            // Ends any animator left by an earlier call before starting a new one, so repeated
            // offline calls never leave two infinite animators on the same view.
            if (oldObj instanceof ObjectAnimator) {
                ((ObjectAnimator) oldObj).end();
            }
            // Fades alpha from 0 to 1 over 700 ms and repeats without end. The view tag is the
            // only reference kept to the animator.
            ObjectAnimator visAnim = ObjectAnimator.ofFloat(offlineIcon, "alpha", 0f, 1f);
            visAnim.setDuration(700);//闪烁时间间隔
            visAnim.setRepeatCount(ObjectAnimator.INFINITE);//闪烁次数
            visAnim.setInterpolator(new LinearInterpolator());
            visAnim.start();
            offlineIcon.setTag(visAnim);
        } else {
            //取消闪烁效果图
            Object offlineObj = offlineIcon.getTag();
            // The tag is cleared only when it actually holds an animator.
            if (offlineObj instanceof ObjectAnimator) {
                ((ObjectAnimator) offlineObj).end();
                offlineIcon.setTag(null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The repeating animator is ended here when the view is torn down.
        if (offlineIcon != null && offlineIcon.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) offlineIcon.getTag()).end();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectChangeEvent(ConnectChangeEvent event) {
        // Ignores repeated codes so the icon and animator are not rebuilt each time; for codes 2,
        // 2, 4 only the first 2 and the 4 cause updates.
        if (lastStatus != event.code) {
            lastStatus = event.code;
            ControllerHelper.updateConnectionIcon(statusIcon, event.code);
            // Code 4 is the only value treated as offline; any other code clears the offline
            // display.
            if (event.code == 4) {
                updateOfflineState(true);
            } else {
                updateOfflineState(false);
            }
        }
    }

    /**
     * Any data received from the device clears the offline display, whatever the data holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataReceivedEvent(DataReceivedEvent event) {
        updateOfflineState(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_info :
                BxkViewFragment.launchWithDeleteOption(getContext(), deviceObject, null, true);
                break;
            case R.id.status_connection_offline :
                DialogHelper.showMessage(getActivity(), getString(R.string.dialog_message_offline_prompt));
                break;
            case R.id.share_device:
                // Sharing needs a logged-in account. The bundle copies this fragment's arguments
                // and adds the device JSON, the target fragment class, the title and the share
                // type for the host activity.
                if (AccountManager.getInstance().isLoggedIn(null)) {
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putString("Intents:extra_json_query", deviceObject.json);
                    bundle.putString("extra_className", ShareDevicesFragment.class.getName());
                    bundle.putString("Intents:extra_title", deviceObject.getAliasOrName());
                    bundle.putInt("Intents:extra_type", R.id.model_share_remoter_device);
                    FragmentHostActivity.startFragment(getActivity(), bundle);
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.error_not_null_token_noticeit));
                }
                break;
            default:
                // Ids not handled here go to the base class.
                super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = view.findViewById(R.id.status_connection);
        if (v != null) {
            statusIcon = (ImageView) v;
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.status_connection_offline);
        if (v != null) {
            offlineIcon = (ImageView) v;
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.more_info);
        if (v != null) {
            v.setOnClickListener(this);
        }
        // 分享按钮
        v = view.findViewById(R.id.share_device);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // The initial state comes from the cached local TCP config. lastStatus becomes 1 when the
        // device is in the LAN and 2 otherwise, and is then shown through the same helper that
        // connectChangeEvent uses.
        if (deviceObject != null) {
            LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(deviceObject.mac);
            if (localTcpServerConfig != null) {
                // Only the offline case is applied here; a config that is not offline leaves the
                // icon as the layout set it.
                if (localTcpServerConfig.isOffline) {
                    updateOfflineState(true);
                }
                if (localTcpServerConfig.isInLan) {
                    lastStatus = 1;
                    ControllerHelper.updateConnectionIcon(statusIcon, lastStatus);
                } else {
                    lastStatus = 2;
                    ControllerHelper.updateConnectionIcon(statusIcon, lastStatus);
                }
            }
        }
    }
}
