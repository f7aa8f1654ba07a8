package heatpump;

import app.heatpump.DeviceState;

/** State of a protocol-94 unit: its model number, picking the mode choices it offers. */
public class ModelDeviceState extends DeviceState {
    public int model;
}
