/*
 * Fills up to three setpoint items for heat pumps that may report several set temperatures,
 * choosing which ones by the device's type. It then pushes power, water temperatures, device
 * status and online state to an AcView. PanelHandler.updateData runs first, so workModeIndex,
 * which selects the per-mode setpoint, is already current. Untyped devices get only the primary
 * setpoint, read through getSetTempFor.
 */
package app.ac.panel;

import app.heatpump.DeviceState;
import app.heatpump.HeatPumpTempBase;
import app.heatpump.Typed;
import com.jalrolor.app.smartlink.R;

public class MultiTempPanelHandler extends PanelHandler {
    protected AcView acView;
    /** The unit has more than one set temperature (type 2 or 3): the host panel shows the second row. */
    public boolean multiTempEnabled;

    public MultiTempPanelHandler(AcView panelView) {
        super(panelView);
        this.acView = panelView;
    }

    @Override
    public void updateData(DeviceState state) {
        super.updateData(state);
        // Recomputed on every update. Any typed state whose type is not 1 sets it, including types
        // other than 2 and 3, and untyped states clear it.
        multiTempEnabled = state instanceof Typed && ((Typed) state).getType() != 1;
        if (state instanceof HeatPumpTempBase) {
            HeatPumpTempBase base = (HeatPumpTempBase) state;
            if (state instanceof Typed) {
                // Type 2 shows only the 2131297133 setpoint, type 3 shows 2131297132, 2131297133
                // and 2131297134, and type 1 shows only 2131297132.
                if (((Typed) state).getType() == 2) {
                    PanelValue item = getOrCreateItem(R.id.command_set_temp_2);
                    // The device supplies the limits, with index 0 as min and index 1 as max.
                    float[] limits = base.getTempLimitsFor(R.id.command_set_temp_2);
                    item.min = limits[0];
                    item.max = limits[1];
                    item.value = base.getTempFor(this.workModeIndex, R.id.command_set_temp_2);
                    this.acView.setValueState(item);
                    this.acView.refreshValueView(item);
                } else if (((Typed) state).getType() == 3) {
                    PanelValue item = getOrCreateItem(R.id.command_set_temp_2);
                    float[] limits = base.getTempLimitsFor(R.id.command_set_temp_2);
                    item.min = limits[0];
                    item.max = limits[1];
                    item.value = base.getTempFor(this.workModeIndex, R.id.command_set_temp_2);
                    this.acView.setValueState(item);
                    this.acView.refreshValueView(item);
                    PanelValue recoveryItem = getOrCreateItem(R.id.command_set_temp_3);
                    float[] recoveryLimits = base.getTempLimitsFor(R.id.command_set_temp_3);
                    recoveryItem.min = recoveryLimits[0];
                    recoveryItem.max = recoveryLimits[1];
                    recoveryItem.value = base.getTempFor(this.workModeIndex, R.id.command_set_temp_3);
                    this.acView.setValueState(recoveryItem);
                    this.acView.refreshValueView(recoveryItem);
                }
                // Type 3 passes both this block and the one above, so all three items are
                // refreshed. Types other than 1, 2 or 3 refresh no setpoint but still get the
                // status calls below.
                if (((Typed) state).getType() == 1 || ((Typed) state).getType() == 3) {
                    PanelValue item = getOrCreateItem(R.id.command_set_temp);
                    float[] limits = base.getTempLimitsFor(R.id.command_set_temp);
                    item.min = limits[0];
                    item.max = limits[1];
                    item.value = base.getTempFor(this.workModeIndex, R.id.command_set_temp);
                    this.acView.setValueState(item);
                    this.acView.refreshValueView(item);
                }
            } else {
                PanelValue item = getOrCreateItem(R.id.command_set_temp);
                float[] limits = base.getTempLimitsFor(R.id.command_set_temp);
                item.min = limits[0];
                item.max = limits[1];
                item.value = base.getSetTempFor(this.workModeIndex);
                this.acView.setValueState(item);
                this.acView.refreshValueView(item);
            }
            // Status outputs are refreshed for every HeatPumpTempBase, typed or not. Any other
            // state gets only the base update done at the start.
            this.acView.setPowerOn(base.usesElectricHeat());
            this.acView.setSensorTemp(base.getEntryWaterTemp());
            this.acView.setAmbientTemp(base.getLeaveWaterTemp());
            this.acView.updateDeviceStatus(base.usesElectricHeat(), base);
            this.acView.setOnlineStatus(base.isHeating());
        }
    }

    /**
     * Runs only PanelHandler.updateData, bypassing this class's setpoint and status work and
     * leaving multiTempEnabled unchanged.
     */
    protected void updateBaseState(DeviceState state) {
        super.updateData(state);
    }
}
