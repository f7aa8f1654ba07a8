/*
 * A modal dialog lets the user pick a delay in milliseconds within a range and publishes the
 * chosen value. The factory methods put the step size, the starting step count and an optional
 * range into the argument bundle. onCreate reads them and seeds currentTime, or restores it after
 * recreation. The plus, minus and quick-add buttons change currentTime, clamping it to the range,
 * and updateTimeView redraws the label and button states. Save posts a DeviceChangeEvent on the
 * default EventBus carrying the value, then closes the dialog.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.Attribute;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

/**
 * 设置延时时间
 */

public class TimeDelayChooseDialogFragment extends QADKDialogFragment implements View.OnClickListener{
    private ImageView minusButton;
    private TextView valueText;
    private ImageView plusButton;
    private TextView titleText;
    /**
     * Upper bound in milliseconds. The plus and quick-add buttons clamp to it, and a value of at
     * least 180000 reveals the extended quick-add row.
     */
    private int maxTime = 60000;
    private int minTime = 0;
    /**
     * Milliseconds added or removed by one plus or minus press.
     */
    private int stepValue = 500;
    /**
     * Only the first calculation uses this as a multiplier; after that onCreate resets it to 1.
     */
    private int stepTime = 1;
    private int currentTime = 0;
    /**
     *
     * @param stepValue 默认是500
     * @param stepTime 初次展示的时候, currentTimes = stepTime * stepValue
     */
    public static QADKDialogFragment newInstance4(Bundle args, int stepValue, int stepTime) {
        TimeDelayChooseDialogFragment dialog = new TimeDelayChooseDialogFragment();
        if (args == null) {
            args = new Bundle();
        }
        // The theme key is set on every call, so it overwrites any theme already in the caller's
        // bundle.
        args.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
        args.putInt("EXTRA_stepValue", stepValue);
        args.putInt("EXTRA_stepTime", stepTime);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as newInstance4 but also stores the range; newInstance4 leaves onCreate's defaults of 0
     * and 60000 in effect.
     */
    public static QADKDialogFragment newInstanceWithRange(Bundle args, int stepValue, int stepTime, int minTime, int maxTime) {
        TimeDelayChooseDialogFragment dialog = new TimeDelayChooseDialogFragment();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
        args.putInt("EXTRA_stepValue", stepValue);
        args.putInt("EXTRA_stepTime", stepTime);
        args.putInt("EXTRA_minTime", minTime);
        args.putInt("EXTRA_maxTime", maxTime);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Both buttons are re-enabled first, and at most one is then disabled. Because of the else-if,
     * when minTime equals maxTime only plus is disabled. The label shows seconds, so 2500 ms is
     * passed as 2.5f to the format string.
     */
    private void updateTimeView() {
        plusButton.setEnabled(true);
        minusButton.setEnabled(true);

        plusButton.setImageResource(R.drawable.time_delay_icon_4);
        minusButton.setImageResource(R.drawable.time_delay_icon_2);
        if (currentTime >= maxTime) {
            plusButton.setEnabled(false);
            plusButton.setImageResource(R.drawable.time_delay_icon_3);
        } else if (currentTime <= minTime) {
            minusButton.setEnabled(false);
            minusButton.setImageResource(R.drawable.time_delay_icon_1);
        }
        valueText.setText(getString(R.string.time_delay_text_1, currentTime * 1.0f/1000));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stepTime = getArguments().getInt("EXTRA_stepTime", 1);
        stepValue = getArguments().getInt("EXTRA_stepValue", 500);
        minTime = getArguments().getInt("EXTRA_minTime", 0);
        maxTime = getArguments().getInt("EXTRA_maxTime", 60000);
        // Example: stepTime 4 and stepValue 500 give 2000 ms. This value is not clamped to the
        // range here.
        currentTime = stepTime * stepValue;
        if (savedInstanceState != null) {
            currentTime = savedInstanceState.getInt("EXTRA_currentTime", currentTime);
        }
        //这里直接复位为1
        stepTime = 1;
        // Back and outside touches cannot close the dialog; only okButton or save_btn close it.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the user's adjusted value across recreation instead of recomputing it from the
        // arguments.
        outState.putInt("EXTRA_currentTime", currentTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_time_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(R.id.title);
        // The title is optional; an empty or missing title leaves the layout's own text.
        String title = getArguments().getString("Intents:extra_title", "");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        minusButton = (ImageView) view.findViewById(R.id.minus_btn);
        valueText = (TextView) view.findViewById(R.id.level_time);
        plusButton = (ImageView) view.findViewById(R.id.plus_btn);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        view.findViewById(R.id.time_05).setOnClickListener(this);
        view.findViewById(R.id.time_3).setOnClickListener(this);
        view.findViewById(R.id.time_10).setOnClickListener(this);
        View time_extended_line = view.findViewById(R.id.time_extended_line);
        time_extended_line.setVisibility(View.GONE);
        // Below 180000 the extended row stays hidden and its buttons get no listener.
        if (maxTime >= 180000) {
            view.findViewById(R.id.time_60).setOnClickListener(this);
            view.findViewById(R.id.time_120).setOnClickListener(this);
            view.findViewById(R.id.time_180).setOnClickListener(this);
            time_extended_line.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.save_btn).setOnClickListener(this);
        view.findViewById(R.id.okButton).setOnClickListener(this);
        updateTimeView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus_btn:
                // Example: 59800 + 500 = 60300, which is clamped to 60000. The minus branch clamps
                // to minTime the same way.
                currentTime += stepTime * stepValue;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.minus_btn:
                currentTime -= stepTime * stepValue;
                if (currentTime < minTime) {
                    currentTime = minTime;
                }
                updateTimeView();
                break;
            // Quick-add buttons add a fixed amount that does not depend on stepValue, and clamp
            // only against maxTime.
            case R.id.time_05:
                currentTime += 1000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.time_10:
                currentTime += 10000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.time_3:
                currentTime += 5000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.time_60:
                currentTime += 60000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.time_120:
                currentTime += 120000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            case R.id.time_180:
                currentTime += 180000;
                if (currentTime > maxTime) {
                    currentTime = maxTime;
                }
                updateTimeView();
                break;
            // Closes without posting an event, so the chosen value is discarded.
            case R.id.okButton:
                dismissAllowingStateLoss();
                break;
            case R.id.save_btn:
                Attribute attribute = new Attribute();
                // flag holds the raw milliseconds and text holds its hex form from
                // ByteUtils.toPaddedHex4.
                attribute.flag = currentTime;
                attribute.text = ByteUtils.toPaddedHex4(currentTime);
                DeviceChangeEvent event = new DeviceChangeEvent();
                event.eventId = R.id.model_choose_time;
                event.data = attribute;
                // Example: 2500 ms gives the label "2.5s", formatted with the default locale.
                attribute.label = String.format("%.1fs", currentTime*1.0f/1000);
                DebugLog.debugPrint("QADKDialogFragment", "currentTimes "+stepTime+", key_name="+attribute.label);
                // Subscribers tell this result apart by eventId model_choose_time.
                EventBus.getDefault().post(event);
                dismissAllowingStateLoss();
                break;
        }
    }
}
