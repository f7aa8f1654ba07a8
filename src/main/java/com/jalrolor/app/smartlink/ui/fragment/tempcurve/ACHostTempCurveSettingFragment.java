/*
 * Lets the user edit a temperature curve for one device and send it to a gateway service. When the
 * view is created, it queries the stored curve and falls back to a built-in default when none
 * exists. It then turns the comma-separated reply into one table row per slot, bounded by the
 * device's temperature limits. Pressing save reads the switch and every row back into the same
 * comma format and posts it. On success it notifies listeners through the event bus, stores the
 * device record again and closes the activity. The seek-bar callbacks place a floating bubble
 * showing the current value above the dragged thumb.
 */
package com.jalrolor.app.smartlink.ui.fragment.tempcurve;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.DeviceControllerObject;

import app.heatpump.DeviceState;
import app.heatpump.HeatPumpTempBase;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import app.common.toast.SmartLinkApplication;


import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.List;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ACHostTempCurveSettingFragment extends QADKFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private Button saveButton;
    private TableLayout rowContainer;
    private TextView progressBubble;
    private SwitchCompat enableSwitch;
    private DeviceControllerObject device;
    private Account account;
    /**
     * Rows in display order. onClick reads them back in this order, so the n-th value after the
     * flag in the saved string comes from the n-th entry. populateRows refills the list.
     */
    private List<TimeBucketTempConfigTableRow> rows = new ArrayList<>(25);
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance().getCurrentAccount();
        // The controller object is looked up only for a positive id; with zero or a negative id,
        // device keeps its null value.
        long sid = getArguments().getLong("Intents:extra_SID");
        if (sid>0) {
            device = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_temp_curve_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        saveButton = (Button) root.findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        rowContainer = (TableLayout) root.findViewById(R.id.temp_curve_table_container);
        // Starts the table empty, so no rows show until the loaded curve has been parsed.
        rowContainer.removeAllViews();
        progressBubble = (TextView) root.findViewById(R.id.progress_bubble);
        enableSwitch = (SwitchCompat) root.findViewById(R.id.temp_curve_enable_cb);

        //load temp curve data
        loadTempCurve();
    }

    /**
     * Parses a curve string into the switch state and one row per remaining value. Row bounds come
     * from the device's HeatPumpTempBase limits: limit[0] is passed as the minimum and limit[1] as
     * the maximum.
     */
    private void populateRows(String tempCurveStr) {
        DeviceState deviceState = ControllerManager.getInstance().getControllerMap(device);
        float[] limit = null;
        if (deviceState!=null && deviceState instanceof HeatPumpTempBase) {
            limit = ((HeatPumpTempBase)deviceState).getTempLimits();
        }
        // Without limits the method returns before clearing anything, so rows and the table keep
        // what they held.
        if (limit==null) {
            return;
        }
        LayoutInflater infalter = LayoutInflater.from(getActivity());
        rows.clear();
        rowContainer.removeAllViews();
        String[] strings =  tempCurveStr.split(",");
        // Exactly 25 tokens means the first is the switch flag, followed by 24 slot values; any
        // other count is read as slot values only. For the default "1,10,...,10", the switch is
        // set on and rows 1 to 24 are each bound to 10.
        boolean showEnabledSwitch = strings.length==25;
        if (!showEnabledSwitch) {
            // 没有开关状态时默认开启
            enableSwitch.setChecked(true);
        }
        int id = 0;
        for (String string : strings) {
            // The flag is consumed once; clearing showEnabledSwitch here makes every later token a
            // slot value. Only the value 1 checks the switch.
            if (showEnabledSwitch) {
                showEnabledSwitch = false;
                int enableValue = Integer.valueOf(string);
                enableSwitch.setChecked(enableValue==1);
                continue;
            }
            TimeBucketTempConfigTableRow row = (TimeBucketTempConfigTableRow) infalter.inflate(R.layout.temp_curve_table_row, rowContainer, false);
            // Slot labels are numbered from 1. Integer.valueOf throws on a token that is not a
            // plain integer, for example one with a space after the comma.
            row.bind(++id, Integer.valueOf(string), (int)limit[0], (int)limit[1]);
            rowContainer.addView(row);
            rows.add(row);
        }
    }

    /**
     * 调用 xygj.mainframe.plan.temperature 保存温度曲线
     * @param tempSetStr 开关状态和各时段温度, 以逗号分隔
     */
    private void saveTempCurve(final String tempSetStr) {
        // The same dialog id is shown by both requests and dismissed in their onComplete
        // callbacks.
        showDialog(10008);
        try {
            JSONObject param = new JSONObject();
            param.put("uid", account.uid);
            param.put("pwd", account.pwd);
            param.put("deviceinfo_userinfo_id", device.id);
            param.put("tempstr", tempSetStr);
            // onComplete handles what the user sees and onResult stores the device record; each
            // checks isSuccess on its own.
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.mainframe.plan.temperature", param, false), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);
                        DebugLog.debugPrint("ACHostTempCurveSettingFragment", "updateTempCurve deviceChangeEvent notify model_update_device_controller_temp_curve event " + device.getDisplayName());

                        DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                        deviceChangeEvent.eventId = R.id.model_update_device_controller_temp_curve;
                        deviceChangeEvent.data = device;
                        org.greenrobot.eventbus.EventBus.getDefault().post(deviceChangeEvent);

                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    //update device_temp_curve to local database
                    if (response.isSuccess()) {
                        try {
                            // Re-serializes the device's JSON with device_image added, then stores
                            // the device through insert with the activity's content resolver. A
                            // JSON parse failure is only printed.
                            JSONObject apiDeviceData = new JSONObject(device.json);
                            apiDeviceData.put("device_image", device.deviceImage);
                            device.json = apiDeviceData.toString();
                            boolean saveLocal = device.insert(getActivity().getContentResolver(), null);
                            DebugLog.debugPrint("ACHostTempCurveSettingFragment", "updateTempCurve update local date " + saveLocal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException while building the parameters is only printed, and the request is
            // then not sent.
            e.printStackTrace();
        }
    }
    /**
     * 调用 xygj.mainframe.search.temperature 查询温度曲线, 没有数据时使用默认温度曲线
     */
    private void loadTempCurve() {
        showDialog(10008);
        try {
            JSONObject param = new JSONObject();
            param.put("uid", account.uid);
            param.put("pwd", account.pwd);
            param.put("deviceinfo_userinfo_id", device.id);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.mainframe.search.temperature", param), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissDialog(10008);
                    // On success the reply picks the rows: missing data, or an empty or missing
                    // tempstr, falls back to the default curve, while a non-empty tempstr is used
                    // as is.
                    if (response.isSuccess()) {
                        JSONObject data = response.data;
                        if (data==null) {
                            populateRows("1,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10");
                            return;
                        }
                        String currentTempCurveStr = data.optString("tempstr", "");
                        if (TextUtils.isEmpty(currentTempCurveStr)) {
                            populateRows("1,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10");
                        } else {
                            populateRows(currentTempCurveStr);
                        }
                    } else {
                        // code 为 2 时使用默认温度曲线
                        if (response.code==2) {
                            populateRows("1,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10");
                        } else {
                            DialogHelper.showMessage(getActivity(), response.message);
                        }
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    response.isSuccess();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新进度提示, 显示在SeekBar的某个拖动点上面
     */
    private void updateBubble(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int seekbar_location[] = new int[2];
        seekBar.getLocationOnScreen(seekbar_location);
        // Pixels per progress unit. With a 400 px wide bar and max 40 this is 10, so progress 25
        // puts the thumb 250 px right of the bar's left edge. The bubble is then moved left by
        // half its width to centre it there.
        float offset = seekBar.getWidth() * 1.0f / seekBar.getMax();
        lp.leftMargin = seekbar_location[0] + (int) (offset * progress) - progressBubble.getWidth() / 2;
        // Raised 1.2 bubble heights above the bar's top, still in screen coordinates.
        lp.topMargin = (int) (seekbar_location[1] - progressBubble.getHeight() * 1.2f);

        // Only the vertical margin is turned from screen into parent coordinates, by subtracting
        // the parent's top; the horizontal margin stays screen-based.
        if (progressBubble.getParent() instanceof View) {
            int id_location[] = new int[2];
            ((View) progressBubble.getParent()).getLocationOnScreen(id_location);
            lp.topMargin -= id_location[1];
        }

        progressBubble.setLayoutParams(lp);
        progressBubble.setText(String.valueOf(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // The bubble follows the thumb only while visible, which is between the start and stop of
        // a touch drag.
        if (progressBubble.getVisibility() == View.VISIBLE) {
            updateBubble(seek);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Placing the bubble before showing it means its first visible frame is already above the
        // thumb.
        updateBubble(seekBar);
        progressBubble.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // INVISIBLE keeps the bubble's layout space, and onProgressChanged stops moving it from
        // now on.
        progressBubble.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.button_save) {
            //call api to save
            StringBuilder tempStrBuilder = new StringBuilder();
            // Builds the flag, then the values. For example, switch off with rows 22 and 23 gives
            // "0,22,23". The count check leaves out a separator after the last row. With no rows
            // the result is the flag followed by a comma.
            tempStrBuilder.append(enableSwitch.isChecked() ? 1 : 0);
            tempStrBuilder.append(",");
            int count = 0;
            for (TimeBucketTempConfigTableRow row : rows) {
                tempStrBuilder.append(row.getTimeTemp());
                if (count<rows.size()-1) {
                    tempStrBuilder.append(",");
                }
                count++;
            }
            saveTempCurve(tempStrBuilder.toString());
        }
    }
}
