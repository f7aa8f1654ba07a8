/*
 * Keeps a panel view in step with a heat-pump unit in two ways. updateData copies a full device
 * state into the power, mode and fan fields and the view, and dispatchResponse applies the result
 * of a single set command. Setpoints live in PanelValue items keyed by command id and created
 * lazily. Each holds the current value, its min/max range and the step used by the increase and
 * decrease helpers. Subclasses share these fields and items, and item access is synchronized on
 * the handler.
 */
package app.ac.panel;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import app.util.DebugLog;

import java.util.HashMap;
import com.jalrolor.app.smartlink.R;

public class PanelHandler extends PanelHandler2 {
    protected PanelView view;
    /**
     * Raw work mode from the device: modelType on full updates, or the result code of a work-mode
     * command. It is -1 until either arrives.
     */
    public int rawWorkMode = -1;
    /**
     * Mode index used to pick per-mode setpoints. Subclasses read it after updateData has
     * refreshed it from getModeIndex().
     */
    public int workModeIndex = 1;
    public int fanSpeedIndex = 0;
    /**
     * Raw fan-speed code, kept even when it cannot be mapped to fanSpeedIndex.
     */
    public int rawFanSpeed = -1;
    public int swingIndex = 0;
    /**
     * Setpoint items keyed by command id. In this class, only getOrCreateItem and putItem touch
     * it, and both do so under the handler's lock.
     */
    private HashMap<Integer, PanelValue> items = new HashMap<>(10);
    private HashMap<Integer, PanelValue> cache = new HashMap<>(10);

    public PanelHandler(PanelView acPanels) {
        super(acPanels);
        this.view = acPanels;
        // The primary setpoint starts with a 16–30 range. Its value stays Float.MIN_VALUE, the
        // smallest positive float, used here as the not-yet-received marker.
        PanelValue item = getOrCreateItem(R.id.command_set_temp);
        item.min = 16.0f;
        item.max = 30.0f;
    }

    @Override
    protected void dispatchResponse(CommandList.Command cmd, DeviceState controller) {
        // This flag is recomputed for the 2131297137 command; true means the
        // power switch is on.
        boolean powerOn = true;
        // The superclass sees every command first, and the branches below act only on set
        // commands.
        super.dispatchResponse(cmd, controller);
        if (cmd.isSetCommand) {
            if (cmd.commandId == R.id.command_set_temp || cmd.commandId == R.id.command_set_temp_2 || cmd.commandId == R.id.command_set_temp_3) {
                if (cmd.commandId == R.id.command_set_temp) {
                    DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_set_temp " + String.format("%.2f", new Object[]{Float.valueOf(cmd.progress)}));
                } else if (cmd.commandId == R.id.command_set_temp_2) {
                    DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_set_temp_2 " + String.format("%.2f", new Object[]{Float.valueOf(cmd.progress)}));
                } else if (cmd.commandId == R.id.command_set_temp_3) {
                    DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_set_temp_3 " + String.format("%.2f", new Object[]{Float.valueOf(cmd.progress)}));
                }
                // All three setpoint commands share this path. The command's progress becomes the
                // item's value without clamping to its range, and the view redraws it.
                PanelValue item = getOrCreateItem(cmd.commandId);
                item.value = cmd.progress;
                this.view.setValueState(item);
                this.view.refreshValueView(item);
            } else if (cmd.commandId == R.id.command_switch) {
                DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_switch " + cmd.resultCode);
                // Power comes from the controller registered under the command's sid. For a
                // HeatPumpBase, work mode 1 means on and the result code is ignored. For any other
                // or missing controller, result code 1 means on.
                DeviceState switchDevice = ControllerManager.getInstance().getControllerByKey(String.valueOf(cmd.sid));
                if (switchDevice instanceof HeatPumpBase) {
                    if (((HeatPumpBase) switchDevice).getWorkMode() == 1) {
                        this.isPowerOn = true;
                    } else {
                        this.isPowerOn = false;
                    }
                } else if (cmd.resultCode == 1) {
                    this.isPowerOn = true;
                } else {
                    this.isPowerOn = false;
                }
                // The view is told even when the state did not change. Turning off also drops the
                // fan level to 0 while keeping the speed index.
                this.view.setPowerSwitch(this.isPowerOn);
                if (!this.isPowerOn) {
                    this.view.setFanLevel(this.fanSpeedIndex, 0);
                }
            } else if (cmd.commandId == R.id.command_switch_2) {
                DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_switch_2 " + cmd.resultCode);
                DeviceState switchDevice = ControllerManager.getInstance().getControllerByKey(String.valueOf(cmd.sid));
                if (switchDevice instanceof HeatPumpBase) {
                    if (((HeatPumpBase) switchDevice).getWorkMode() != 1) {
                        powerOn = false;
                    }
                } else if (cmd.resultCode != 1) {
                    powerOn = false;
                }
                // Unlike the first switch command, this one updates the view only when the
                // computed state differs from isPowerOn.
                if (powerOn != this.isPowerOn) {
                    DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_switch_2 updateDeviceSystemSwitchStatus " + powerOn);
                    this.isPowerOn = powerOn;
                    this.view.setPowerSwitch(this.isPowerOn);
                    if (!this.isPowerOn) {
                        this.view.setFanLevel(this.fanSpeedIndex, 0);
                    }
                }
            } else if (cmd.commandId == R.id.command_wind_speed) {
                DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_wind_speed " + Integer.toString(cmd.resultCode, 16));
                // The raw code is stored before mapping. Mapping needs the command's own
                // controller to be a HeatPumpBase, and a result of -1 leaves fanSpeedIndex and the
                // view unchanged.
                this.rawFanSpeed = cmd.resultCode;
                int fanSpeed = -1;
                if (controller instanceof HeatPumpBase) {
                    fanSpeed = ((HeatPumpBase) controller).mapFanSpeedCode(this.rawFanSpeed);
                }
                if (fanSpeed != -1) {
                    this.fanSpeedIndex = fanSpeed;
                    this.view.setFanSpeed(this.fanSpeedIndex);
                }
            } else if (cmd.commandId == R.id.command_work_mode) {
                DebugLog.debugPrint("ACPanelHandler", "receiveNewData command_work_mode " + Integer.toString(cmd.resultCode, 16));
                this.rawWorkMode = cmd.resultCode;
                this.view.setWorkMode(this.rawWorkMode);
                PanelValue value = getOrCreateItem(R.id.command_set_temp);
                DeviceState modeDevice = ControllerManager.getInstance().getControllerByKey(String.valueOf(cmd.sid));
                int index = -1;
                // The primary setpoint's value and range come from the controller found by sid,
                // using that device's mode index. For any other controller, index stays -1, and
                // neither the mode index nor the setpoint is shown.
                if (modeDevice instanceof HeatPumpBase) {
                    HeatPumpBase deviceState = (HeatPumpBase) modeDevice;
                    index = deviceState.getModeIndex();
                    value.value = deviceState.getTempFor(index, R.id.command_set_temp);
                    float[] r = deviceState.getTempRangeFor(R.id.command_set_temp);
                    value.min = r[0];
                    value.max = r[1];
                }
                if (index != -1) {
                    this.workModeIndex = index;
                    this.view.setModeIndex(index);
                    // A value still at the Float.MIN_VALUE marker is not pushed to the view.
                    if (value.value != Float.MIN_VALUE) {
                        this.view.setValueState(value);
                        this.view.refreshValueView(value);
                    }
                }
            }
        }
    }

    /**
     * Returns the item for a key, creating and registering an empty one (range 0–0, step 1) on
     * first use, so callers never get null. Every key asked for therefore ends up in the map.
     */
    protected synchronized PanelValue getOrCreateItem(int key) {
        PanelValue item;
        item = this.items.get(Integer.valueOf(key));
        if (item == null) {
            item = new PanelValue();
            putItem(key, item);
        }
        return item;
    }

    @Override
    public void updateData(DeviceState controller) {
        if (controller instanceof HeatPumpBase) {
            HeatPumpBase acController = (HeatPumpBase) controller;
            // Power is on only when the device's work mode is 1. While on, the fan level passed to
            // the view is the device's error code; while off, it is 0.
            this.isPowerOn = acController.getWorkMode() == 1;
            this.rawWorkMode = acController.modelType;
            this.workModeIndex = acController.getModeIndex();
            this.rawFanSpeed = acController.fanSetting;
            this.fanSpeedIndex = acController.getFanSpeed();
            this.view.setModeIndex(this.workModeIndex);
            this.view.setWorkMode(this.rawWorkMode);
            this.view.setFanSpeed(this.fanSpeedIndex);
            this.view.setPowerSwitch(this.isPowerOn);
            int level = 0;
            if (this.isPowerOn) {
                level = acController.getErrorCode();
            }
            this.view.setFanLevel(this.fanSpeedIndex, level);
        }
        // The superclass update always runs, including for states that are not HeatPumpBase, which
        // leave these fields untouched.
        super.updateData(controller);
    }

    public synchronized boolean canIncrease(int key) {
        return getOrCreateItem(key).canIncrease();
    }

    public synchronized float getNextValue(int key) {
        return getOrCreateItem(key).getNextValue();
    }

    public synchronized float getPreviousValue(int key) {
        return getOrCreateItem(key).getPreviousValue();
    }

    /**
     * Changes the amount getNextValue and getPreviousValue add to or subtract from the primary
     * setpoint.
     */
    public synchronized void setPrimaryStep(float step) {
        getOrCreateItem(R.id.command_set_temp).step = step;
    }

    /**
     * Replaces any item already stored under the key. An item keeps the first key it was given, so
     * registering it under a second key does not relabel it.
     */
    public synchronized void putItem(Integer key, PanelValue item) {
        if (item.key == -1) {
            item.key = key;
        }
        this.items.put(key, item);
    }

    /**
     * Reads the value without range checks; an item never set still holds Float.MIN_VALUE.
     */
    public synchronized float getTargetValue(int key) {
        return getOrCreateItem(key).value;
    }

    public synchronized PanelValue getPrimaryItem() {
        return getOrCreateItem(R.id.command_set_temp);
    }

    public synchronized PanelValue getItem(Integer key) {
        return getOrCreateItem(key);
    }

    public synchronized boolean canDecrease(int key) {
        return getOrCreateItem(key).canDecrease();
    }

    /**
     * One adjustable setpoint, whose key is its command id, or -1 before registration. Next and
     * previous values move by step and are clamped to min and max.
     */
    public class PanelValue {
        public int key = -1;
        public float max = 0.0f;
        public float min = 0.0f;
        public float step = 1.0f;
        public float value = Float.MIN_VALUE;

        public PanelValue() {
        }

        public boolean canIncrease() {
            return this.value < this.max;
        }

        public boolean canDecrease() {
            return this.value > this.min;
        }

        /**
         * Example: value 29.5, step 1 and max 30 give min(30.5, 30) = 30. At 30, canIncrease is
         * false and 30 is returned unchanged.
         */
        public float getNextValue() {
            if (canIncrease()) {
                return Math.min(this.value + this.step, this.max);
            }
            return this.value;
        }

        /**
         * Example: value 16.5, step 1 and min 16 give max(15.5, 16) = 16. At min, the value is
         * returned as is.
         */
        public float getPreviousValue() {
            if (canDecrease()) {
                return Math.max(this.value - this.step, this.min);
            }
            return this.value;
        }
    }
}
