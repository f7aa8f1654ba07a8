/*
 * Extends the arc-dial AC panel with a screen-lock icon whose drawable follows the state passed to
 * setFanEnabled. Tapping the icon reads the current state from an InternalUnitStatePanelHandler
 * and inverts it. It then asks the device state, when that object is a CommandFactory, to build
 * the command; if no command results, a toast reports the failure. The handler created here
 * chooses its primary temperature step from the device protocol.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.ac.panel.InternalUnitStatePanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import app.ac.panel.SwitchView;
import app.ac.panel.CommandFactory;
import app.common.toast.SmartLinkApplication;
import app.device.command2.BaseCommandBuilder;
import app.device.command.CommandList;
import app.util.DebugLog;

import android.view.View;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;

/**
 * Variant of the AC panel that exposes a screen lock toggle.
 * Tracks lock state changes and issues the corresponding controller
 * commands via {@link CommandFactory}.
 */
public class MyACControllerPanelFragmentSupportScreenLock extends MyACControllerPanelFragment implements SwitchView {

    protected ImageView screenLockIcon;

    protected boolean screenLocked = false;

    /**
     * Toggles the lock drawable to reflect the current state.
     *
     * @param view        icon to update.
     * @param lockEnabled {@code true} if the screen lock is enabled.
     */
    public static void setLockIconImage(ImageView view, boolean lockEnabled) {
        if (lockEnabled) {
            view.setImageResource(R.drawable.status_scrren_lock_on);
        } else {
            view.setImageResource(R.drawable.status_scrren_lock_off);
        }
    }

    @Override
    protected PanelHandler2 createPanelHandler2() {
        // The default step is 0.1. Protocols 16, 17 and 91 switch to 0.5, and 71 and 94 switch to
        // 1. Any other protocol, or a null deviceObject, keeps 0.1.
        InternalUnitStatePanelHandler panelHandler = new InternalUnitStatePanelHandler(this);
        panelHandler.setPrimaryStep(0.1f);
        if (deviceObject != null) {
            if (deviceObject.protocol == 16 || deviceObject.protocol == 17) {
                DebugLog.debugPrint("MyACControllerPanelFragmentSupportScreenLock", "createPanelHandler2() setSetTempStep 0.5f");
                panelHandler.setPrimaryStep(0.5f);
            } else if (deviceObject.protocol == 71) {
                DebugLog.debugPrint("MyACControllerPanelFragmentSupportScreenLock", "createPanelHandler2() setSetTempStep 1.0f");
                panelHandler.setPrimaryStep(1f);
            } else if (deviceObject.protocol == 91) {
                DebugLog.debugPrint("MyACControllerPanelFragmentSupportScreenLock", "createPanelHandler2() setSetTempStep 0.5f");
                panelHandler.setPrimaryStep(0.5f);
            } else if (deviceObject.protocol == 94) {
                DebugLog.debugPrint("MyACControllerPanelFragmentSupportScreenLock", "createPanelHandler2() setSetTempStep 1.0f");
                panelHandler.setPrimaryStep(1f);
            }
        }
        return panelHandler;
    }

    @Override
    public void initSubViews(View contentView) {
        // The parent binds all the shared views first. The lock icon must exist in this layout,
        // because its listener is set without a null check.
        super.initSubViews(contentView);
        screenLockIcon = (ImageView) contentView.findViewById(R.id.status_screen_lock);
        screenLockIcon.setOnClickListener(this);
        screenLockIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFanEnabled(boolean fanEnabled) {
        // Only a change of value updates the field and redraws the icon, so repeated reports of
        // the same state do nothing. Because the field starts false, an initial false leaves the
        // icon as the layout drew it.
        if (screenLocked != fanEnabled) {
            // 通知本地状态改变
            screenLocked = fanEnabled;
            setLockIconImage(screenLockIcon, screenLocked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status_screen_lock: {
                if (!isControllerReady(true)) return;
                final PanelHandler panelHandler = getControllerState();
                // The new state is the inverse of the handler's on flag, not of screenLocked. Any
                // other handler type only logs an error and sends nothing.
                if (panelHandler instanceof InternalUnitStatePanelHandler) {
                    InternalUnitStatePanelHandler acPanelHandlerSupportScreenLock = (InternalUnitStatePanelHandler) panelHandler;
                    setScreenLockState(!acPanelHandlerSupportScreenLock.on, true);
                } else {
                    DebugLog.logError("MyACControllerPanelFragmentSupportScreenLock",
                            "onClick status_screen_lock ignore, getControllerState() not InternalUnitStatePanelHandler");
                }
            }
            break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Sends a screen lock state command to the controller.
     *
     * @param enable      desired lock state.
     * @param isSelection {@code true} to show a toast when no command could be built.
     */
    protected void setScreenLockState(boolean enable, boolean isSelection) {
        CommandList.Command command = null;
        final BaseCommandBuilder deviceState = this.deviceState;
        // Only a device state that implements CommandFactory can build the command; otherwise
        // command stays null.
        if (deviceState instanceof CommandFactory) {
            command = ((CommandFactory) deviceState).buildCommand(controller, enable);
        }
        if (command != null) {
            sendCommand(command);
        } else if (isSelection) {
            SmartLinkApplication.current().showToast(R.string.operation_failed);
        }
    }
}
