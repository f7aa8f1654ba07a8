/*
 * Holds the readings of a protocol-112 sensor device and turns them into labelled properties for
 * display. setTempFor always throws, so set temperatures are written through applySetting, which
 * stores a command's progress in temperatureA, B or C by command id. getTempFor reads those same
 * fields back, and getTempLimitsFor gives each command its own min, max and default. loadItems
 * builds the list from the power state, mode label, running values, outputs set in dayMask and an
 * alarm summary. copyFrom copies only reading and alarm fields from another instance.
 */
package app.heatpump;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.toast.SmartLinkApplication;
import app.device.command.CommandList;
import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

/**
 * Controller for Modbus 485 Sensor(112)
 *
 */

public class ModbusSensorController extends HeatPumpTempBase implements ItemLoader, Copyable, Typed {
    public int acWaterPumpMode = 0;
    public int compressorMode = 0;
    public int fanMode = 0;
    public int outdoorTemp = 0;
    public int pfcFault = 0;
    public float returnAirTemp = Float.MIN_VALUE;
    public int runningMode = 0;
    public float setpointA = Float.MIN_VALUE;
    public float setpointB = Float.MIN_VALUE;
    public int state = 0;
    public float tempD = Float.MIN_VALUE;
    public float tempE = Float.MIN_VALUE;
    public float tempF = Float.MIN_VALUE;
    public float tempSetting = Float.MIN_VALUE;
    public int valveMode = 0;

	public float temperatureA = Float.MIN_VALUE;
	public float temperatureB = Float.MIN_VALUE;
	public float temperatureC = Float.MIN_VALUE;
	public float humidityA = Float.MIN_VALUE;
	public float humidityB = Float.MIN_VALUE;
	public float pressureA = Float.MIN_VALUE;
	public float pressureB = Float.MIN_VALUE;
	public int sampleCount = 5;
	public float offsetA = Float.MIN_VALUE;
	public float offsetB = Float.MIN_VALUE;

	public int sensorMode = 1;
	public int modeIndex = 1;

	public float frequency = Float.MIN_VALUE;
	public float current = Float.MIN_VALUE;
	public float power = Float.MIN_VALUE;
	public float energy = Float.MIN_VALUE;
	public float flowRate = Float.MIN_VALUE;
	public float pressure = Float.MIN_VALUE;
	public float waterTemp = Float.MIN_VALUE;
	public float roomTemp = Float.MIN_VALUE;
	public float dewPoint = Float.MIN_VALUE;
	public int dayMask = 0;
	public int alarmA = 0;
	public int alarmB = 0;
	public int alarmC = 0;
	public int alarmD = 0;
	public int alarmE = 0;

	/**
	 * Passes 112 straight to the parent instead of chaining to the int constructor, so both
	 * constructors end in the same parent call.
	 */
	public ModbusSensorController() {
		super(112);
	}

	public ModbusSensorController(int type) {
		super(type);

	}

	@Override
	public void setTempFor(int command, float temp) {
		// Any caller using this generic setter fails at run time; applySetting is the path that
		// stores set temperatures.
		throw new RuntimeException("Not Support setHostSetTemp()");
	}

	@Override
	public float getTempFor(int mode, int commandId) {
		// command_set_temp, _2 and _3 each read their own field. Any other id falls to
		// getSetTempFor, which here always returns Float.MIN_VALUE.
		if (commandId == R.id.command_set_temp) {
			return temperatureA;
		}
		else if (commandId == R.id.command_set_temp_2) {
			return temperatureB;
		}
		else if (commandId == R.id.command_set_temp_3) {
			return temperatureC;
		}
		return getSetTempFor(mode);
	}

	@Override
	public float getSetTempFor(int mode) {
		return Float.MIN_VALUE;
	}

	@Override
	public int mapWorkMode(int hostWorkModeCommand) {
		// Only 0 maps to 0; every other command, negatives included, maps to 1.
		switch (hostWorkModeCommand) {
		case 0:
			return 0;
		default:
			return 1;
		}
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {
		return -1;
	}

	@Override
	public int mapModeIndexFor(int hostMode) {

		// Each of the powers of two 1, 2, 4, 16 and 32 maps to its own index, and 0 maps to 8.
		// Anything else, such as the combination 3, falls to 200.
		switch (hostMode) {
		case 1:
			return 200;
		case 2:
			return 201;
		case 4:
			return 202;
		case 16:
			return 100;
		case 32:
			return 101;
		case 0:
			return 8;
		default:
			return 200;
		}
	}

	@Override
	public String getModeLabel(int mode) {
		switch (mode) {
		case 200:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_1);
		case 201:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_2);
		case 202:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_4);
		case 100:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_16);
		case 101:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_32);
		// Index 8, which host mode 0 maps to, reuses the mode-32 label.
		case 8:
			return DeviceState.getString2(R.string.heatpump_sensor_mode_32);
		}

		return super.getModeLabel(mode);
	}
	
	@Override
	public float[] getTempLimits() {

		// Each array is min, max and default. Mode index 1 gives 10..25 with default 10, indices 4
		// and 6 give 25..50 with default 25, and others give 5..30 with the shared default
		// temperature.
		switch (getModeIndex()) {
		case 1:
			return new float[] { 10,25,10};
		case 4:
		case 6:
			return new float[] { 25,50,25};
		}
		return new float[] { 5,30, ResourceMapper.defaultTemperature};
	}

	@Override
	public float[] getTempLimitsFor(int command) {
		getModeIndex();

		// The limits depend only on the command id; for example, command_set_temp_2 allows 20..60
		// with default 45, and ids outside the three fall back to 5..30.
		if (command == R.id.command_set_temp) {
			return new float[] { 35,60,55};
		}
		else if (command == R.id.command_set_temp_2) {
			return new float[] { 20,60,45};
		}
		else if (command == R.id.command_set_temp_3) {
			return new float[] { 10,20,12};
		}
		return new float[] { 5,30, ResourceMapper.defaultTemperature};
	}

	@Override
	public void applySetting(CommandList.Command cm) {
		// Any id other than _2 and _3 writes temperatureA. Progress is stored without checking the
		// limits from getTempLimitsFor.
		if (cm.commandId == R.id.command_set_temp_2) {
			temperatureB = cm.progress;
		}
		else if (cm.commandId == R.id.command_set_temp_3) {
			temperatureC = cm.progress;
		}
		else {
			temperatureA = cm.progress;
		}
	}

	@Override
	public void copyFrom(Copyable p) {
		// Other types are ignored. The temperature, humidity, pressure, offset and setpoint fields
		// are not copied, so the target keeps its own set temperatures.
		if (p instanceof ModbusSensorController) {
			ModbusSensorController controller = (ModbusSensorController) p;
			this.modeIndex = controller.modeIndex;
			this.frequency = controller.frequency;
			this.current = controller.current;
			this.power = controller.power;
			this.energy = controller.energy;
			this.fullStated = controller.fullStated;
			this.flowRate = controller.flowRate;
			this.pressure = controller.pressure;
			this.waterTemp = controller.waterTemp;
			this.roomTemp = controller.roomTemp;
			this.dewPoint = controller.dewPoint;
			this.dayMask = controller.dayMask;
			this.alarmA = controller.alarmA;
			this.alarmB = controller.alarmB;
			this.alarmC = controller.alarmC;
			this.alarmD = controller.alarmD;
			this.alarmE = controller.alarmE;
		}
	}

	@Override
	public int getType() {
		// Fixed type code shared by every instance of this class.
		return 3;
	}
	@Override
	public List<NameValuePair> loadItems(Context context) {
		// The list ends with 11 or 12 entries, because the outputs row appears only when dayMask
		// has a set bit within the names array.
		List<NameValuePair> properties = new ArrayList<NameValuePair>(10);
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_switch_status), DeviceState
				.getString2((isPowerOn() ? R.string.text_device_system_status_on : R.string.text_device_system_status_off))));
		// modeIndex goes through mapModeIndexFor before labelling, so a stored 16 shows the label
		// for index 100.
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_running_mode), getModeLabel(mapModeIndexFor(modeIndex))));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_running_frequency), ControllerHelper.formatValue(frequency, false)+"Hz"));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_running_dianliu), ControllerHelper.formatValue(current, false)+"A"));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_return_water_temp), ControllerHelper.formatValue(indoorTemp, true)));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_hot_water_temp), ControllerHelper.formatValue(energy, true)));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_water_supply_temp), ControllerHelper.formatValue(flowRate, true)));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_outdoor_exhaust_temp), ControllerHelper.formatValue(pressure, true)));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_outdoor_env_temp), ControllerHelper.formatValue(waterTemp, true)));
		properties.add(new NameValuePair(DeviceState.getString2(R.string.text_device_system_outdoor_pipe_temp), ControllerHelper.formatValue(roomTemp, true)));
		String desc = getSelectedDescription();
		if (!TextUtils.isEmpty(desc)) {
			properties.add(new NameValuePair(DeviceState.getString2(R.string.heatpump_sensor_outputs_on), desc));
		}
		// The error row is always added. It shows getDisplayValue, which is empty in this class,
		// when any alarm is above zero or the parent reports content, and the default text
		// otherwise.
		if (hasDisplayContent()) {
			properties.add(new NameValuePair(DeviceState.getString2(R.string.text_status_errorCode), getDisplayValue()));
		}
		else {
			properties.add(new NameValuePair(DeviceState.getString2(R.string.text_status_errorCode), DeviceState.getDefaultText()));
		}

		return properties;
	}
	public String getSelectedDescription() {
		StringBuilder builder = new StringBuilder();
		// Bits are read only up to the length of the names array, so higher bits of dayMask are
		// ignored.
		String[] items = SmartLinkApplication.current().getResources().getStringArray(R.array.sensor_output_names);
		final int length = items.length;
		int value = 0;
		for (int i = 0; i < length; i++) {
			// Example: dayMask 5 sets bits 0 and 2, giving items[0], a dash and the on-text, then
			// items[2], a dash and the on-text, separated by ", ".
			value = ByteUtils.extractBit( dayMask, i) ;
			if (value == 1) {
				builder.append(items[i]);
				builder.append("-");
				builder.append(DeviceState.getString2(R.string.text_device_system_status_on));
				builder.append(", ");
			}
		}
		if (builder.length() > 0) {
			// drop the trailing ", "
			builder.delete(builder.length() - 2, builder.length());
		}
		return builder.toString();
	}

	@Override
	public String getDisplayValue() {
		return "";
	}

	@Override
	public boolean hasDisplayContent() {
		// Only a positive alarm counts; zero and negative values do not.
		return alarmA > 0 || alarmB > 0 || alarmC > 0 || alarmD > 0 || alarmE > 0 || super.hasDisplayContent();
	}
}
