package heatpump;

import app.heatpump.DeviceState;

/** State of a protocol-17 unit: which of its variants (0, 1 or 2) it is, picking the fan choices it offers. */
public class VariantDeviceState extends DeviceState {
    public int variant;
}
