/*
 * Shows up to six action buttons, laid out in three rows of two, for a device whose learned key
 * actions were parsed by DeviceCommandCheckView. bindViews makes this view the click listener of
 * every button. updatePanel hides everything, then for protocol types 5 and 3003 fills each button
 * from the action whose slot matches its number. It then recounts the visible buttons and shows
 * each row holding at least one. A click sends the DeviceKey stored in the button's tag, and
 * onlineBadgeView is shown when some actions did not get a button.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.device.command.DeviceKey;
import app.command.StudyCodeCodec;

import android.view.View;
import android.widget.Button;

import com.jalrolor.app.smartlink.R;

public class ActionButtonsCheckView extends DeviceCommandCheckView {
	private View buttonGroupView;
	private View firstRowView;
	private View secondRowView;
	private View thirdRowView;

	private Button button1;

	private Button button2;

	private Button button3;

	private Button button4;

	private Button button5;

	private Button button6;
	/**
	 * Buttons visible after the last updatePanel. hasMoreActions reads it.
	 */
	public int visibleActionCount;

	protected ActionButtonsCheckView() {
		super(null);
	}

	/**
	 * For example, with 8 parsed actions and 5 visible buttons this returns true. Actions rejected
	 * by the filters in updatePanel also count as more.
	 */
	public boolean hasMoreActions() {
		return actions.size() > visibleActionCount;
	}

	@Override
	protected void bindViews() {
		// The base lookups run first, including the onlineBadgeView that updatePanel sets last.
		super.bindViews();
		buttonGroupView = findViewById(R.id.smart_home_device_action_button_group);
		firstRowView = findViewById(R.id.smart_home_device_action_button_row_1);
		secondRowView = findViewById(R.id.smart_home_device_action_button_row_2);
		thirdRowView = findViewById(R.id.smart_home_device_action_button_row_3);

		button1 = (Button) findViewById(R.id.smart_home_device_action_button_1);
		button2 = (Button) findViewById(R.id.smart_home_device_action_button_2);
		button3 = (Button) findViewById(R.id.smart_home_device_action_button_3);
		button4 = (Button) findViewById(R.id.smart_home_device_action_button_4);
		button5 = (Button) findViewById(R.id.smart_home_device_action_button_5);
		button6 = (Button) findViewById(R.id.smart_home_device_action_button_6);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smart_home_device_action_button_1:
		case R.id.smart_home_device_action_button_2:
		case R.id.smart_home_device_action_button_3:
		case R.id.smart_home_device_action_button_4:
		case R.id.smart_home_device_action_button_5:
		case R.id.smart_home_device_action_button_6:
			// The tag holds the DeviceKey that updatePanel assigned. A button gets a tag only when
			// it is made visible.
			sendAction((DeviceKey) v.getTag());
			break;
		default:
			// Other ids, such as the row itself or its right-hand hit area, go to the base
			// handling.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void updatePanel() {
		// Runs the gateway lookup and the base panel first, so the button state set below is
		// applied last.
		super.updatePanel();
		// Everything starts hidden, so buttons and rows from a previously shown device do not
		// linger.
		visibleActionCount = 0;
		buttonGroupView.setVisibility(View.GONE);
		firstRowView.setVisibility(View.GONE);
		secondRowView.setVisibility(View.GONE);
		thirdRowView.setVisibility(View.GONE);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		button4.setVisibility(View.GONE);
		button5.setVisibility(View.GONE);
		button6.setVisibility(View.GONE);

		int protocolType = StudyCodeCodec.getProtocolType(controllerObject);
		// Buttons are filled only for devices whose protocol type is 5 or 3003; every other device shows
		// no buttons.
		if (protocolType == 5 || protocolType == 3003) {
			for (DeviceKey action : actions) {
				// Only actions carrying exactly one value qualify. For example, an action with two
				// values gets no button.
				if (action.values.size() != 1) {
					continue;
				}
				DeviceKey.KeyValue keyValue = action.values.get(0);
				// The single value must also have type KEY_TYPE and key code KEY_CODE.
				if (keyValue.type != DeviceKey.KEY_TYPE) {
					continue;
				}
				if (keyValue.keyCode != DeviceKey.KEY_CODE) {
					continue;
				}
				// Slots outside 1 to 6 are skipped. A second action with the same slot overwrites
				// the button; the count is taken afterwards from the visible buttons.
				switch (action.slot) {
				case 1:
					button1.setVisibility(View.VISIBLE);
					button1.setTag(action);
					button1.setText(action.name);
					visibleActionCount++;
					break;
				case 2:
					button2.setVisibility(View.VISIBLE);
					button2.setTag(action);
					button2.setText(action.name);
					visibleActionCount++;
					break;
				case 3:
					button3.setVisibility(View.VISIBLE);
					button3.setTag(action);
					button3.setText(action.name);
					visibleActionCount++;
					break;
				case 4:
					button4.setVisibility(View.VISIBLE);
					button4.setTag(action);
					button4.setText(action.name);
					visibleActionCount++;
					break;
				case 5:
					button5.setVisibility(View.VISIBLE);
					button5.setTag(action);
					button5.setText(action.name);
					visibleActionCount++;
					break;
				case 6:
					button6.setVisibility(View.VISIBLE);
					button6.setTag(action);
					button6.setText(action.name);
					visibleActionCount++;
					break;
				}
			}
        }
		// Recounted from visibility because the loop adds one per assignment. For example, two
		// actions in slot 2 add 2 while only one button is showing, and the recount gives 1.
		visibleActionCount = 0;
		for (Button button : new Button[] {button1, button2, button3, button4, button5, button6}) {
			if (button.getVisibility() == View.VISIBLE) {
				visibleActionCount++;
			}
		}
		// Buttons 1 and 2 share the first row, 3 and 4 the second, and 5 and 6 the third. A row
		// stays GONE when both of its buttons are hidden.
		if (visibleActionCount > 0) {
			buttonGroupView.setVisibility(View.VISIBLE);
			if (button1.getVisibility() == View.VISIBLE || button2.getVisibility() == View.VISIBLE) {
				firstRowView.setVisibility(View.VISIBLE);
			}
			if (button3.getVisibility() == View.VISIBLE || button4.getVisibility() == View.VISIBLE) {
				secondRowView.setVisibility(View.VISIBLE);
			}
			if (button5.getVisibility() == View.VISIBLE || button6.getVisibility() == View.VISIBLE) {
				thirdRowView.setVisibility(View.VISIBLE);
			}
		}
		// Replaces the badge visibility that the base updatePanel chose from needsExtraPayload.
		onlineBadgeView.setVisibility(hasMoreActions() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayout() {
		return R.layout.smart_home_action_buttons_check_layout;
	}

}
