package controller;

import app.device.command.DeviceControllerObject;

/** Takes over the save of a key edit panel: gets the device once the server has stored it. */
public interface KeyEditor {

    void onDeviceSaved(DeviceControllerObject device);
}
