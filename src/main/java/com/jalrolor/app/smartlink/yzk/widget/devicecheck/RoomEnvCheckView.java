/*
 * A room card that shows the room's name and picture from a RoomObject, humidity and temperature
 * from a SensorReading state, and counts of lights and curtains that are on from a DeviceRegistry
 * state. bindViews looks up and blanks the views, and updatePanel clears them again before calling
 * the base. updateFromDevice passes each state to updateEnvViews, which writes only when the state
 * is fresh.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.device.command.BusCwpRule.ProtocolQuery;
import app.device.command.RoomObject;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.heatpump.SensorReading;
import app.util.DebugLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

public class RoomEnvCheckView extends AbstractDeviceCheckView {

    public CachedAspectRatioImageView pictureView;
    public TextView roomNameView;
    public TextView primaryTextView;
    public TextView secondaryTextView;
    public View bottomView;
    public TextView lightCountView;
    public TextView curtainCountView;
    public View detailsView;

    public RoomEnvCheckView(Context context) {
        this(context, null);
    }

    public RoomEnvCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.smart_home_room_env_check_layout;
    }

    /**
     * Null or stale state leaves the texts unchanged.
     */
    protected void updateEnvViews(DeviceState deviceState) {
        if (deviceState != null && deviceState.isFresh()) {
            String sensorValue = "";
            String maybeHumidity = "";
            // One state object can be both a SensorReading and a DeviceRegistry, so the two checks
            // run independently.
            if (deviceState instanceof SensorReading) {
                SensorReading reading = ((SensorReading) deviceState);
                maybeHumidity = reading.formatRelativeHumidity(true);
                sensorValue = reading.formatAmbientTemperature(true);
            }
            if (deviceState instanceof DeviceRegistry) {
                DeviceRegistry registry = ((DeviceRegistry) deviceState);
                if (registry.hasDevices()) {
                    int curtainOnCount = 0;
                    int lightOnCount = 0;
                    for (ProtocolQuery device : registry.getAllDevices()) {
                        // Only devices with dataCode 1 are counted, protocol type 5001 as lights
                        // and 5002 as curtains. For example, codes 1, 1, 1 with types 5001, 5001,
                        // 5002 give 2 lights and 1 curtain.
                        if (device.dataCode == 1) {
                            if (device.protocolType == 5001) {
                                lightOnCount += 1;
                            } else if (device.protocolType == 5002) {
                                curtainOnCount += 1;
                            }
                        }
                    }
                    DebugLog.debugPrint("RoomOverviewEnvCheckView", "updateRoomEnvViews lightOnCount=" + lightOnCount + ", curtainOnCount=" + curtainOnCount);
                    // setText leaves visibility alone, and this class only ever sets these two
                    // views to GONE.
                    lightCountView.setText(String.valueOf(lightOnCount));
                    curtainCountView.setText(String.valueOf(curtainOnCount));
                }
            }

            // TextUtils.isEmpty is also true for null, so a null from the formatter becomes an
            // empty text.
            if (TextUtils.isEmpty(maybeHumidity)) {
                maybeHumidity = "";
            }
            if (TextUtils.isEmpty(sensorValue)) {
                sensorValue = "";
            }
            // The primary text shows humidity and the secondary text shows temperature.
            primaryTextView.setText(maybeHumidity);
            secondaryTextView.setText(sensorValue);
        }
    }

    @Override
    public void updateFromDevice(DeviceState deviceState) {
        super.updateFromDevice(deviceState);
        updateEnvViews(deviceState);
    }

    @Override
    protected void bindViews() {
        secondaryTextView = (TextView) findViewById(R.id.message2);
        primaryTextView = (TextView) findViewById(R.id.shidu_input);
        bottomView = findViewById(R.id.layout_bottom);

        pictureView = (CachedAspectRatioImageView) findViewById(R.id.avator);
        roomNameView = (TextView) findViewById(R.id.name);
        detailsView = findViewById(R.id.details);

        secondaryTextView.setText("");
        primaryTextView.setText("");

        lightCountView = (TextView) findViewById(R.id.text_device_light_status);
        curtainCountView = (TextView) findViewById(R.id.text_device_curtain_status);
        lightCountView.setText("");
        curtainCountView.setText("");
        lightCountView.setVisibility(GONE);
        curtainCountView.setVisibility(GONE);

    }


    /**
     * The name is the floor joined directly to the room name, so floor "2F" and name "Kitchen"
     * show "2FKitchen". A missing icon falls back to a drawable.
     */
    public void setRoomObject(RoomObject roomObject) {
        if (roomNameView != null) {
            roomNameView.setText(roomObject.floor + roomObject.name);
        }
        if (pictureView != null) {
            if (TextUtils.isEmpty(roomObject.icon)) {
                pictureView.setImageResource(R.drawable.smart_home_multiple_device_list_background);
            } else {
                pictureView.loadImage(roomObject.icon);
            }
        }
    }

    @Override
    public void updatePanel() {
        // Cleared before the base runs, so a card reused for another room does not show that
        // room's values.
        secondaryTextView.setText("");
        primaryTextView.setText("");
        lightCountView.setVisibility(GONE);
        curtainCountView.setVisibility(GONE);
        lightCountView.setText("");
        curtainCountView.setText("");
        super.updatePanel();
    }
}
