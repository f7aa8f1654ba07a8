/*
 * Shows the control panel for a heat-pump or chiller unit and turns panel taps into setpoint
 * commands. initSubViews binds the widgets, shows or hides the heat-pump and recovery setpoint
 * panels by the device's mainframe type, and ends by calling updateFromDevice. updateFromDevice
 * rebuilds the info table of temperature, load and alarm rows from an HvacUnitStatus, chosen by
 * mainframe type and series. createPanelHandler2 builds a HeatRecoveryPanelHandler that receives
 * this fragment as its HeatRecoveryView. That handler is what the set*Temp and set*Buttons methods
 * here serve, and onClick reads it back through getController when a digit button is tapped.
 * infoTable is only assigned in initSubViews, so updateFromDevice must not run before it.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import app.heatpump.HvacUnitStatus;
import app.heatpump.ResourceMapper;

import app.ac.panel.HeatRecoveryPanelHandler;
import app.ac.panel.HeatRecoveryView;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Extends the generic host panel with a second setpoint (heat pump) and a third (recovery), each
 * shown as two digit bars with plus and minus buttons, plus a table whose rows depend on the
 * unit's configuration.
 */
public class MyClimavenetaACHostControllerPanelFragment extends MyACHostControllerPanelFragment implements HeatRecoveryView {

    /**
     * Always visible; initSubViews shows it unconditionally.
     */
    private View mainPanel;
    /**
     * Visible only for mainframe types "Heatpump" and "Heatpump+Recovery"; otherwise GONE.
     */
    private View heatpumpPanel;
    /**
     * Visible only for "Heatpump+Recovery", "Chiller+Recovery" and "Energy Raiser"; otherwise
     * GONE.
     */
    private View recoveryPanel;

    /**
     * The left and right bar images that setHotTemp fills with the heat-pump setpoint through
     * ControllerHelper.updateDigitIcons.
     */
    protected ImageView heatpumpBarLeft;
    protected ImageView heatpumpBarRight;
    /**
     * Same pair as the heatpump bars, filled by setRecoveryTemp for the recovery setpoint.
     */
    protected ImageView recoveryBarLeft;
    protected ImageView recoveryBarRight;
    /**
     * Tap targets handled in onClick under R.id.digit_down and R.id.digit_up; setHotButtons
     * enables or disables them and changes how they look.
     */
    protected ImageView heatpumpMinusButton;
    protected ImageView heatpumpPlusButton;
    /**
     * Tap targets handled in onClick under the recovery_digit ids; setRecoveryButtons controls
     * their enabled state and look.
     */
    protected ImageView recoveryMinusButton;
    protected ImageView recoveryPlusButton;
    /**
     * Emptied and refilled on every updateFromDevice call, so it holds only rows built from the
     * latest status.
     */
    private TableLayout infoTable;

    /**
     * Builds the handler with this fragment as its view and a primary step of 1.0. It has to stay
     * a HeatRecoveryPanelHandler, because getController casts to that type on every click.
     */
    @Override
    protected PanelHandler2 createPanelHandler2() {
        PanelHandler panelHandler = new HeatRecoveryPanelHandler(this);
        panelHandler.setPrimaryStep(1.0f);
        return panelHandler;
    }

    /**
     * Looks up each widget in rootView and registers this fragment as click listener for every tap
     * target that onClick handles. It then sets panel visibility from deviceObject.mainframeType.
     * The final updateFromDevice call fills the table at once, so the panel never shows empty
     * before the first status update.
     */
    @Override
    public void initSubViews(View rootView) {
        infoTable = (TableLayout) rootView.findViewById(R.id.info_table);
        // Removes any rows the layout itself declares inside the table, so only rows built by
        // updateFromDevice ever appear.
        infoTable.removeAllViews();
        mainPanel = rootView.findViewById(R.id.main_panel);
        modeIcon = (ImageView)rootView.findViewById(R.id.mode_icon);
        powerIcon = (ImageView)rootView.findViewById(R.id.power_icon);
        primaryTempDownIcon = (ImageView)rootView.findViewById(R.id.temp_down);
        primaryTempUpIcon = (ImageView)rootView.findViewById(R.id.temp_up);
        primaryTempDownIcon.setOnClickListener(this);
        primaryTempUpIcon.setOnClickListener(this);

        heatpumpPanel = rootView.findViewById(R.id.heatpump_panel);
        heatpumpBarLeft = (ImageView) rootView.findViewById(R.id.bar_left);
        heatpumpBarRight = (ImageView) rootView.findViewById(R.id.bar_right);
        heatpumpMinusButton = (ImageView) rootView.findViewById(R.id.digit_down);
        heatpumpPlusButton = (ImageView) rootView.findViewById(R.id.digit_up);
        heatpumpMinusButton.setOnClickListener(this);
        heatpumpPlusButton.setOnClickListener(this);


        recoveryPanel = rootView.findViewById(R.id.recovery_panel);
        recoveryBarLeft = (ImageView) rootView.findViewById(R.id.recovery_bar_left);
        recoveryBarRight = (ImageView) rootView.findViewById(R.id.recovery_bar_right);
        recoveryMinusButton = (ImageView) rootView.findViewById(R.id.recovery_digit_down);
        recoveryPlusButton = (ImageView) rootView.findViewById(R.id.recovery_digit_up);
        recoveryMinusButton.setOnClickListener(this);
        recoveryPlusButton.setOnClickListener(this);


        // Every optional panel is first reset to GONE, so only the checks below can make one
        // visible. A type that matches none of the strings, such as "Chiller", shows the main
        // panel alone.
        mainPanel.setVisibility(View.VISIBLE);
        heatpumpPanel.setVisibility(View.GONE);
        recoveryPanel.setVisibility(View.GONE);
        
        // Exact, case-sensitive matches, and mainframeType must be non-null. "Heatpump+Recovery"
        // passes this check and the next one, so both setpoint panels show for it.
        if (deviceObject.mainframeType.equals("Heatpump") ||
                deviceObject.mainframeType.equals("Heatpump+Recovery")) {
            heatpumpPanel.setVisibility(View.VISIBLE);
        }
        // "Energy Raiser" and "Chiller+Recovery" get the recovery panel without the heat-pump
        // panel.
        if (deviceObject.mainframeType.equals("Heatpump+Recovery") ||
                deviceObject.mainframeType.equals("Chiller+Recovery") ||
                deviceObject.mainframeType.equals("Energy Raiser")) {
            recoveryPanel.setVisibility(View.VISIBLE);
        }

        topIcon = (ImageView)rootView.findViewById(R.id.top_icon);
        topLabel = (TextView)rootView.findViewById(R.id.top_label);
        topPanel = rootView.findViewById(R.id.top_panel);
        // topPanel and scheduleRow send taps to onClick. The top_panel case gates them on
        // partCFull; scheduleRow has no case of its own and reaches the superclass through the
        // default branch.
        topPanel.setOnClickListener(this);
        scheduleRow = rootView.findViewById(R.id.schedule_row);
        scheduleRow.setOnClickListener(this);
        swingIcon = (ImageView)rootView.findViewById(R.id.swing_icon);
        sleepPanel = rootView.findViewById(R.id.sleep_panel);
        // Sleep taps go through onClick's sleep_panel case, which needs inputRegisterFull before
        // it passes them to the superclass.
        sleepPanel.setOnClickListener(this);
        // controller is passed as a DeviceState. updateFromDevice casts it to HvacUnitStatus, so
        // at this point it must be one.
        updateFromDevice(controller);
    }

    /**
     * Inflates the Climaveneta layout without attaching it (attachToRoot false), as a Fragment's
     * onCreateView must; the framework adds the returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_climaveneta_host_controller, container, false);
    }

    /**
     * The label is set from the raw mode code, while the icon and the mode hint use the code after
     * HvacUnitStatus.mapStatusCode. A controller that is a HeatPumpBase supplies its own label
     * index for the mapped mode through getModeLabelIndex. Any other controller gets the generic
     * HvacUnitStatus icon.
     */
    @Override
    public void setWorkMode(int mode) {
        HvacUnitStatus.setModeText(topLabel, mode);
        int mappedMode = HvacUnitStatus.mapStatusCode(mode);
        if (controller instanceof HeatPumpBase) {
            HeatPumpBase deviceStatus = (HeatPumpBase) controller;
            ResourceMapper.setIconOrCode(topIcon, mappedMode, deviceStatus.getModeLabelIndex(mappedMode));
        } else {
            HvacUnitStatus.setModeIcon(topIcon, mappedMode);
        }
        updateModeHint(mappedMode);
    }

    /**
     * Draws the heat-pump setpoint across the two heatpump bar images. It works the same way as
     * setRecoveryTemp, with the other pair of images.
     */
    @Override
    public void setHotTemp(float targetTemp) {
        ControllerHelper.updateDigitIcons(heatpumpBarLeft, heatpumpBarRight, null, targetTemp);
    }

    /**
     * Draws the recovery setpoint across the recovery bar images, passing null as the third
     * argument just as setHotTemp does.
     */
    @Override
    public void setRecoveryTemp(float targetTemp) {
        ControllerHelper.updateDigitIcons(recoveryBarLeft, recoveryBarRight, null, targetTemp);
    }

    /**
     * Enables or disables the heat-pump plus and minus buttons and updates their look to match.
     * The null checks let the handler call this before initSubViews has bound the buttons; in that
     * case nothing is changed.
     */
    @Override
    public void setHotButtons(boolean plusEnable, boolean minusEnable) {
        DebugLog.debugPrint("MyClimavenetaACHostControllerPanelFragment", "enableOrDisableHeatpumpSetTempView plusEnable=" + plusEnable + ", minusEnable=" + minusEnable);
        if (heatpumpPlusButton != null) {
            heatpumpPlusButton.setEnabled(plusEnable);
            // A LevelListDrawable image switches by level: 1 when enabled, 0 when disabled. The
            // same drawable object is kept, so no new image resource is loaded.
            if (heatpumpPlusButton.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) heatpumpPlusButton.getDrawable()).setLevel(plusEnable ? 1 : 0);
            } else {
                // Used when the image is not a level list. The on or off resource is chosen
                // directly: plusEnable true gives btn_plus_red_on, false gives btn_plus_red_off.
                heatpumpPlusButton.setImageResource(plusEnable ? R.drawable.btn_plus_red_on : R.drawable.btn_plus_red_off);
            }
        }

        // The minus button is handled separately, so one direction can be disabled while the other
        // stays enabled. For example, plusEnable=false and minusEnable=true disables only plus.
        if (heatpumpMinusButton != null) {
            heatpumpMinusButton.setEnabled(minusEnable);
            if (heatpumpMinusButton.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) heatpumpMinusButton.getDrawable()).setLevel(minusEnable ? 1 : 0);
            } else {
                heatpumpMinusButton.setImageResource(minusEnable ? R.drawable.btn_minus_red_on : R.drawable.btn_minus_red_off);
            }
        }
    }

    /**
     * Mirrors setHotButtons for the recovery buttons and uses the same red plus and minus
     * resources for the fallback images.
     */
    @Override
    public void setRecoveryButtons(boolean plusEnable, boolean minusEnable) {
        DebugLog.debugPrint("MyClimavenetaACHostControllerPanelFragment", "enableOrDisableRecoverySetTempView plusEnable=" + plusEnable + ", minusEnable=" + minusEnable);
        if (recoveryPlusButton != null) {
            recoveryPlusButton.setEnabled(plusEnable);
            if (recoveryPlusButton.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) recoveryPlusButton.getDrawable()).setLevel(plusEnable ? 1 : 0);
            } else {
                recoveryPlusButton.setImageResource(plusEnable ? R.drawable.btn_plus_red_on : R.drawable.btn_plus_red_off);
            }
        }

        if (recoveryMinusButton != null) {
            recoveryMinusButton.setEnabled(minusEnable);
            if (recoveryMinusButton.getDrawable() instanceof LevelListDrawable) {
                ((LevelListDrawable) recoveryMinusButton.getDrawable()).setLevel(minusEnable ? 1 : 0);
            } else {
                recoveryMinusButton.setImageResource(minusEnable ? R.drawable.btn_minus_red_on : R.drawable.btn_minus_red_off);
            }
        }
    }



    /**
     * Rebuilds the info table from scratch on each call. Rows are inflated from
     * listitem_icon_metric, each holding two label/value pairs. The mainframe type chooses the
     * block and the series ("A-W" or "W-W") chooses which temperature rows appear. Everywhere, the
     * "chilling" labels show evaporator temperatures, the "cooling" labels show condenser
     * temperatures and the "heating" labels show recovery temperatures. A type not listed leaves
     * the table empty.
     */
    @Override
    public void updateFromDevice(DeviceState deviceStatus) {
        super.updateFromDevice(deviceStatus);
        // deviceStatus must be an HvacUnitStatus, or this cast throws ClassCastException.
        HvacUnitStatus hvacUnitStatus = (HvacUnitStatus) deviceStatus;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Without this, each update would append another full set of rows under the old ones.
        infoTable.removeAllViews();
        // Shown in place of a value while its data group is not flagged as present. Temperatures
        // depend on stateValid; loads and the alarm code depend on partCFull.
        String undefined = "--";
        
        // Chiller: one evaporator row, a condenser row only for the "W-W" series, then one row
        // with chiller load and alarm code. That makes 3 rows for W-W and 2 for any other series.
        if (deviceObject.mainframeType.equals("Chiller")) {
            // 制冷比较简单
            View row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            TextView label1 = (TextView) row.findViewById(R.id.label1);
            TextView label2 = (TextView) row.findViewById(R.id.label2);
            TextView value1 = (TextView) row.findViewById(R.id.value1);
            TextView value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
            label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
            value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
            value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
            infoTable.addView(row);

            // A condenser temperature row is shown only for water-to-water units.
            if (deviceObject.mainframeSeries.equals("W-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_cooling_in);
                label2.setText(R.string.ui_hvac_panel_temp_cooling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserOutTemp) : undefined);;
                infoTable.addView(row);
            }
            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_chiller_rate);
            label2.setText(R.string.ui_hvac_panel_info_error_code);
            // Load is printed with one decimal and a percent sign: 12.34 becomes "12.3%".
            // String.format without a Locale uses the device's default, so the decimal separator
            // can be a comma.
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.chillerLoad)  : undefined);
            // The alarm code is turned into text by string concatenation and shows "--" unless
            // partCFull is set.
            value2.setText(hvacUnitStatus.partCFull ? (""+hvacUnitStatus.alarmCode) : undefined);
            infoTable.addView(row);
        } else if (deviceObject.mainframeType.equals("Chiller+Recovery")) {
            // 逻辑复杂一点
            View row;
            TextView label1;
            TextView label2;
            TextView value1;
            TextView value2;

            if (deviceObject.mainframeSeries.equals("W-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_cooling_in);
                label2.setText(R.string.ui_hvac_panel_temp_cooling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            } else {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            }
            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_chiller_rate);
            // This type shows recovery load beside chiller load; the Heatpump branch shows
            // heat-pump load here instead.
            label2.setText(R.string.ui_hvac_panel_info_recovery_rate);
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.chillerLoad)  : undefined);
            value2.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.recoveryLoad)  : undefined);
            infoTable.addView(row);

            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_error_code);
            // The alarm row uses only its left pair. Setting both right-hand views to empty text
            // keeps that column blank instead of showing the template's own text.
            label2.setText("");
            value1.setText(hvacUnitStatus.partCFull ? (""+hvacUnitStatus.alarmCode) : undefined);
            value2.setText("");
            infoTable.addView(row);
        } else if (deviceObject.mainframeType.equals("Heatpump")) {

            View row;
            TextView label1;
            TextView label2;
            TextView value1;
            TextView value2;

            if (deviceObject.mainframeSeries.equals("A-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);
            } else if (deviceObject.mainframeSeries.equals("W-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_cooling_in);
                label2.setText(R.string.ui_hvac_panel_temp_cooling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserOutTemp) : undefined);;
                infoTable.addView(row);
            }
            // chillerLoad and heatpumpLoad share one row. Both show "--" until partCFull is set.
            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_chiller_rate);
            label2.setText(R.string.ui_hvac_panel_info_heatpump_rate);
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.chillerLoad)  : undefined);
            value2.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.heatpumpLoad)  : undefined);
            infoTable.addView(row);

            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_error_code);
            label2.setText("");
            value1.setText(hvacUnitStatus.partCFull ? (""+hvacUnitStatus.alarmCode) : undefined);
            value2.setText("");
            infoTable.addView(row);
        } else if (deviceObject.mainframeType.equals("Heatpump+Recovery")) {

            View row;
            TextView label1;
            TextView label2;
            TextView value1;
            TextView value2;

            if (deviceObject.mainframeSeries.equals("A-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            } else if (deviceObject.mainframeSeries.equals("W-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_cooling_in);
                label2.setText(R.string.ui_hvac_panel_temp_cooling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            }
            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_chiller_rate);
            label2.setText(R.string.ui_hvac_panel_info_heatpump_rate);
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.chillerLoad)  : undefined);
            value2.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.heatpumpLoad)  : undefined);
            infoTable.addView(row);

            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            // The recovery load takes the left pair here, so the alarm code moves to the
            // right-hand column instead of its own row.
            label1.setText(R.string.ui_hvac_panel_info_recovery_rate);
            label2.setText(R.string.ui_hvac_panel_info_error_code);
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.recoveryLoad)  : undefined);
            value2.setText(hvacUnitStatus.partCFull ? (""+hvacUnitStatus.alarmCode) : undefined);
            infoTable.addView(row);
        } else if (deviceObject.mainframeType.equals("Energy Raiser")) {
            View row;
            TextView label1;
            TextView label2;
            TextView value1;
            TextView value2;

            if (deviceObject.mainframeSeries.equals("A-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            } else if (deviceObject.mainframeSeries.equals("W-W")) {
                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_chilling_in);
                label2.setText(R.string.ui_hvac_panel_temp_chilling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.evaporatorOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_cooling_in);
                label2.setText(R.string.ui_hvac_panel_temp_cooling_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.condenserOutTemp) : undefined);;
                infoTable.addView(row);

                row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
                label1 = (TextView) row.findViewById(R.id.label1);
                label2 = (TextView) row.findViewById(R.id.label2);
                value1 = (TextView) row.findViewById(R.id.value1);
                value2 = (TextView) row.findViewById(R.id.value2);
                label1.setText(R.string.ui_hvac_panel_temp_heating_in);
                label2.setText(R.string.ui_hvac_panel_temp_heating_out);
                value1.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryInTemp) : undefined);;
                value2.setText(hvacUnitStatus.stateValid ? DeviceState.formatTemperature(hvacUnitStatus.recoveryOutTemp) : undefined);;
                infoTable.addView(row);
            }
            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_chiller_rate);
            label2.setText(R.string.ui_hvac_panel_info_heatpump_rate);
            value1.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.chillerLoad)  : undefined);
            value2.setText(hvacUnitStatus.partCFull ? String.format("%.1f%%", hvacUnitStatus.heatpumpLoad)  : undefined);
            infoTable.addView(row);

            row = inflater.inflate(R.layout.listitem_icon_metric, infoTable, false);
            label1 = (TextView) row.findViewById(R.id.label1);
            label2 = (TextView) row.findViewById(R.id.label2);
            value1 = (TextView) row.findViewById(R.id.value1);
            value2 = (TextView) row.findViewById(R.id.value2);
            label1.setText(R.string.ui_hvac_panel_info_error_code);
            label2.setText("");
            value1.setText(hvacUnitStatus.partCFull ? (""+hvacUnitStatus.alarmCode) : undefined);
            value2.setText("");
            infoTable.addView(row);
        }
    }

    /**
     * Fan level has no widget on this panel, so the call is accepted and ignored.
     */
    @Override
    public void setFanLevel(int fanLevel, int level) {

    }

    /**
     * Taps are still checked against device state in onClick, which shows the offline toast when
     * the needed status flag is not set.
     */
    @Override
    public void setOnlineStatus(boolean online) {
        // 目前此方法空着，没有单独处理
    }

    /**
     * Ambient temperature is not shown on this panel; the override leaves the view unchanged.
     */
    @Override
    public void setAmbientTemp(float ambientTemp) {
    }

    public void setIndoorTemp(float indoorTemp) {
    }


    @Override
    public void onClick(View v) {
        // The handler is read once per click. The digit cases below rely on it being a
        // HeatRecoveryPanelHandler, as createPanelHandler2 makes it.
        final HeatRecoveryPanelHandler panelHandler = getController();
        // Sleep and swing taps, and top panel and top icon taps, are each checked against an
        // HvacUnitStatus data flag before the superclass runs. The four digit buttons send
        // setpoint commands directly. Every other id falls to the superclass.
        switch (v.getId()) {
            case R.id.sleep_panel:
            case R.id.swing_icon: {
                // When controller is not an HvacUnitStatus, the check is skipped and the tap goes
                // straight to the superclass.
                if (controller instanceof HvacUnitStatus && !((HvacUnitStatus)controller).inputRegisterFull) {
                    showOfflineToast();
                    // Breaks after the toast so the superclass never acts on a sleep or swing tap
                    // while inputRegisterFull is false.
                    break;
                }
                super.onClick(v);
                break;
            }
            case R.id.top_panel:
            case R.id.top_icon: {
                // The top controls need partCFull instead, the same flag that decides whether the
                // table shows loads and the alarm code.
                if (controller instanceof HvacUnitStatus && !((HvacUnitStatus)controller).partCFull) {
                    showOfflineToast();
                    break;
                }
                super.onClick(v);
                break;
            }
            case R.id.digit_down:{
                // Each digit case checks in a fixed order: controller readiness, then permission
                // for the matching command id, then the handler's can* bound. A command is sent
                // only if all three pass.
                if (isControllerReady(true)) {
                    // A refused operation ends the case at once, before the handler is asked for a
                    // value.
                    if (!checkOperationAllowed(R.id.command_set_temp_2)) {
                        break;
                    }
                    if (panelHandler.canDecreaseHot()) {
                        // Sends the handler's next lower heat-pump setpoint under
                        // command_set_temp_2. The heat-pump setpoint always uses this id, and the
                        // recovery setpoint always uses command_set_temp_3.
                        sendIntFloatCommand(R.id.command_set_temp_2, panelHandler.getPreviousHot(), true);
                    }
                }
                break;
            }
            case R.id.digit_up:{
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_2)) {
                        break;
                    }
                    if (panelHandler.canIncreaseHot()) {
                        // Same as digit_down, but upward: canIncreaseHot guards the call, and
                        // getNextHot gives the value to send.
                        sendIntFloatCommand(R.id.command_set_temp_2, panelHandler.getNextHot(), true);
                    }
                }
                break;
            }

            case R.id.recovery_digit_down:{
                if (isControllerReady(true)) {
                    // Recovery changes are checked against command_set_temp_3, so their permission
                    // can differ from the heat-pump setpoint's.
                    if (!checkOperationAllowed(R.id.command_set_temp_3)) {
                        break;
                    }
                    if (panelHandler.canDecreaseRecovery()) {
                        // Sends the handler's previous recovery value, and only when
                        // canDecreaseRecovery allows it.
                        sendIntFloatCommand(R.id.command_set_temp_3, panelHandler.getPreviousRecovery(), true);
                    }
                }
                break;
            }
            case R.id.recovery_digit_up:{
                if (isControllerReady(true)) {
                    if (!checkOperationAllowed(R.id.command_set_temp_3)) {
                        break;
                    }
                    if (panelHandler.canIncreaseRecovery()) {
                        // Sends the next recovery setpoint when canIncreaseRecovery allows it.
                        // Nothing is sent at the upper bound.
                        sendIntFloatCommand(R.id.command_set_temp_3, panelHandler.getNextRecovery(), true);
                    }
                }
                break;
            }


            // Handles the remaining ids, including mode, power, temp_down, temp_up and
            // schedule_row, which initSubViews also registers.
            default: {
                super.onClick(v);
            }
        }
    }

    /**
     * Returns the panel handler held as controller state, cast to HeatRecoveryPanelHandler. It is
     * separate from the controller field used for device status, and the cast throws
     * ClassCastException if that state is of another type.
     */
    protected HeatRecoveryPanelHandler getController() {
        return (HeatRecoveryPanelHandler)getControllerState();
    }
}
