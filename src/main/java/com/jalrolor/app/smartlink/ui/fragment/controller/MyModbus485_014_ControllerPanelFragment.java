/*
 * Shows a device panel fed by FaultStatus snapshots and sends commands back when rows are tapped.
 * updateFromDevice fills four needle dials and their texts. For each dial it maps the reading to a
 * level band, turns it into an angle with computeFanAngle and applies it with rotateIndicator,
 * then sets the fault, switch and mode displays. handleCommand applies single command results to
 * the same views without a full status. Taps open dialogs or popups built on first use, and popup
 * choices reach onPopupOptionSelected, which sends a command only when the choice differs from the
 * current state. The tag on actionText carries the fault detail shared between updates, the detail
 * dialog and the clear confirmation.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.util.ByteUtils;

import app.device.command2.FrameCommandBuilder;

import app.device.command.CommandList;

import app.heatpump.FaultStatus;
import app.heatpump.DeviceState;
import app.heatpump.ControllerHelper;
import app.heatpump.ResourceMapper;

import app.options.MenuItemFactory;
import app.options.OptionsBuilder;
import app.options.TextMenuAdapter;

import app.menu.ListItem;

import app.util.DebugLog;

import dialog.DialogHelper;

import event.WeatherEvent;

import app.address.WeatherCache;

import android.content.DialogInterface;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.MyBaseControllerPanelFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.DrawableTextView;

import org.json.JSONObject;

/**
 * Views are bound in initSubViews, so it must run before any update, command result or click
 * touches these fields.
 */
public class MyModbus485_014_ControllerPanelFragment extends MyBaseControllerPanelFragment {
	// 设备工作状态的icon
	public static final int textIds[] = new int[] { R.string.uart_mode_defrost, R.string.uart_mode_cooling, R.string.uart_mode_heating,
			R.string.uart_mode_honing, R.string.uart_mode_disinfect, R.string.uart_mode_a, R.string.uart_mode_rest, R.string.uart_mode_slience };
	/**
	 * Parallel to textIds, both eight entries long and indexed by mode code; applyOperatingMode
	 * only reads indices 4 to 6 here, and index 3 reuses the heating icon of index 2.
	 */
	public static final int iconIds[] = new int[] { R.drawable.ic_display_mode_defrost, R.drawable.ic_display_mode_refrigeration, R.drawable.ic_display_mode_hot,
			R.drawable.ic_display_mode_hot, R.drawable.ic_display_mode_disinfect, R.drawable.ic_display_mode_a, R.drawable.ic_display_mode_rest,
			R.drawable.ic_slience_speed };

	/**
	 * Its drawable must be a LevelListDrawable, because updateFromDevice casts it to pick the
	 * fault colour level.
	 */
	private ImageView levelIcon;
	private TextView faultText;
	private TextView subText;
	private ImageView fanDial;
	private TextView fanValueText;
	private TextView fanLevelText;
	private ImageView tempDial;
	private TextView tempValueText;
	private TextView tempLevelText;
	private ImageView currentDial, powerDial;
	private TextView currentValueText, powerValueText, powerUnitText, energyValueText, energyText;
	private TextView currentLevelText;
	private LinearLayout modeRow;
	private ImageView modeIcon;
	private TextView modeText;
	protected ImageView fanIcon;
	protected TextView fanText, actionText;
	protected View fanRow, powerRow;
	private View actionRow;
	private ImageView actionIcon;
	protected ImageView powerIcon;
	
	/**
	 * Both popups are built on the first tap of their row and reused afterwards.
	 */
	private MenuItemFactory listPopup;
	private OptionsBuilder tPopup;

	/**
	 * Each level band covers 52.5 degrees, so six bands span 315. The value is capped at maxValue
	 * but not floored at zero. Example: level 2, max 75, value 30 gives 52.5 + 30 * 52.5 / 75 =
	 * 73.5, truncated to 73. With maxValue 0 and value 0 the sum is NaN, which Java converts to
	 * int 0.
	 */
	private int computeFanAngle(int level, float maxValue, float value) {
		int angle = (int) (52.5F * (level - 1) + (value > maxValue ? maxValue : value) * 52.5 / maxValue);
		return angle;
	}

	@Override
	public void initSubViews(View rootView) {
		levelIcon = (ImageView) rootView.findViewById(R.id.fault_level_icon);
		faultText = (TextView) rootView.findViewById(R.id.fault_text);
		// Texts start empty until the first valid status arrives.
		faultText.setText("");
		subText = (TextView) rootView.findViewById(R.id.sub_text);
		subText.setText("");

		fanDial = (ImageView) rootView.findViewById(R.id.item_meter);
		fanValueText = (TextView) rootView.findViewById(R.id.item_value);
		fanLevelText = (TextView) rootView.findViewById(R.id.item_level);

		tempDial = (ImageView) rootView.findViewById(R.id.temp_meter);
		tempValueText = (TextView) rootView.findViewById(R.id.temp_value);
		tempLevelText = (TextView) rootView.findViewById(R.id.temp_level);

		currentDial = (ImageView) rootView.findViewById(R.id.current_meter);
		currentValueText = (TextView) rootView.findViewById(R.id.current_value);
		currentLevelText = (TextView) rootView.findViewById(R.id.current_level);

		powerDial = (ImageView) rootView.findViewById(R.id.power_meter);
		powerValueText = (TextView) rootView.findViewById(R.id.power_value);
		powerUnitText = (TextView) rootView.findViewById(R.id.power_unit);

		energyValueText = (TextView) rootView.findViewById(R.id.energy_value);
		energyText = (TextView) rootView.findViewById(R.id.energy_text);

		actionText = (TextView) rootView.findViewById(R.id.action_text);

		// Only the click is wired here; the actionIcon field below is bound to clear_icon, not to
		// this view.
		rootView.findViewById(R.id.action_icon).setOnClickListener(this);

		modeRow = (LinearLayout) rootView.findViewById(R.id.left_layout);
		modeIcon = (ImageView) rootView.findViewById(R.id.mode_icon);
		modeText = (TextView) rootView.findViewById(R.id.mode_text);
		modeRow.setOnClickListener(this);

		actionRow = rootView.findViewById(R.id.center_layout);
		actionRow.setOnClickListener(this);
		actionIcon = (ImageView) rootView.findViewById(R.id.clear_icon);

		fanIcon = (ImageView) rootView.findViewById(R.id.wind_speed_icon);
		fanText = (TextView) rootView.findViewById(R.id.wind_speed_text);
		fanRow = rootView.findViewById(R.id.right_layout);
		fanRow.setOnClickListener(this);
		
		powerIcon = (ImageView)rootView.findViewById(R.id.power_icon);
		powerRow = rootView.findViewById(R.id.center2_layout);
		powerRow.setOnClickListener(this);
	}

	@Override
	protected void initWeatherViews(View rootView) {
	    // The weather block is optional in the layout and stays hidden until updateWeatherView
	    // finds valid data.
	    weatherLayout = rootView.findViewById(R.id.weather_layout);
	    if (weatherLayout != null) {
	        weatherLayout.setVisibility(View.GONE);
	        areaText = (TextView) rootView.findViewById(R.id.area_text);
	        temperatureText = (TextView) rootView.findViewById(R.id.temperature_text);
	        weatherIcon = (CachedAspectRatioImageView) rootView.findViewById(R.id.weather_icon);
	    }
	}
	
	@Override
	public void updateFromDevice(DeviceState deviceState) {
		if (deviceState instanceof FaultStatus) {
			FaultStatus status = (FaultStatus) deviceState;
			// Invalid snapshots leave every view as it was.
			if (!status.stateValid) {
				return;
			}
			faultText.setText(status.getFaultText());
			LevelListDrawable drawable = (LevelListDrawable) levelIcon.getDrawable();
			// fanSpeed chooses the fault scale. Value 3 maps fault levels 1 to 3 onto drawable
			// levels 2, 4 and 6, and value 4 maps levels 1 to 4 onto 1, 2, 4 and 6. Any other
			// combination keeps the previous colour and level.
			if (status.fanSpeed == 3) {
				int faultLevel = status.getFaultLevel();
				if (faultLevel == 1) {
					faultText.setTextColor(getResources().getColor(R.color.status_normal));
					drawable.setLevel(2);
				} else if (faultLevel == 2) {
					faultText.setTextColor(getResources().getColor(R.color.status_warning));
					drawable.setLevel(4);
				} else if (faultLevel == 3) {
					faultText.setTextColor(getResources().getColor(R.color.status_error));
					drawable.setLevel(6);
				}
			} else if (status.fanSpeed == 4) {
				int faultLevel = status.getFaultLevel();
				if (faultLevel == 1) {
					faultText.setTextColor(getResources().getColor(R.color.status_normal));
					drawable.setLevel(1);
				} else if (faultLevel == 2) {
					faultText.setTextColor(getResources().getColor(R.color.status_normal));
					drawable.setLevel(2);
				} else if (faultLevel == 3) {
					faultText.setTextColor(getResources().getColor(R.color.status_warning));
					drawable.setLevel(4);
				} else if (faultLevel == 4) {
					faultText.setTextColor(getResources().getColor(R.color.status_error));
					drawable.setLevel(6);
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append(status.formatAmbientTemperature(true));
			fanValueText.setText(sb.toString());
			// The first dial's band and needle both come from modeCode, the same field that later
			// drives the mode display.
			int level = ControllerHelper.getFlowRateLevel(status.modeCode);
			fanLevelText.setText(ControllerHelper.getTimerStringId(level));
			float value;
			float maxValue;
			if (level == 1) {
				maxValue = 35F;
				value = status.modeCode;
			} else if (level == 2) {
				maxValue = 75F;
				value = status.modeCode;
			} else if (level == 3) {
				maxValue = 115F;
				value = status.modeCode;
			} else if (level == 4) {
				maxValue = 150F;
				value = status.modeCode;
			} else if (level == 5) {
				maxValue = 250f;
				value = status.modeCode;
			} else if (level == 6) {
				maxValue = 300f;
				value = status.modeCode;
			} else {
				// Levels outside 1 to 6 set the needle to angle 0 through the NaN case of
				// computeFanAngle.
				maxValue = 0;
				value = 0;
			}

			int angle = computeFanAngle(level, maxValue, value);
			rotateIndicator(fanDial, angle);

			sb.setLength(0);
			sb.append(status.formatRelativeHumidity(true));
			tempValueText.setText(sb.toString());
			level = ControllerHelper.getPressureLevel(status.maxSetTemp);
			tempLevelText.setText(ControllerHelper.getTimerStringId(level));
			// 其他档位沿用上一个表盘的数值
			if (level == 1) {
				maxValue = 0.08F;
				value = status.maxSetTemp;
			} else if (level == 2) {
				maxValue = 0.12F;
				value = status.maxSetTemp;
			} else if (level == 3) {
				maxValue = 0.2F;
				value = status.maxSetTemp;
			} else if (level == 4) {
				maxValue = 0.3F;
				value = status.maxSetTemp;
			} else if (level == 5) {
				maxValue = 0.4F;
				value = status.maxSetTemp;
			} else if (level == 6) {
				maxValue = 0.5F;
				value = status.maxSetTemp;
			}
			// When the band here is outside 1 to 6, the previous dial's max and value are reused.
			// Example: band 7 after flow band 2 with max 75 gives 315 plus up to 52.5 degrees.
			angle = computeFanAngle(level, maxValue, value);
			rotateIndicator(tempDial, angle);

			sb.setLength(0);
			sb.append(status.formatPm25(true));
			currentValueText.setText(sb.toString());
			level = ControllerHelper.getCurrentLevel(status.getCurrentValue());
			currentLevelText.setText(ControllerHelper.getTimerStringId(level));
			// 其他档位沿用上一个表盘的数值
			if (level == 1) {
				maxValue = 0.05F;
				value = status.rawValue;
			} else if (level == 2) {
				maxValue = 0.1F;
				value = status.rawValue;
			} else if (level == 3) {
				maxValue = 0.5F;
				value = status.rawValue;
			} else if (level == 4) {
				maxValue = 1F;
				value = status.rawValue;
			} else if (level == 5) {
				maxValue = 4F;
				value = status.rawValue;
			} else if (level == 6) {
				maxValue = 5F;
				value = status.rawValue;
			}
			angle = computeFanAngle(level, maxValue, value);
			rotateIndicator(currentDial, angle);

			sb.setLength(0);
			sb.append(String.valueOf(status.faultLevel));
			powerValueText.setText(sb.toString());
			powerUnitText.setText("级");
			// The power dial spreads 315 degrees over ten steps with no clamp, so faultLevel 4
			// gives 126 degrees.
			angle = (int) (315.0 * status.faultLevel * 1.0 / 10);
			rotateIndicator(powerDial, angle);

			sb.setLength(0);
			sb.append(status.formatQuaternary(true));
			energyValueText.setText(sb.toString());
			
			sb.setLength(0);
			sb.append(status.formatQuinary(true));
			energyText.setText(sb.toString());
			
			// The switch icon shows on only when flagState is exactly 1.
			ControllerHelper.updateSwitchIcon(powerIcon, status.flagState == 1 );

			// The tag is reset first so a detail string from an earlier update never survives a
			// status without content.
			actionText.setTag(null);
			actionText.setText(R.string.no_system_fault);
			if (status.hasDisplayContent()) {
				// This tag feeds the detail dialog on action_icon and gates the clear confirmation
				// on center_layout.
				actionText.setTag(status.getDisplayValue());
				actionText.setText(R.string.have_system_fault_count);
				setToggleIcon(actionIcon, true);
			} else {
				actionText.setText(DeviceState.getDefaultText());
				setToggleIcon(actionIcon, false);
			}
			applyOperatingMode(status.modeCode);
		}

	}

	/**
	 * A null view is ignored; selected shows the red indicator, otherwise green.
	 */
	private void setToggleIcon(ImageView iconView, boolean isSelected) {
		if (iconView==null) {
			return;
		}
		if (isSelected) {
			iconView.setImageResource(R.drawable.ic_red_indicator);
		} else {
			iconView.setImageResource(R.drawable.ic_green_indicator);
		}
	}

	/**
	 * Codes 4 to 6 index the mode arrays directly and force the silent fan display. Codes 1 to 3
	 * go through FaultStatus.toLevelCode for the fan row and show the auto mode. Other codes leave
	 * both rows unchanged. Example: code 5 shows iconIds[5] and textIds[5].
	 */
	private void applyOperatingMode(int modeCode) {
		if (modeCode == 4 || modeCode == 5 || modeCode == 6) {
			modeIcon.setImageDrawable(getResources().getDrawable(iconIds[modeCode]));
			modeText.setText(textIds[modeCode]);
			fanText.setText(R.string.wind_speed_slience);
			fanIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_slience_speed));
		}
		else  if (modeCode == 3 || modeCode == 2 || modeCode == 1) {
			int stringId = FaultStatus.toLevelCode(modeCode);
			ResourceMapper.setTextFromTextIds(fanText, stringId);
			ResourceMapper.setIconFromIconIds(fanIcon, stringId);
			modeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_display_mode_auto));
			modeText.setText(R.string.uart_mode_auto);
		}
	}

	/**
	 * Every call is logged, and a null view is logged as an error and skipped. The rotation is
	 * absolute in degrees, not added to the previous angle.
	 */
	protected void rotateIndicator(View indicator, float angle) {
		DebugLog.logMessage("MyModbus485_014_ControllerPanelFragment", "rotate " + angle);
		if (indicator == null) {
			DebugLog.logError("MyModbus485_014_ControllerPanelFragment", "rotate Indicator==null");
			return;
		}
		ViewCompat.setRotation(indicator, angle);
	}

	/**
	 * Applies a single command result to the views without waiting for a full status refresh.
	 */
	@Override
	public void handleCommand(CommandList.Command command, DeviceState deviceState) {
		if (command == null){
			return;
		}
		if (deviceState instanceof FaultStatus) {
			if (command.commandId == R.id.uart_modbus_485_flag_state) {
				// Bit 7 of the result byte carries the on or off state of the switch.
				byte airSwitch = ByteUtils.extractBit(command.resultCode, 7);
				ControllerHelper.updateSwitchIcon(powerIcon, airSwitch==1);
			}
			else if (command.commandId == R.id.uart_modbus_485_auto_query) {
				// This result resets the fault display the same way a status without fault content
				// does. The same command id is written by the clear confirmation in onClick.
				setToggleIcon(actionIcon, false);
				actionText.setTag(null);
				actionText.setText(R.string.no_system_fault);
			}
			else if (command.commandId == R.id.command_wind_speed) {
				// The low four bits of the result are read as a mode code, for wind speed and work
				// mode alike.
				int faultCode = ByteUtils.extractFourBits(command.resultCode, 0);
				applyOperatingMode(faultCode);
			}
			else if (command.commandId == R.id.command_work_mode) {
				int faultCode = ByteUtils.extractFourBits(command.resultCode, 0);
				applyOperatingMode(faultCode);
			}
		}
	}
	

	protected void showListPopup(final MenuItemFactory listPopup, View view) {
		// The content is measured before showing; the popup is centred in the window whatever row
		// was tapped.
		listPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		listPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	protected void showTertiaryPopup(final OptionsBuilder tPopup, View view) {
		// Same measure and centring as showListPopup, for the work mode popup.
		tPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		tPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	

	@Override
	public void onClick(View v) {
		// Clicks do nothing, not even the superclass handler, unless the controller is a
		// FaultStatus.
		if (controller instanceof FaultStatus) {
			final FaultStatus faultState = (FaultStatus) controller;
			switch (v.getId()) {
			// Opening the detail needs no readiness check and only happens when an update stored a
			// fault tag.
			case R.id.action_icon:
				Object tag = actionText.getTag();
				if (tag != null) {
					DialogHelper.show(getActivity(), tag.toString());
				}
				break;
			case R.id.center_layout:
				if (!isControllerReady(true)) {
					return;
				}
				tag = actionText.getTag();
				if (tag != null) {
					if (tag instanceof String) {
						String errorMessage = tag.toString();
						if (!TextUtils.isEmpty(errorMessage)) {
							// Confirmation only appears for a non-empty String tag. Accepting
							// writes to the auto query register with arguments 2 and 3 as an
							// urgent command, and only when deviceState can build frames.
							DialogHelper.showConfirm(getActivity(), getString(R.string.dialog_user_clear_uart_485_fault_info), new DialogHelper.DialogCallback() {
								@Override
								public void onDialogAction(DialogInterface di) {
									super.onDialogAction(di);
									if (deviceState instanceof FrameCommandBuilder) {
										CommandList.Command command = ((FrameCommandBuilder) deviceState).createWriteResult(R.id.uart_modbus_485_auto_query,
												2, 3);
										command.urgent = true;
										sendCommand(command);
									}
								}
							});
						}
					}
				}
				break;
			case R.id.left_layout://工作模式。
				if (!isControllerReady(true)) {
					return;
				}
				// Built on the first tap, then rebound to the current controller and device object
				// on every tap so it reflects the latest state.
				if (tPopup == null) {
					tPopup = createTertiaryPopup();
					tPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
							onPopupOptionSelected(holder.item);
						}
					});
				}
				tPopup.bind(controller, deviceObject);
				showTertiaryPopup(tPopup, v);
				break;
			case R.id.center2_layout:
				if (!isControllerReady(true)) {
					return;
				}
				// Toggles by flagState: 0 sends on, 1 sends off, and any other value sends
				// nothing.
				if (faultState.flagState==0) {
					sendBoolCommand(true, true);
				}
				else if (faultState.flagState==1) {
					sendBoolCommand(false, true);
				}
				break;
			case R.id.right_layout:// 工作档位。
				if (!isControllerReady(true)) {
					return;
				}
				if (listPopup == null) {
					listPopup = createListPopup();
					listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
							onPopupOptionSelected(holder.item);
						}
					});
				}
				// The list is refilled from the current controller on every tap.
				listPopup.showItems(controller);
				showListPopup(listPopup, v);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Supplies the panel layout whose view ids initSubViews looks up.
		return inflater.inflate(R.layout.my_modbus485_014_controller_panel_fragment_none, container, false);
	}


	@Override
	public void updateWeatherView(WeatherEvent weatherEvent) {
	    // Nothing happens when the layout has no weather block. The block shows only when the
	    // cache is valid and has a now section; otherwise it is hidden, and missing keys show as
	    // empty strings.
	    if (weatherLayout != null) {
            WeatherCache weatherCache = weatherEvent.session;
            if (weatherCache != null && weatherCache.isCacheValid()) {
                JSONObject nowWeather = weatherEvent.session.getSection("now");
                if (nowWeather != null) {
                    weatherLayout.setVisibility(View.VISIBLE);
                    weatherIcon.loadImage(nowWeather.optString("weather_pic", ""), null);
                    temperatureText.setText(nowWeather.optString("temperature", ""));
                    return;
                }
            }
            weatherLayout.setVisibility(View.GONE);
        }
	}

	
	/**
	 * The single-column list renders each row as a DrawableTextView with a holder in its tag.
	 * bindView stores the item in that holder so the click listener in onClick can recover it from
	 * the row view.
	 */
	protected MenuItemFactory createListPopup() {
		MenuItemFactory listPopup = new MenuItemFactory(getActivity()) {
			@Override
			protected View createView(int position, ViewGroup parent) {
				final View view = inflater.inflate(R.layout.recycle_item_menu, parent, false);
				TextMenuAdapter.ItemViewHolder holder = new TextMenuAdapter.ItemViewHolder();
				holder.label = (DrawableTextView) view;
				view.setTag(holder);
				return view;
			}

			@Override
			protected void bindView(ListItem item, View view) {
				TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
				holder.item = item;
				holder.label.setText(item.getTitle());
				holder.label.setCompoundDrawables(holder.item.getIcon(), null, null, null);
			}
		};
		listPopup.setColumnCount(1);
		return listPopup;
	}
	
	/**
	 * Builds the same row views and holder binding as createListPopup, for the work mode options.
	 */
	protected OptionsBuilder createTertiaryPopup() {
		OptionsBuilder listPopup = new OptionsBuilder(getActivity()) {
			@Override
			protected View createView(int position, ViewGroup parent) {
				final View view = inflater.inflate(R.layout.recycle_item_menu, parent, false);
				TextMenuAdapter.ItemViewHolder holder = new TextMenuAdapter.ItemViewHolder();
				holder.label = (DrawableTextView) view;
				view.setTag(holder);
				return view;
			}

			@Override
			protected void bindView(ListItem item, View view) {
				TextMenuAdapter.ItemViewHolder holder = (TextMenuAdapter.ItemViewHolder) view.getTag();
				holder.item = item;
				holder.label.setText(item.getTitle());
				holder.label.setCompoundDrawables(holder.item.getIcon(), null, null, null);
			}
		};
		listPopup.setColumnCount(1);
		return listPopup;
	}

	protected void onPopupOptionSelected(ListItem item) {
		// The unchecked cast relies on the only callers being popups opened from onClick after its
		// FaultStatus check.
		FaultStatus faultState = (FaultStatus) controller;
		if (item.getId() == R.id.command_work_mode) {
			int value = faultState.getModeCode();
			// Example: if the device already reports mode 2 and the chosen item's value is 2,
			// nothing is sent and only a log line is written.
			if (item.getValue()!=value) {
				sendStateCommand(item.value, true);
			}
			else {
				DebugLog.logMessage("MyModbus485_014_ControllerPanelFragment", "onPopupOptionMenuSelected workMode not change, just ignore");
			}
		}
		else if (item.getId() == R.id.command_wind_speed) {
			int level = faultState.getModeLevel();
			// The choice is compared by its mode against getModeLevel, but the command sends
			// item.value.
			if (item.getMode()!=level) {
				sendModeCommand(item.value, true);
			}
			else {
				DebugLog.logMessage("MyModbus485_014_ControllerPanelFragment", "onPopupOptionMenuSelected windSpeed not change, just ignore");
			}
		}
	}
	
}
