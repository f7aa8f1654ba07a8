package app.device.edit;

/**
 * Notified when the power, mode or fan speed changes.
 */
public interface PanelCallback {

 void onPowerChanged(boolean status);

 void onModeChanged(int mode);

 void onSpeedChanged(int speed);

}
