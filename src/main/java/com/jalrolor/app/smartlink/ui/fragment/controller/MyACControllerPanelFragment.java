/*
 * Binds the AC panel views: an arc dial that both shows and sets the primary temperature, two
 * optional mode buttons with labels, and three room-temperature digit icons. Each dial change goes
 * through onDialProgressChanged, which sends the dial value as a float command only for user drags
 * that pass the readiness and permission checks. In the other direction, updatePrimaryTempLevel
 * pushes controller values back into the dial's range and progress. initSubViews must run before
 * any update method, because the dial, labels and required buttons are used without null checks.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.ac.panel.InternalUnitPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler2;
import dialog.DialogHelper;
import app.heatpump.ControllerHelper;
import app.heatpump.ResourceMapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.timerevent.TimerEventListFragment;
import com.jalrolor.app.smartlink.widget.ArcProgressBar;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * AC controller panel with an arc dial. The panel views are bound in
 * {@link #initSubViews(View)}.
 */
public class MyACControllerPanelFragment extends MyAbstractACControllerPanelFragment {

    /**
     * Optional view, left null when the layout has no btn_mode1; every setter that touches it
     * checks for null first.
     */
    protected ImageView leftModeIcon;

    /**
     * Optional view bound only when btn_mode2 exists in the layout.
     */
    protected ImageView rightModeIcon;

    /**
     * Optional label bound only when btn_mode1_text exists; setTextResources uses it without a
     * null check.
     */
    protected TextView leftLabel;

    /**
     * Optional label bound only when btn_mode2_text exists.
     */
    protected TextView rightLabel;

    protected ImageView timerButton;

    protected ImageView tempUnitIcon;

    protected TextView tempUnitText;

    protected View powerButton;

    /**
     * Circular dial used to display and change the primary temperature.
     */
    protected ArcProgressBar dialProgressBar;

    /**
     * Digit icons showing the room temperature.
     */
    protected ImageView progressIconStart;

    protected ImageView progressIconMid;

    protected ImageView progressIconEnd;

    /**
     * Whether the last dial change was made by the user.
     */
    protected boolean dragging = true;

    @Override
    public void setButtonStates(boolean leftSelected, boolean rightSelected) {
        if (leftModeIcon != null) {
            leftModeIcon.setImageResource(leftSelected ? R.drawable.btn_mode1_check_select : R.drawable.btn_mode1_check_normal);
        }
        if (rightModeIcon != null) {
            rightModeIcon.setImageResource(rightSelected ? R.drawable.btn_mode2_check_select : R.drawable.btn_mode2_check_normal);
        }
    }

    /**
     * The internal unit handler moves the set temperature in steps of 1 degree, the unit of the
     * indoor unit's set-temperature field (protocol 39).
     */
    @Override
    protected PanelHandler2 createPanelHandler2() {
        PanelHandler panelHandler = new InternalUnitPanelHandler(this);
        panelHandler.setPrimaryStep(1f);
        return panelHandler;
    }

    @Override
    public void initSubViews(View contentView) {
        // The timer, power, top, fan, sleep and primary up/down views are required: if
        // findViewById returns null for any of them, the setOnClickListener that follows throws.
        timerButton = (ImageView) contentView.findViewById(R.id.timer_icon);
        timerButton.setOnClickListener(this);


        modeIcon = (ImageView) contentView.findViewById(R.id.deviceinfo_mode_icon);
        powerIcon = (ImageView) contentView.findViewById(R.id.deviceinfo_power_icon);
        lockIcon = (ImageView) contentView.findViewById(R.id.deviceinfo_lock_icon);
        progressIconStart = (ImageView) contentView.findViewById(R.id.progressIconStart);
        progressIconMid = (ImageView) contentView.findViewById(R.id.progressIconMid);
        progressIconEnd = (ImageView) contentView.findViewById(R.id.progressIconEnd);


        dialProgressBar = (ArcProgressBar) contentView.findViewById(R.id.panel_dial_progressbar);
        // Every reported change, from the user or not, first redraws the mode and power icons as
        // digits of the integer dial value, with no third icon. onDialProgressChanged then decides
        // whether a command is sent.
        dialProgressBar.setOnProgressChangeListener(new ArcProgressBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                ControllerHelper.updateDigitIcons(modeIcon, powerIcon, null, progress);
                onDialProgressChanged(progress, fromUser);
            }
        });


        primaryTempDownIcon = (ImageView) contentView.findViewById(R.id.control_primary_down_icon);
        primaryTempUpIcon = (ImageView) contentView.findViewById(R.id.control_primary_up_icon);
        primaryTempDownIcon.setOnClickListener(this);
        primaryTempUpIcon.setOnClickListener(this);

        // 两边按钮
        View leftModeIconView = contentView.findViewById(R.id.btn_mode1);
        // The mode buttons, their labels and the status icon are cast only when found, so layouts
        // without them leave the fields null.
        if (leftModeIconView != null) {
            leftModeIcon = (ImageView) leftModeIconView;
        }
        View rightModeIconView = contentView.findViewById(R.id.btn_mode2);
        if (rightModeIconView != null) {
            rightModeIcon = (ImageView) rightModeIconView;
        }
        View leftLabelView = contentView.findViewById(R.id.btn_mode1_text);
        if (leftLabelView != null) {
            leftLabel = (TextView) leftLabelView;
        }
        View rightLabelView = contentView.findViewById(R.id.btn_mode2_text);
        if (rightLabelView != null) {
            rightLabel = (TextView) rightLabelView;
        }
        View statusIconView = contentView.findViewById(R.id.status_icon);
        if (statusIconView != null) {
            statusIcon = (ImageView) statusIconView;
        }

        // 两边按钮默认不显示
        setPanelEnabled(true, true);

        tempUnitIcon = (ImageView) contentView.findViewById(R.id.temp_unit_icon);
        tempUnitText = (TextView) contentView.findViewById(R.id.temp_unit_text);

        // The local view is copied into the field before its listener is set, so onClick and the
        // field refer to the same view.
        View powerButton = contentView.findViewById(R.id.power_toggle_button);
        this.powerButton = powerButton;
        powerButton.setOnClickListener(this);

        // Clicks on the top, fan and sleep panels reach onClick, which passes every id it does not
        // handle on to the superclass.
        topIcon = (ImageView) contentView.findViewById(R.id.top_icon);
        topLabel = (TextView) contentView.findViewById(R.id.top_label);
        topPanel = contentView.findViewById(R.id.top_panel);
        topPanel.setOnClickListener(this);

        fanIcon = (ImageView) contentView.findViewById(R.id.fan_icon);
        fanLabel = (TextView) contentView.findViewById(R.id.fan_label);
        fanPanel = contentView.findViewById(R.id.fan_panel);
        fanPanel.setOnClickListener(this);

        swingIcon = (ImageView) contentView.findViewById(R.id.swing_icon);
        sleepPanel = contentView.findViewById(R.id.sleep_panel);
        sleepPanel.setOnClickListener(this);
    }

    @Override
    public void setOperatingMode(int operatingMode) {
        // A mode of -1 is skipped, so the unit icon and text keep whatever they last showed.
        if (operatingMode != -1) {
            ResourceMapper.setIconResource(tempUnitIcon, operatingMode);
            ResourceMapper.setTextFromIndex(tempUnitText, operatingMode);
        }
    }

    @Override
    public void setPanelEnabled(boolean leftPanels, boolean rightPanels) {
        // A true flag makes the views INVISIBLE, which keeps their layout space, and false makes
        // them VISIBLE. The icons follow leftPanels and the labels follow rightPanels, so the
        // (true, true) call in initSubViews hides all four.
        if (leftModeIcon != null) {
            leftModeIcon.setVisibility(leftPanels ? View.INVISIBLE : View.VISIBLE);
        }
        if (rightModeIcon != null) {
            rightModeIcon.setVisibility(leftPanels ? View.INVISIBLE : View.VISIBLE);
        }
        if (leftLabel != null) {
            leftLabel.setVisibility(rightPanels ? View.INVISIBLE : View.VISIBLE);
        }
        if (rightLabel != null) {
            rightLabel.setVisibility(rightPanels ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setTextResources(int resId1, int resId2) {
        // Both labels must exist in the layout, because neither is null-checked here.
        leftLabel.setText(resId1);
        rightLabel.setText(resId2);
    }

    @Override
    public void setRoomTemp(float temperature) {
        // The room temperature is spread over the start, middle and end digit icons.
        ControllerHelper.updateDigitIcons(progressIconStart, progressIconMid, progressIconEnd, temperature);
    }

    protected void onDialProgressChanged(int progress, boolean fromUser) {
        // The flag is recorded before the checks, so it reflects the latest change even when no
        // command is sent.
        dragging = fromUser;
        if (fromUser) {
            // A change with fromUser false only updates the icons and this flag. User drags must
            // pass the readiness check and then the permission check under the control_primary_up
            // id.
            if (!isControllerReady(true)) return;
            if (!checkOperationAllowed(R.id.control_primary_up)) {
                return;
            }
            // The integer dial position is sent as the new primary value. With the internal unit
            // handler's step of 1, one dial unit equals one degree.
            sendFloatCommand(progress, true);
        }
    }

    @Override
    public void updatePrimaryTempLevel(float value) {
        super.updatePrimaryTempLevel(value);
        final PanelHandler.PanelValue pv = getControllerState().getPrimaryItem();
        // The range comes from the handler's primary item, and each bound is cast to int, which
        // truncates toward zero. For example, min 16.0, max 30.5 and value 24.5 give a range of 16
        // to 30 with progress 24.
        dialProgressBar.setRangeAndProgress((int) (pv.min), (int) (pv.max), (int) value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The power button opens the system mode popup only when isAcModelSupported returns
            // true. Otherwise the click does nothing.
            case R.id.power_toggle_button: {
                // 开关
                if (isAcModelSupported())
                    showSystemModePopup(v);
            }
            break;
            case R.id.timer_icon: {
                // 定时计划
                if (!deviceObject.isOwner()) {
                    // 只有母号才能设置定时器
                    DialogHelper.showMessage(getActivity(), getString(R.string.room_timerevent_summary_5));
                    return;
                }
                // When checkDeviceOnline(true) returns true, the click stops here and the timer
                // page is not opened.
                if (checkDeviceOnline(true)) return;
                // The bundle copies the fragment's own arguments, then adds the extras the host
                // activity reads: the TimerEventListFragment class name, the title, a type id and
                // the device JSON.
                Bundle data = new Bundle(getArguments());
                data.putString("extra_className", TimerEventListFragment.class.getName());
                data.putString("Intents:extra_title", getString(R.string.timerevent_title));
                data.putInt("Intents:extra_type", R.id.menu_pick_email_folder);
                data.putString("Intents:extra_json_query", deviceObject.json);
                FragmentHostActivity.launch(getActivity(), data);
            }
            break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching to the container; the base class binds the sub
        // views from it.
        View root = inflater.inflate(R.layout.my_ac_controller_panel_fragment, container, false);
        return root;
    }
}
