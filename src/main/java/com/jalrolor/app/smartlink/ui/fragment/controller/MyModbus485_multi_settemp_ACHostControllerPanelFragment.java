/*
 * Shows an AC host panel with one to three setpoint rows, each with down and up arrows whose
 * clicks go to this fragment. initSubViews binds these views to fields of
 * MyACHostControllerPanelFragment and empties the settings table. It then picks the visible rows
 * from the controller's Typed.getType(): 2 shows two rows, 3 shows three, and anything else shows
 * only the first. The ambient-temperature, sensor-temperature and online-status callbacks are
 * overridden with empty bodies, so they change nothing on this panel.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.heatpump.Typed;
import app.util.DebugLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

/**
 * ACHostControllerPanelFragment
 */
public class MyModbus485_multi_settemp_ACHostControllerPanelFragment extends MyACHostControllerPanelFragment {

	private static final String TAG = "MyModbus485_multi_settemp_ACHostControllerPanelFragment";
	private TableLayout settingsTable;

	private View topPanel2;
	private View middlePanel;
	private View bottomPanel;
	protected TextView labelTextA;
	protected TextView labelTextB;
	protected TextView labelTextC;

	public MyModbus485_multi_settemp_ACHostControllerPanelFragment() {
		super();
	}

	/**
	 * Empty, and super is not called, so the base class handling of this value does not run for
	 * this panel.
	 */
	@Override
	public void setAmbientTemp(float temperature) {

	}

	@Override
	public void setSensorTemp(float temperature) {

	}

	@Override
	public void setOnlineStatus(boolean online) {
		
	}

	@Override
	public void initSubViews(View view) {
		// controller and deviceObject must already be set: controller decides how many rows show,
		// and deviceObject is dereferenced for its protocol.
		DebugLog.logMessage(TAG, "initViews()");

		settingsTable = (TableLayout) view.findViewById(R.id.settings_table);
		// Removes every child the layout placed in the table, so it starts empty.
		settingsTable.removeAllViews();

		topPanel2 = view.findViewById(R.id.button_panel_A2);
		modeIcon = (ImageView) view.findViewById(R.id.isUnitSel_icon);
		powerIcon = (ImageView) view.findViewById(R.id.power_state_icon);
		primaryTempDownIcon = (ImageView) view
				.findViewById(R.id.temp_arrow_left);
		primaryTempUpIcon = (ImageView) view.findViewById(R.id.temp_arrow_right);
		primaryTempDownIcon.setOnClickListener(this);
		primaryTempUpIcon.setOnClickListener(this);

		middlePanel = view.findViewById(R.id.button_panel_B);
		firstTempLevelView = (ImageView) view.findViewById(R.id.temp_icon_1);
		secondTempLevelView = (ImageView) view.findViewById(R.id.temp_icon_2);
		secondaryTempDownIcon = (ImageView) view
				.findViewById(R.id.temp_arrow_left_B);
		secondaryTempUpIcon = (ImageView) view
				.findViewById(R.id.temp_arrow_right_B);
		secondaryTempDownIcon.setOnClickListener(this);
		secondaryTempUpIcon.setOnClickListener(this);

		bottomPanel = view.findViewById(R.id.button_panel_C);
		fourthTempLevelView = (ImageView) view.findViewById(R.id.temp_icon_4);
		fifthTempLevelView = (ImageView) view.findViewById(R.id.temp_icon_5);
		tertiaryTempDownIcon = (ImageView) view
				.findViewById(R.id.temp_arrow_left_C);
		tertiaryTempUpIcon = (ImageView) view.findViewById(R.id.temp_arrow_right_C);
		tertiaryTempDownIcon.setOnClickListener(this);
		tertiaryTempUpIcon.setOnClickListener(this);

		// 设置类型
		topPanel2.setVisibility(View.VISIBLE);
		// The first row is shown and the other two are hidden first, so only the type check below
		// can reveal them.
		middlePanel.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);
		
		labelTextA = (TextView) view.findViewById(R.id.fist_label_text);
		labelTextB = (TextView) view.findViewById(R.id.second_label_text);
		labelTextC = (TextView) view.findViewById(R.id.third_label_text);

		// A controller that is not Typed keeps the single row; type 2 reveals the middle row, and
		// type 3 reveals the bottom row as well.
		if (controller instanceof Typed) {
			Typed typed = (Typed) controller;
			if (typed.getType() == 2) {
				middlePanel.setVisibility(View.VISIBLE);
			} else if (typed.getType() == 3) {
				middlePanel.setVisibility(View.VISIBLE);
				bottomPanel.setVisibility(View.VISIBLE);
			}
		}
		// Protocol 112 relabels the three rows; other types keep the layout's labels. This
		// assumes deviceObject is already set when views are initialised.
		if (deviceObject.protocol == 112) {
			labelTextA.setText(R.string.control_knowledge_temp_02);
			labelTextB.setText(R.string.control_knowledge_outlet_temp_01);
			labelTextC.setText(R.string.control_knowledge_outlet_temp_02);
		}
		
		// The mode tile, the timer row and the power button route clicks to this fragment; the
		// power views are stored in the inherited swingIcon and sleepPanel fields.
		topIcon = (ImageView) view.findViewById(R.id.mode_icon);
		topLabel = (TextView) view.findViewById(R.id.mode_text);

		topPanel = view.findViewById(R.id.mode_panel);
		topPanel.setOnClickListener(this);
		scheduleRow = view.findViewById(R.id.timer_button);
		scheduleRow.setOnClickListener(this);

		swingIcon = (ImageView) view.findViewById(R.id.power_icon);
		sleepPanel = view.findViewById(R.id.power_button);
		sleepPanel.setOnClickListener(this);
	}

	/**
	 * Logs, then inflates the multi-setpoint layout that initSubViews reads its ids from.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logMessage(TAG, "onCreateView() R.layout.fragment_multi_settemp_ac_host_controller_panel");
		return inflater.inflate(R.layout.fragment_multi_settemp_ac_host_controller_panel, container, false);
	}
}
