/*
 * Display outputs for temperature readings, power, online state and device status, which
 * MultiTempPanelHandler fills from heat-pump state.
 */
package app.ac.panel;

import app.heatpump.DeviceState;

public interface AcView extends PanelView {
    void setAmbientTemp(float temperature);

    void setOnlineStatus(boolean online);

    void setPowerOn(boolean on);

    void setSensorTemp(float temperature);

    void updateDeviceStatus(boolean on, DeviceState deviceState);
}
