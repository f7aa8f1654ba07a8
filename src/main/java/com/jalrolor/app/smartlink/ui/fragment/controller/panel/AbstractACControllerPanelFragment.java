/*
 * Runs an air-conditioner control panel: it turns taps on buttons, arrows and titles into device
 * commands, and redraws temperature digits and arrow states when the panel handler reports values.
 * Each action first passes isControllerReady(true) and, for setpoint, fan and work-mode commands,
 * the protocol check in checkOperationAllowed. The fragment is the ControlView of the
 * InternalUnitPanelHandler it creates, and it reads state back through getControllerState, which
 * casts the inherited panelHandler to PanelHandler. Four popups are built on first use, kept in
 * fields and reused, and menu picks go through onPopupOptionSelected, which drops picks equal to
 * the current state. Many ControlView callbacks are empty here, left for subclasses to fill in.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import app.device.command.CommandList;
import app.device.command.ItemLoader;

import app.heatpump.ControllerHelper;
import app.heatpump.ResourceMapper;
import app.heatpump.WaterTempStatus;

import app.ac.panel.InternalUnitPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import app.ac.panel.ControlView;

import android.content.DialogInterface;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.ErrorGuildDialogFragment;

import app.common.toast.SmartLinkApplication;
import app.options.ChoiceMenu;
import app.options.HeaderMenuAdapter;
import app.options.MenuItemFactory;
import app.options.OptionsBuilder;
import app.options.TextMenuAdapter;
import app.menu.ListItem;
import dialog.DialogHelper;
import app.util.DebugLog;

public abstract class AbstractACControllerPanelFragment extends MyBaseControllerPanelFragment implements ControlView {
    protected View topPanel;
    protected View sleepPanel;
    protected View fanPanel;

    protected ImageView topIcon;
    /**
     * These up and down arrow pairs for the three setpoints are the only icons refreshValueView
     * touches. A pair a subclass never binds stays null and is skipped there.
     */
    protected ImageView primaryTempUpIcon;
    protected ImageView primaryTempDownIcon;

    protected ImageView secondaryTempUpIcon;
    protected ImageView secondaryTempDownIcon;

    protected ImageView tertiaryTempUpIcon;
    protected ImageView tertiaryTempDownIcon;

    protected ImageView swingIcon;
    protected ImageView sleepIcon;
    protected ImageView powerIcon;

    /**
     * setFanLevel animates this icon through ResourceMapper.startRotation, so it must be bound
     * before the handler reports a fan level.
     */
    protected ImageView fanIcon;
    protected ImageView modeIcon;
    protected ImageView lockIcon;


    /**
     * The six digit views form two groups of three. The first three show command_set_temp_2
     * through updateFirstTempLevel, and the last three show command_set_temp_3 through
     * updateSecondTempLevel.
     */
    protected ImageView firstTempLevelView;

    protected ImageView secondTempLevelView;

    protected ImageView thirdTempLevelView;

    protected ImageView fourthTempLevelView;

    protected ImageView fifthTempLevelView;

    protected ImageView sixthTempLevelView;

    protected TextView topLabel;

    protected TextView fanLabel;

    /**
     * Stays null until showPasswordDialog first builds it, and is then reused for every later
     * opening.
     */
    protected HeaderMenuAdapter listPopup;
    /**
     * Built the first time showSystemModePopup runs. The item listener is attached only at
     * creation, so a single listener stays wired for the popup's whole life.
     */
    private ChoiceMenu primaryOptionsPopup;
    /**
     * Fan-speed menu, created on the first fan click in onClick and reused after that.
     */
    private MenuItemFactory secondaryOptionsPopup;
    /**
     * Work-mode menu, created on the first mode click in onClick and reused after that.
     */
    private OptionsBuilder tertiaryOptionsPopup;

    @Override
    protected PanelHandler2 createPanelHandler2() {
        // The handler receives this fragment as its view, so its callbacks arrive in the setters
        // and refreshers below.
        return new InternalUnitPanelHandler(this);
    }

    @Override
    public void setOperatingMode(int operatingMode) {

    }

    @Override
    public void setValueState(PanelHandler.PanelValue value) {
        // Dispatches a reported value by key. Setpoint 2 goes to the first digit group, setpoint 3
        // to the second, and the main setpoint to updatePrimaryTempLevel, which is empty here.
        // Values with any other key are ignored.
        if (value.key == R.id.command_set_temp_2) {
            updateFirstTempLevel(value.value);
        } else if (value.key == R.id.command_set_temp_3) {
            updateSecondTempLevel(value.value);
        } else if (value.key == R.id.command_set_temp) {
            updatePrimaryTempLevel(value.value);
        }
    }

    @Override
    protected void onRollbackCommand(CommandList.Command command) {
        // After the base rollback, a rejected setpoint command re-reads the value held by the
        // handler and redraws it, so the digits go back from the attempted value to the stored
        // one. Other commands get only the base handling.
        super.onRollbackCommand(command);
        switch (command.commandId) {
            case R.id.command_set_temp:
            case R.id.command_set_temp_2:
            case R.id.command_set_temp_3:
                DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "rollbackCommand command_set_temp");
                PanelHandler.PanelValue panelValue = getControllerState().getItem(command.commandId);
                setValueState(panelValue);
                break;
        }
    }

    @Override
    public void setButtonStates(boolean operatingMode, boolean high) {

    }

    @Override
    public void setPanelEnabled(boolean operatingMode, boolean high) {

    }

    @Override
    public void setFanLevel(int powerLife, int fanLevel) {
        // A zero powerLife forces the fan to stop whatever level is reported: powerLife 0 with
        // fanLevel 3 gives startRotation level 0.
        fanLevel = powerLife == 0 ? 0 : fanLevel;
        ResourceMapper.startRotation(fanLevel, fanIcon);
    }

    /**
     * The four create methods give their popup the shared menu background, and subclasses can
     * override them to supply a different popup.
     */
    protected ChoiceMenu createPrimaryPopup() {
        ChoiceMenu popup = new ChoiceMenu(getActivity());
        popup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_common_menu));
        return popup;
    }

    protected MenuItemFactory createSecondaryPopup() {
        MenuItemFactory popup = new MenuItemFactory(getActivity());
        popup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_common_menu));
        return popup;
    }

    protected OptionsBuilder createTertiaryPopup() {
        OptionsBuilder popup = new OptionsBuilder(getActivity());
        popup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_common_menu));
        return popup;
    }

    protected HeaderMenuAdapter createListPopup() {
        HeaderMenuAdapter popup = new HeaderMenuAdapter(getContext());
        popup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_common_menu));
        return popup;
    }

    @Override
    public void setTextResources(int textRes, int adjust_temp) {

    }

    @Override
    public void onClick(View v) {
        // The handler state is read once before the switch, and every branch checks readiness
        // first. checkOperationAllowed may show a dialog and return early, so nothing is sent.
        PanelHandler controllerState = getControllerState();
        switch (v.getId()) {
            case R.id.colorButton5:
            case R.id.title:
                // Opens the password-protected info list only when the controller is an
                // ItemLoader; otherwise it shows a toast saying the device lacks it.
                if (isControllerReady(true)) {
                    if (controller instanceof ItemLoader) {
                        showPasswordDialog(v);
                    } else {
                        SmartLinkApplication.current().showToast(R.string.current_device_no_coa);
                    }
                }
                break;
            case R.id.colorButton1:
            case R.id.option_1:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_state_power)) return;
                    // Toggles power by sending the inverse of the handler's current isPowerOn
                    // flag.
                    sendBoolCommand(!controllerState.isPowerOn, true);
                }
                break;
            case R.id.option_2:
            case R.id.fan_panel:
            case R.id.colorButton2:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_state_wind_speed)) return;
                    // The popup and its listener are made only once. The show(controller,
                    // deviceObject) call below runs on every tap, passing the current controller
                    // and device each time the menu opens.
                    if (secondaryOptionsPopup == null) {
                        secondaryOptionsPopup = createSecondaryPopup();
                        secondaryOptionsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextMenuAdapter.ItemViewHolder itemViewHolder = (TextMenuAdapter.ItemViewHolder) view.getTag();
                                onPopupOptionSelected(itemViewHolder.item);
                            }
                        });
                    }
                    secondaryOptionsPopup.show(controller, deviceObject);
                    showSecondaryPopup(secondaryOptionsPopup, v);
                }
                break;
            case R.id.colorButton3:
            case R.id.option_3:
            case R.id.top_panel:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_state_work_mode)) return;
                    if (tertiaryOptionsPopup == null) {
                        tertiaryOptionsPopup = createTertiaryPopup();
                        tertiaryOptionsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextMenuAdapter.ItemViewHolder itemViewHolder = (TextMenuAdapter.ItemViewHolder) view.getTag();
                                onPopupOptionSelected(itemViewHolder.item);
                            }
                        });
                    }
                    // bind refreshes the work-mode options from the current controller and device
                    // before each display.
                    tertiaryOptionsPopup.bind(controller, deviceObject);
                    showTertiaryPopup(tertiaryOptionsPopup, v);
                }
                break;
            case R.id.colorButton2_up:
            case R.id.temp_arrow_right_B:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_2)) return;
                    // Stepping is bounded by the handler: canIncrease blocks the send at the upper
                    // limit, and getNextValue supplies the next allowed value for setpoint 2.
                    if (controllerState.canIncrease(R.id.command_set_temp_2)) {
                        sendIntFloatCommand(R.id.command_set_temp_2, controllerState.getNextValue(R.id.command_set_temp_2), true);
                    }
                }
                break;
            case R.id.colorButton2_down:
            case R.id.temp_arrow_left_B:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_2)) return;
                    // The decrease path mirrors the one above, using canDecrease and
                    // getPreviousValue, so nothing is sent once setpoint 2 is at its lower limit.
                    if (controllerState.canDecrease(R.id.command_set_temp_2)) {
                        sendIntFloatCommand(R.id.command_set_temp_2, controllerState.getPreviousValue(R.id.command_set_temp_2), true);
                    }
                }
                break;
            case R.id.colorButton3_up:
            case R.id.temp_arrow_right_C:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_3)) return;
                    // Setpoint 3 follows the same guarded stepping as setpoint 2, using its own
                    // command id.
                    if (controllerState.canIncrease(R.id.command_set_temp_3)) {
                        sendIntFloatCommand(R.id.command_set_temp_3, controllerState.getNextValue(R.id.command_set_temp_3), true);
                    }
                }
                break;
            case R.id.colorButton3_down:
            case R.id.temp_arrow_left_C:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_3)) return;
                    if (controllerState.canDecrease(R.id.command_set_temp_3)) {
                        sendIntFloatCommand(R.id.command_set_temp_3, controllerState.getPreviousValue(R.id.command_set_temp_3), true);
                    }
                }
                break;
            case R.id.colorButton4_up:
            case R.id.control_primary_up_icon:
            case R.id.temp_up:
            case R.id.primary_temp_up_icon:
            case R.id.temp_arrow_right:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp)) return;
                    if (controllerState.canIncrease(R.id.command_set_temp)) {
                        // The main setpoint goes through sendFloatCommand without a command id,
                        // unlike setpoints 2 and 3, which name their id in sendIntFloatCommand.
                        sendFloatCommand(controllerState.getNextValue(R.id.command_set_temp), true);
                    }
                }
                break;
            case R.id.colorButton4_down:
            case R.id.control_primary_down_icon:
            case R.id.temp_down:
            case R.id.primary_temp_down_icon:
            case R.id.temp_arrow_left:
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp)) return;
                    if (controllerState.canDecrease(R.id.command_set_temp)) {
                        sendFloatCommand(controllerState.getPreviousValue(R.id.command_set_temp), true);
                    }
                }
                break;
            default:
                // Any view id not listed above falls through to the base fragment's click
                // handling.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void setPowerSwitch(boolean powerOn) {

    }

    /**
     * Empty hook: this class does not draw the main setpoint, so subclasses override this to show
     * it.
     */
    public void updatePrimaryTempLevel(float temp) {

    }

    public void updateFirstTempLevel(float temp) {
        // ControllerHelper.updateDigitIcons spreads the value over three image views.
        // updateSecondTempLevel does the same for the second group.
        ControllerHelper.updateDigitIcons(firstTempLevelView, secondTempLevelView, thirdTempLevelView, temp);
    }

    public void updateSecondTempLevel(float temp) {
        ControllerHelper.updateDigitIcons(fourthTempLevelView, fifthTempLevelView, sixthTempLevelView, temp);
    }

    @Override
    public void setRoomTemp(float currentTemp) {

    }

    @Override
    public void setModeIndex(int modeIndex) {

    }


    @Override
    public void setFanSpeed(int fanSpeed) {

    }

    /**
     * Menu picks are routed by command id, and items with any other id are ignored. For work mode
     * and fan speed, a pick is dropped only when both its index and its raw value equal the
     * handler's; a difference in either one sends the command. For system mode, only the index is
     * compared, against swingIndex.
     */
    protected void onPopupOptionSelected(ListItem item) {
        PanelHandler controllerState = getControllerState();
        if (item.getCommandId() == R.id.command_work_mode) {
            if (item.getCurrentValue() == controllerState.workModeIndex && item.value == controllerState.rawWorkMode) {
                DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "onPopupOptionMenuSelected workMode not change, just ignore");
            } else {
                sendStateCommand(item.value, true);
            }
        } else if (item.getCommandId() == R.id.command_wind_speed) {
            if (item.getCurrentValue() == controllerState.fanSpeedIndex && item.value == controllerState.rawFanSpeed) {
                DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "onPopupOptionMenuSelected windSpeed not change, just ignore");
            } else {
                sendModeCommand(item.value, true);
            }
        } else if (item.getCommandId() == R.id.command_system_mode) {
            if (item.getCurrentValue() == controllerState.swingIndex) {
                DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "onPopupOptionMenuSelected systemMode not change, just ignore");
            } else {
                sendIntCommand(item.value, true);
            }
        }
    }

    protected PanelHandler getControllerState() {
        return (PanelHandler) panelHandler;
    }

    // Device type 32 refuses these commands while it is powered on
    protected boolean checkOperationAllowed(int commandId) {
        // Only these five commands are subject to the protocol check; any other id returns true
        // straight away.
        if (commandId == R.id.command_set_temp || commandId == R.id.command_set_temp_2 || commandId == R.id.command_set_temp_3
                || commandId == R.id.command_state_work_mode || commandId == R.id.command_state_wind_speed
                ) {
            if (deviceObject.protocol == 32) {
                PanelHandler controllerState = getControllerState();
                if (controllerState.isPowerOn) {
                    SmartLinkApplication.current().showMessageDialog(getActivity(), getString(R.string.message_no_allow_operation));
                    return false;
                }
            }
        }
        return true;
    }


    protected void showPasswordDialog(final View v) {
        // A fresh input field is made on each call and captured by the dialog callback, which
        // reads it on confirm.
        final EditText inputServer = new EditText(getActivity());
        if (listPopup == null) {
            listPopup = createListPopup();
        }
        // The sections are reloaded from the controller on every call, and the click listener is
        // replaced each time, so the newest listener is the one in effect.
        listPopup.loadSections(controller);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeaderMenuAdapter.SectionViewHolder holder = ((HeaderMenuAdapter.SectionViewHolder) view.getTag());
                // Row clicks do something only for protocol 60, and the cast assumes the
                // controller is a WaterTempStatus in that case. Only a row whose title equals the
                // error_code string opens the error guide, and a null textSource opens nothing.
                if (deviceObject.protocol == 60) {
                    WaterTempStatus waterTempStatus = (WaterTempStatus) controller;
                    if (!TextUtils.isEmpty(holder.item.title) && holder.item.getTitle().equals(getString(R.string.error_code))) {
                        if (waterTempStatus.textSource != null) {
                            ErrorGuildDialogFragment.newInstance(waterTempStatus.textSource.getDescription(true), waterTempStatus.textSource.getDealOrTroubleshooting(true),
                                    waterTempStatus.textSource.getAppPlan(true)).show(getFragmentManager(), "AbstractACControllerFullPanelFragment_ErrorGuildDialogFragment");
                        }
                    }
                }
            }
        });
        // The list is shown only after confirm with input that, once trimmed, equals the fixed
        // code; any other input shows the wrong-password message.
        DialogHelper.showInputDialog(getActivity(), getString(R.string.message_password_dialog), null, inputServer,
                getString(android.R.string.ok), getString(android.R.string.cancel),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        String password = inputServer.getText().toString().trim();
                        if ("888888".equals(password)) {
                            showListPopup(listPopup, v);
                        } else {
                            DialogHelper.showMessage(getContext(), getString(R.string.message_password_wrong));
                        }
                    }
                });
    }

    protected void showSystemModePopup(View anchor) {
        // The mode popup opens only for protocols 9, 8 and 66, as checked by isAcModelSupported,
        // and then only if readiness and the operation check pass.
        if (isAcModelSupported()) {
            if (isControllerReady(true)) {
                if (!checkOperationAllowed(R.id.command_system)) return;
                if (primaryOptionsPopup == null) {
                    primaryOptionsPopup = createPrimaryPopup();
                    primaryOptionsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextMenuAdapter.ItemViewHolder itemViewHolder = (TextMenuAdapter.ItemViewHolder) view.getTag();
                            onPopupOptionSelected(itemViewHolder.item);
                        }
                    });
                }
                primaryOptionsPopup.show(controller, deviceObject);
                showPrimaryPopup(primaryOptionsPopup, anchor);
            }
        }
    }

    protected void showPrimaryPopup(ChoiceMenu popup, View view) {
        // UNSPECIFIED specs let the content measure its natural size before display. The popup is
        // then placed at the centre of the window's decor view with no offset, not next to the
        // tapped view.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popup.getContentView().measure(width, height);
        popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    protected void showListPopup(HeaderMenuAdapter popup, View view) {
        // Uses the same measure-then-centre steps as showPrimaryPopup.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popup.getContentView().measure(width, height);
        popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    protected void showSecondaryPopup(MenuItemFactory popup, View view) {
        // Uses the same measure-then-centre steps as showPrimaryPopup.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popup.getContentView().measure(width, height);
        popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    protected void showTertiaryPopup(OptionsBuilder popup, View view) {
        // Uses the same measure-then-centre steps as showPrimaryPopup.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popup.getContentView().measure(width, height);
        popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    protected boolean isAcModelSupported() {
        // Returns true for exactly three protocol values; for any other, showSystemModePopup does
        // nothing.
        int deviceType = deviceObject.protocol;
        return deviceType == 9
                || deviceType == 8
                || deviceType == 66;
    }

    @Override
    public void refreshValueView(PanelHandler.PanelValue value) {
        // The arrow pair is chosen by key; an unknown key leaves both null, so no view changes.
        ImageView upView = null;
        ImageView downView = null;
        if (value.key == R.id.command_set_temp) {
            DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "enableOrDisableSetTempObjectView command_set_temp");
            upView = primaryTempUpIcon;
            downView = primaryTempDownIcon;
        } else if (value.key == R.id.command_set_temp_2) {
            DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "enableOrDisableSetTempObjectView command_set_temp_2");
            upView = secondaryTempUpIcon;
            downView = secondaryTempDownIcon;
        } else if (value.key == R.id.command_set_temp_3) {
            DebugLog.debugPrint("AbstractACControllerFullPanelFragment", "enableOrDisableSetTempObjectView command_set_temp_3");
            upView = tertiaryTempUpIcon;
            downView = tertiaryTempDownIcon;
        }
        if (upView != null) {
            // The enabled state follows the value's limits. A LevelListDrawable gets level 1 when
            // a step is possible and 0 otherwise; any other drawable has its image swapped
            // instead. For example, at the maximum, canIncrease is false, so the up arrow is
            // disabled and shows level 0 or btn_tempup.
            upView.setEnabled(value.canIncrease());
            if (upView.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) upView.getDrawable()).setLevel(value.canIncrease() ? 1 : 0);
            } else {
                upView.setImageResource(value.canIncrease() ? R.drawable.btn_tempup_pressed : R.drawable.btn_tempup);
            }
        }
        if (downView != null) {
            // Down works the same way through canDecrease: at the minimum, the arrow is disabled
            // and shows level 0 or btn_tempdown.
            downView.setEnabled(value.canDecrease());
            if (downView.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) downView.getDrawable()).setLevel(value.canDecrease() ? 1 : 0);
            } else {
                downView.setImageResource(value.canDecrease() ? R.drawable.btn_tempdown_pressed : R.drawable.btn_tempdown);
            }
        }
    }

    /**
     * Empty hook, like setOperatingMode and setFanSpeed; subclasses that show the work mode
     * override it.
     */
    @Override
    public void setWorkMode(int workMode) {

    }
}
