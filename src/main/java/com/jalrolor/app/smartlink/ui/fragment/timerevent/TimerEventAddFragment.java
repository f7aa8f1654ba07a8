/*
 * Lets the user create or edit one timer event group for a device and sends it to the gateway.
 * onCreate loads the group from the JSON argument, picks a start time (the group's own start, or
 * five minutes from now) and finds the device controller. onViewCreated wires the rows and calls
 * bindData, which fills mode, subMode and valueText from the group's events. Taps on the mode and
 * level rows cycle those fields according to the group's protocol, and the time row edits the hour
 * and minute. submit validates the input and builds protocol-specific command rows in a TaskRunner
 * task; on success it posts a DeviceChangeEvent and closes the host activity.
 */
package com.jalrolor.app.smartlink.ui.fragment.timerevent;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import account.Account;
import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import org.greenrobot.eventbus.EventBus;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.alnorix.core.view.CheckedTextView;

import app.device.command2.BaseFrameBuilder;
import app.device.command2.ClimateCommands;
import app.device.command2.ExtendedClimateCommands;
import app.device.command2.ProtocolCommandBuilder;

import app.command.ControllerManager;

import app.device.command.DeviceControllerObject;
import app.device.command.TimerEventGroup;

import dialog.TimeDialog;

import event.DeviceChangeEvent;

import app.command.GatewayRequestHelper;

import app.heatpump.ResourceMapper;
import app.heatpump.TemperatureRegister;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogHelper;

import app.util.ApiResponse;
import app.util.BeepVibrator;
import app.util.ByteUtils;
import app.util.TaskRunner;

/**
 * Keeps the edited TimerEventGroup and three chosen settings (mode, subMode, valueText) in fields;
 * the click handlers change the settings and submit turns them into command rows.
 */
public class TimerEventAddFragment extends QADKFragment implements View.OnClickListener {
    protected SwitchCompat enableSwitch;
    protected LinearLayout modeRow;
    protected TextView modeText;
    protected ImageView modeIcon;
    protected LinearLayout levelRow;
    protected ImageView levelIcon;
    protected TextView levelText;
    protected LinearLayout timeRow;
    protected TextView timeText;
    protected LinearLayout extraRow;
    protected TextView extraText;
    protected EditText valueEdit;

    protected LinearLayout dayContainer;
    protected CheckedTextView dayBox1;
    protected CheckedTextView dayBox2;
    protected CheckedTextView dayBox3;
    protected CheckedTextView dayBox4;
    protected CheckedTextView dayBox5;
    protected CheckedTextView dayBox6;
    protected CheckedTextView dayBox7;
    protected Bundle arguments;
    protected List<TimerEventGroup> groups = new ArrayList<>(5);

    /**
     * Shared by bindData and the time picker, so timeText always shows date and time, for example
     * "2024-01-01 08:30" in this pattern.
     */
    protected static DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Start time being edited: set in onCreate, changed by showTimePicker, checked and stored by
     * submit.
     */
    protected Calendar calendar;

    /**
     * Replaced in onCreate. submit writes enabled, repeat, repeatDays and timeStart into it before
     * sending.
     */
    protected TimerEventGroup group = null;
    /**
     * Static and reassigned in each onCreate; the row builders read its modbusAddress and
     * doInBackground reads its display name.
     */
    public static DeviceControllerObject controller;
    /**
     * Screen mode code. modeRow cycles it, and the row builders map it to a device value.
     */
    protected int mode = 1;
    /**
     * Level from 0 to 3, cycled by levelRow and mapped to a wind speed in the row builders.
     */
    protected int subMode = 0;
    /**
     * Set-point text. bindData may overwrite it from the group, and submit replaces it with the
     * trimmed EditText content.
     */
    protected String valueText = String.valueOf(ResourceMapper.defaultTemperature);

    /**
     * Its uid and pwd are sent with every add request.
     */
    protected Account account = null;

    public TimerEventAddFragment() {

    }

    /**
     * The group's JSON travels under extra_json_query, and FragmentHostActivity uses
     * extra_className to create this fragment. The caller's bundle is merged last, so its keys
     * override the title and JSON set here.
     */
    public static void start(Context context, TimerEventGroup group, Bundle bundle) {
        Bundle arguments = new Bundle();
        arguments.putString("Intents:extra_title", context.getString(R.string.title_timer_event_add));
        arguments.putString("extra_className", TimerEventAddFragment.class.getName());
        if (group != null) {
            arguments.putString("Intents:extra_json_query", group.json);
        }
        if (bundle != null) {
            arguments.putAll(bundle);
        }
        FragmentHostActivity.start(context, arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountManager.getInstance().getCurrentAccount();
        calendar = Calendar.getInstance();
        // Default start is now plus five minutes. It is kept only when the group has no stored
        // start.
        calendar.add(Calendar.MINUTE, 5);
        arguments = getArguments();
        groups.clear();
        // Reads the JSON that start put into the arguments.
        String jsonString = arguments.getString("Intents:extra_json_query");
        group = new TimerEventGroup();
        // With no JSON the group keeps its default field values.
        if (!TextUtils.isEmpty(jsonString)) {
            group.loadFromJson(jsonString);
        }

        // A timeStart of -1 means no stored start, so the now-plus-five-minutes default stays.
        if (group.timeStart != -1) {
            calendar.setTimeInMillis(group.timeStart);
        }
        // Long.parseLong throws NumberFormatException unless deviceinfoUserinfoId is numeric text.
        controller = ControllerManager.getInstance().findSmartDeviceControllerObject(Long.parseLong(group.deviceinfoUserinfoId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer_event_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableSwitch = (SwitchCompat) view.findViewById(R.id.enableSwitch);
        modeRow = (LinearLayout) view.findViewById(R.id.modeRow);

        modeIcon = (ImageView) view.findViewById(R.id.modeIcon);
        modeText = (TextView) view.findViewById(R.id.modeText);
        levelRow = (LinearLayout) view.findViewById(R.id.levelRow);
        levelIcon = (ImageView) view.findViewById(R.id.levelIcon);
        levelText = (TextView) view.findViewById(R.id.levelText);
        timeRow = (LinearLayout) view.findViewById(R.id.timeRow);
        timeText = (TextView) view.findViewById(R.id.timeText);
        extraRow = (LinearLayout) view.findViewById(R.id.extraRow);
        extraText = (TextView) view.findViewById(R.id.extraText);
        // The submit button and all four rows share onClick, which dispatches on the view id.
        view.findViewById(R.id.submitButton).setOnClickListener(this);
        modeRow.setOnClickListener(this);
        levelRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        extraRow.setOnClickListener(this);

        valueEdit = (EditText) view.findViewById(R.id.valueEdit);
        dayContainer = (LinearLayout) view.findViewById(R.id.dayContainer);
        // submit does not read these fields. It walks dayContainer's children and uses their tags,
        // so the tags must hold the day digits.
        dayBox1 = (CheckedTextView) view.findViewById(R.id.dayBox1);
        dayBox2 = (CheckedTextView) view.findViewById(R.id.dayBox2);
        dayBox3 = (CheckedTextView) view.findViewById(R.id.dayBox3);
        dayBox4 = (CheckedTextView) view.findViewById(R.id.dayBox4);
        dayBox5 = (CheckedTextView) view.findViewById(R.id.dayBox5);
        dayBox6 = (CheckedTextView) view.findViewById(R.id.dayBox6);
        dayBox7 = (CheckedTextView) view.findViewById(R.id.dayBox7);

        // Runs last, because bindData writes into the views looked up above.
        bindData();
    }

    private void bindData() {
        enableSwitch.setChecked(group.enabled);
        timeText.setText(timeFormat.format(calendar.getTime()));

        // Later events overwrite values set by earlier ones.
        for (TimerEventGroup.TimerEvent timerEvent : group.events) {
            try {
                // A type 6 event holds a JSON object whose keys "1", "2" and "3" carry mode,
                // subMode and value, the layout the row builders write.
                if (timerEvent.type == 6) {
                    JSONObject dayNightJson = new JSONObject(timerEvent.value);
                    mode = dayNightJson.getInt(String.valueOf(1));
                    subMode = dayNightJson.getInt(String.valueOf(2));
                    valueText = dayNightJson.getString(String.valueOf(3));
                } else if (timerEvent.type == 1) {
                    mode = Integer.valueOf(timerEvent.value);
                } else if (timerEvent.type == 2) {
                    subMode = Integer.valueOf(timerEvent.value);
                } else if (timerEvent.type == 3) {
                    // For protocol 9 the stored value is in tenths, so "265" becomes "26.5".
                    valueText = group.protocol == 9
                            ? String.valueOf(Float.valueOf(timerEvent.value) / 10) : timerEvent.value;
                }
            } catch (Exception e) {
                // A malformed event is skipped. Any field it had not yet set keeps its default or
                // its value from an earlier event.
                e.printStackTrace();
            }
        }

        updateLevelView();
        updateModeView();
        valueEdit.setText(valueText);

        // Checks each box when its digit appears in repeatDays: "1,3,5" checks boxes 1, 3 and 5.
        boolean day1 = group.repeatDays.contains("1");
        boolean day2 = group.repeatDays.contains("2");
        boolean day3 = group.repeatDays.contains("3");
        boolean day4 = group.repeatDays.contains("4");
        boolean day5 = group.repeatDays.contains("5");
        boolean day6 = group.repeatDays.contains("6");
        boolean day7 = group.repeatDays.contains("7");

        dayBox1.setChecked(day1);
        dayBox2.setChecked(day2);
        dayBox3.setChecked(day3);
        dayBox4.setChecked(day4);
        dayBox5.setChecked(day5);
        dayBox6.setChecked(day6);
        dayBox7.setChecked(day7);
    }

    protected void updateModeView() {
        ResourceMapper.setIconForCode(modeIcon, mode);
        ResourceMapper.setTextForCode(modeText, mode);
    }

    protected void updateLevelView() {
        ResourceMapper.setIconFromIconIds(levelIcon, subMode);
        ResourceMapper.setTextFromTextIds(levelText, subMode);
    }

    /**
     * The one place submit's background task sends a request; it delegates to
     * GatewayRequestHelper.requestSync.
     */
    protected ApiResponse requestSync(boolean flag, JSONObject queryData) {
        return GatewayRequestHelper.requestSync(flag, queryData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                submit();
                break;
            case R.id.levelRow:
                vibrateFeedback(300L);
                // Only protocols 1, 2, 8 and 9 cycle the level, in the order 0, 1, 2, 3, 0. Any
                // other subMode value stays unchanged.
                if ((group.protocol == 1)
                        || (group.protocol == 2)
                        || (group.protocol == 8)
                        || (group.protocol == 9)
                        ) {
                    //切换level
                    if (subMode == 0) {
                        subMode = 1;
                    } else if (subMode == 1) {
                        subMode = 2;
                    } else if (subMode == 2) {
                        subMode = 3;
                    } else if (subMode == 3) {
                        subMode = 0;
                    }
                    updateLevelView();
                }
                break;
            case R.id.modeRow:
                vibrateFeedback(300L);
                // Protocols 1 and 2 cycle 1, 4, 3, 5, 6 and back to 1. A mode outside that list,
                // such as 11 loaded from a group, does not change.
                if ((group.protocol == 1)
                        || (group.protocol == 2)) {
                    //切换模式
                    if (mode == 1) {
                        mode = 4;
                    } else if (mode == 4) {
                        mode = 3;
                    } else if (mode == 3) {
                        mode = 5;
                    } else if (mode == 5) {
                        mode = 6;
                    } else if (mode == 6) {
                        mode = 1;
                    }
                    updateModeView();
                } else if ((group.protocol == 8)
                        || (group.protocol == 9)) {
                    //切换模式
                    if (mode == 1) {
                        mode = 11;
                    } else if (mode == 11) {
                        mode = 3;
                    } else if (mode == 3) {
                        mode = 4;
                    } else if (mode == 4) {
                        mode = 7;
                    } else if (mode == 7) {
                        mode = 5;
                    } else if (mode == 5) {
                        mode = 6;
                    } else if (mode == 6) {
                        mode = 1;
                    }
                    updateModeView();
                }
                break;
            case R.id.timeRow:
                // Edits the shared calendar in place, so submit sees the picked time.
                showTimePicker(calendar, timeText);
                break;
            default:
                break;
        }
    }

    private void vibrateFeedback(long time) {
        BeepVibrator.getInstance().vibrate(time);
    }

    private void submit() {
        // The value must be non-empty and readable by Float.parseFloat; the row builders depend on
        // this.
        valueText = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(valueText)) {
            SmartLinkApplication.current().showToast(R.string.error_value);
            return;
        }
        try {
            Float.parseFloat(valueText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(R.string.error_value);
            return;
        }
        group.enabled = enableSwitch.isChecked();
        // Every child of dayContainer is cast to CheckedTextView, and the tag of each checked
        // child is collected.
        int childCount = dayContainer.getChildCount();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            CheckedTextView checkedTextView = (CheckedTextView) dayContainer.getChildAt(i);
            if (checkedTextView.isChecked()) {
                result.append(checkedTextView.getTag()).append(",");
            }
        }
        // Drops the trailing comma: checked tags "1" and "3" give "1,3".
        if (result.length() > 0) {
            if (result.charAt(result.length() - 1) ==',') {
                result.deleteCharAt(result.length() - 1);
            }
            group.repeat = true;
            group.repeatDays = result.toString();
        } else {
            // With no day checked, repeatDays keeps its previous text; only the repeat flag turns
            // off.
            group.repeat = false;
        }

        long current = new Date().getTime();
        if (!group.repeat) {
            // A one-shot timer is rejected when its start is not after now.
            // Repeating timers skip this check.
            if (calendar.getTimeInMillis() <= current) {
                SmartLinkApplication.current().showLongToast(R.string.error_start_time);
                return;
            }
        }
        // Stored before the task starts, because the request and the row builders read
        // group.timeStart.
        group.timeStart = calendar.getTimeInMillis();
        // Dialog 10008 stays up until onResult or onFinished dismisses it.
        showDialog(10008);
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public Object doInBackground() {
                // Returned unchanged if building the request throws JSONException; the catch fills
                // in code and message.
                ApiResponse apiResponse = new ApiResponse();
                JSONObject queryData = null;
                try {
                    JSONObject requestData = new JSONObject();
                    requestData.put("uid", account.uid);
                    requestData.put("pwd", account.pwd);
                    requestData.put("group_id", group.groupId);
                    requestData.put("home_id", group.homeId);
                    requestData.put("protocol", group.protocol);
                    requestData.put("protocol_category", group.protocolCategory);
                    requestData.put("enable", group.enabled);
                    requestData.put("repeat", group.repeat);
                    requestData.put("repeat_day", group.repeatDays);
                    requestData.put("mac", group.mac);
                    requestData.put("deviceinfo_userinfo_id", group.deviceinfoUserinfoId);
                    requestData.put("time_start", group.timeStart);
                    requestData.put("time_end", group.timeEnd);
                    requestData.put("title", controller.getDisplayName());

                    // Protocols 1 and 8 share one builder, 2 and 9 each have their own, and any
                    // other protocol sends no rows key.
                    if (group.protocol == 1 || group.protocol == 8) {
                        requestData.put("rows", buildProtocolRows());
                    } else if (group.protocol == 2) {
                        requestData.put("rows", buildClimateRows());
                    } else if (group.protocol == 9) {
                        requestData.put("rows", buildExtendedRows());
                    }
                    queryData = GatewayRequestHelper.buildRequest("xygj.device.timer.event.add", requestData);
                    DebugLog.debugPrint("TimerEventAddFragment", "commitAsync " + queryData.toString());
                    apiResponse = requestSync(false, queryData);
                    // On success the parsed group replaces result, and onResult passes it on in
                    // the event.
                    if (apiResponse.isSuccess()) {
                        apiResponse.result = TimerEventGroup.fromJsonObject(apiResponse.data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A code of -1 lets onResult take the failure branch and show the exception's
                    // message.
                    apiResponse.code = -1;
                    apiResponse.message = SmartLinkApplication.current().toErrorMessage(e);
                }
                return apiResponse;
            }

            @Override
            public void onResult(Object result) {
                TimerEventAddFragment.this.dismissDialog(10008);
                // Non-ApiResponse results are ignored apart from dismissing the dialog.
                if (result instanceof ApiResponse) {
                    ApiResponse apiResponse = (ApiResponse) result;
                    if (apiResponse.isSuccess()) {
                        DeviceChangeEvent event = new DeviceChangeEvent();
                        event.data = apiResponse.result;
                        event.eventId = R.id.action_device_timer_event_add_success;
                        // Other screens listening on EventBus can identify this change by
                        // action_device_timer_event_add_success.
                        EventBus.getDefault().post(event);
                        SmartLinkApplication.current().showMessage(apiResponse.message);

                        // Success closes the host activity. On failure the dialog below shows and
                        // the form stays open for another try.
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }
            }

            @Override
            public void onFinished() {
                TimerEventAddFragment.this.dismissDialog(10008);
            }
        });
    }

    /**
     * Builds two rows. At timeStart a type 6 row writes four registers from address 0 and echoes
     * mode, subMode and value for bindData. At timeEnd a type 5 row writes 0 to register 0.
     */
    private JSONArray buildClimateRows() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        ClimateCommands climateCommands = new ClimateCommands();
        climateCommands.setAddressText(controller.modbusAddress);
        // 将界面模式码转换为设备模式值
        int models = 0;
        // Maps screen mode to device value: 4 to 3, 3 to 2, 5 and 6 unchanged, 7 to 4, 11 to 1.
        // Mode 1 and any unlisted code give 0.
        switch (mode) {
            case 4:
                models = 3;
                break;
            case 3:
                models = 2;
                break;
            case 5:
                models = 5;
                break;
            case 6:
                models = 6;
                break;
            case 7:
                models = 4;
                break;
            case 11:
                models = 1;
                break;
        }

        int windSpeed = 0;
        // A subMode of 0 always sends wind speed 0. Otherwise the value depends on the level, and
        // levels not listed also give 0.
        if (subMode != 0) {
            switch (subMode) {
                case 1:
                    windSpeed = 3;
                    break;
                case 2:
                    windSpeed = 2;
                    break;
                case 3:
                    windSpeed = 1;
                    break;
            }
        }
        // The fourth register carries the set-point in tenths of a degree, truncated by the int
        // cast: "26.5" becomes 265 and "26.55" also becomes 265. submit has already refused text
        // that Float.parseFloat does not read.
        byte[] sendData = climateCommands.buildBlockWriteFrame(16, 0, 4,
                new int[]{1, models, windSpeed, (int) (Float.valueOf(valueText) * 10)});


        // Key "4" is fixed to 1. Keys "1" to "3" are what bindData's type 6 branch reads back.
        JSONObject modeToJsonObject = new JSONObject();
        modeToJsonObject.put("time_start", group.timeStart);
        JSONObject modeValueJson = new JSONObject();
        modeValueJson.put(String.valueOf(4), 1);
        modeValueJson.put(String.valueOf(1), mode);
        modeValueJson.put(String.valueOf(2), subMode);
        modeValueJson.put(String.valueOf(3), valueText);

        modeToJsonObject.put("value", modeValueJson.toString());
        modeToJsonObject.put("type", 6);
        modeToJsonObject.put("sendValue", ByteUtils.bytesToHex(sendData, ""));
        // Expected reply frame: the address as two padded hex digits plus a fixed suffix, passed
        // through encodeWithCrc.
        byte[] responseData = BaseFrameBuilder.encodeWithCrc(ByteUtils.toPaddedHex2(climateCommands.getAddress()) + "1000000004");
        modeToJsonObject.put("responseValue", ByteUtils.bytesToHex(responseData, ""));
        jsonArray.put(modeToJsonObject);

        // Reuses the same command object for the end-time frame. Its send and response hex are the
        // same frame.
        climateCommands.setWriteRegister(0, 0);
        byte[] sendCommand = climateCommands.buildFrame(true);
        JSONObject levelJsonObject = new JSONObject();
        // The end row uses group.timeEnd as loaded from the group; this screen never changes it.
        levelJsonObject.put("time_start", group.timeEnd);
        levelJsonObject.put("value", 0);
        levelJsonObject.put("type", 5);
        levelJsonObject.put("sendValue", ByteUtils.bytesToHex(sendCommand, ""));
        levelJsonObject.put("responseValue", ByteUtils.bytesToHex(sendCommand, ""));
        jsonArray.put(levelJsonObject);
        return jsonArray;
    }

    /**
     * Builds two frames from one builder. The first carries several register writes for the start
     * row. After resetLength the second carries one write for the end row. The sequence is
     * incremented only once, before both.
     */
    private JSONArray buildProtocolRows() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        ProtocolCommandBuilder builder = new ProtocolCommandBuilder();
        builder.setDeviceType(0);
        builder.incrementSequence();
        builder.setFunctionCode(0xa1);
        builder.resetLength();
        builder.appendData(4096, new byte[]{0x01});
        builder.appendData(4101, new byte[]{0x01});

        // 将界面模式码转换为设备模式值
        int models = 0;
        // Uses the same mode mapping as buildClimateRows; mode 1 and unlisted codes give 0.
        switch (mode) {
            case 4:
                models = 3;
                break;
            case 3:
                models = 2;
                break;
            case 5:
                models = 5;
                break;
            case 6:
                models = 6;
                break;
            case 7:
                models = 4;
                break;
            case 11:
                models = 1;
                break;
        }


        // Level 1 gives wind speed 3, level 2 gives 2, level 3 gives 1, and 0 or an unlisted level
        // gives 0.
        int windSpeed = 0;
        if (subMode != 0) {
            switch (subMode) {
                case 1:
                    windSpeed = 3;
                    break;
                case 2:
                    windSpeed = 2;
                    break;
                case 3:
                    windSpeed = 1;
                    break;
            }
        }
        builder.appendData(4115, new byte[]{(byte) models});
        builder.appendData(4106, new byte[]{(byte) windSpeed});
        // The set-point goes through TemperatureRegister.encodeTemperature rather than the tenths
        // conversion used for protocols 2 and 9.
        builder.appendData(241, TemperatureRegister.encodeTemperature(Float.valueOf(valueText)));//注意：这里温度需要转换为字节数组

        byte[] sendData = builder.buildFrame(true);


        // Unlike the other builders, these rows carry no responseValue.
        JSONObject modeToJsonObject = new JSONObject();
        modeToJsonObject.put("time_start", group.timeStart);
        JSONObject modeValueJson = new JSONObject();
        modeValueJson.put(String.valueOf(4), 1);
        modeValueJson.put(String.valueOf(1), mode);
        modeValueJson.put(String.valueOf(2), subMode);
        modeValueJson.put(String.valueOf(3), valueText);
        modeToJsonObject.put("value", modeValueJson.toString());
        modeToJsonObject.put("type", 6);
        modeToJsonObject.put("sendValue", ByteUtils.bytesToHex(sendData, ""));
        jsonArray.put(modeToJsonObject);

        // resetLength is called again before the end frame's single write, as it was before the
        // start frame's writes.
        builder.resetLength();
        builder.appendData(4096, new byte[]{0x00});
        byte[] sendCommand = builder.buildFrame(true);
        JSONObject levelJsonObject = new JSONObject();
        levelJsonObject.put("time_start", group.timeEnd);
        levelJsonObject.put("value", 0);
        levelJsonObject.put("type", 5);
        levelJsonObject.put("sendValue", ByteUtils.bytesToHex(sendCommand, ""));
        jsonArray.put(levelJsonObject);
        return jsonArray;
    }


    /**
     * Builds three rows: a type 6 row at timeStart writing three registers without the set-point,
     * a type 3 row at timeStart writing the set-point to register 9, and a type 5 row at timeEnd
     * writing 0 to register 0.
     */
    private JSONArray buildExtendedRows() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        ExtendedClimateCommands climateCommands = new ExtendedClimateCommands();
        climateCommands.setAddressText(controller.modbusAddress);
        // 将界面模式码转换为设备模式值
        int models = 0;
        // Same mode mapping as the other builders.
        switch (mode) {
            case 4:
                models = 3;
                break;
            case 3:
                models = 2;
                break;
            case 5:
                models = 5;
                break;
            case 6:
                models = 6;
                break;
            case 7:
                models = 4;
                break;
            case 11:
                models = 1;
                break;
        }

        int windSpeed = 0;
        if (subMode != 0) {
            switch (subMode) {
                case 1:
                    windSpeed = 3;
                    break;
                case 2:
                    windSpeed = 2;
                    break;
                case 3:
                    windSpeed = 1;
                    break;
            }
        }
        // Only three registers are written here; the set-point goes in its own frame below.
        byte[] sendData = climateCommands.buildBlockWriteFrame(16, 0, 3,
                new int[]{1, models, windSpeed});

        JSONObject modeToJsonObject = new JSONObject();
        modeToJsonObject.put("time_start", group.timeStart);
        JSONObject modeValueJson = new JSONObject();
        modeValueJson.put(String.valueOf(4), 1);
        modeValueJson.put(String.valueOf(1), mode);
        modeValueJson.put(String.valueOf(2), subMode);
        // The value JSON has no key "3". When bindData reads the row back, getString("3") throws
        // after mode and subMode are set, and the type 3 row supplies the value.
        modeToJsonObject.put("value", modeValueJson.toString());
        modeToJsonObject.put("type", 6);
        modeToJsonObject.put("sendValue", ByteUtils.bytesToHex(sendData, ""));
        byte[] responseData = BaseFrameBuilder.encodeWithCrc(ByteUtils.toPaddedHex2(climateCommands.getAddress())+"1000000003");
        modeToJsonObject.put("responseValue", ByteUtils.bytesToHex(responseData, ""));
        jsonArray.put(modeToJsonObject);

        // Truncated tenths: "26.5" gives 265, and bindData's protocol 9 branch turns 265 back into
        // "26.5".
        int temperatureValue = (int)(Float.valueOf(valueText) * 10);
        climateCommands.setWriteRegister(9, temperatureValue);
        byte[] sendTempData = climateCommands.buildFrame(true);

        JSONObject modeTempToJsonObject = new JSONObject();
        modeTempToJsonObject.put("time_start", group.timeStart);
        modeTempToJsonObject.put("value", temperatureValue);
        modeTempToJsonObject.put("type", 3);
        modeTempToJsonObject.put("sendValue", ByteUtils.bytesToHex(sendTempData, ""));
        modeTempToJsonObject.put("responseValue", ByteUtils.bytesToHex(sendTempData, ""));
        jsonArray.put(modeTempToJsonObject);


        // Changes the write register on the same command object, so the end frame is built after
        // the temperature frame.
        climateCommands.setWriteRegister(0, 0);
        byte[] sendCommand = climateCommands.buildFrame(true);
        JSONObject levelJsonObject = new JSONObject();
        levelJsonObject.put("time_start", group.timeEnd);
        levelJsonObject.put("value", 0);
        levelJsonObject.put("type", 5);
        levelJsonObject.put("sendValue", ByteUtils.bytesToHex(sendCommand, ""));
        levelJsonObject.put("responseValue", ByteUtils.bytesToHex(sendCommand, ""));
        jsonArray.put(levelJsonObject);
        return jsonArray;
    }


    /**
     * Only the hour and minute change; the date stays. Picking 07:00 when the calendar holds today
     * at 09:05 gives today 07:00, which submit rejects for a one-shot timer.
     */
    private void showTimePicker(final Calendar calendar, final TextView textView) {
        TimeDialog timeDialog = new TimeDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Refreshes the label at once, in the same format bindData uses.
                textView.setText(timeFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timeDialog.setTitle(R.string.timer_event_time);
        timeDialog.show();
    }
}
