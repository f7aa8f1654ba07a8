/*
 * Fills a date picker, a 24-hour time picker and seven weekday check boxes from the fragment
 * arguments. On save it packs them back into the same two keys. onViewCreated splits the time text
 * and unpacks the flag bits into the boxes, and getTimeText and getFlag do the reverse. When the
 * time argument is missing or malformed, the current date and time are shown.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Locale;

import event.DeviceChangeEvent;

/**
 * Edits the time condition of a hub rule. It reads and answers "IfThen:extra_time" as
 * "yyyy.MM.dd HH:mm" (the form CommandFactory packs into the rule frame) and "IfThen:extra_flag":
 * 1 runs once on the chosen date, otherwise bits 1 to 7 mark the weekdays it repeats on. The answer
 * goes out as a DeviceChangeEvent (R.id.auto_rule_choose_condition, data = that Bundle), which the
 * rule editors wait for, and the host activity closes.
 */
public class PelriRoIfThenTimeConditionEditFragment extends QADKFragment implements View.OnClickListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Box i stands for flag bit i+1, so bit 0 stays free for the run-once value 1.
     */
    private final CheckBox[] dayBoxes = new CheckBox[7];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pelriro_if_then_time_condition_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments an empty Bundle stands in, so the defaults below apply: the current
        // time and flag 1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (getActivity() != null && args.containsKey("Intents:extra_title")) {
            getActivity().setTitle(args.getString("Intents:extra_title"));
        }
        datePicker = view.findViewById(R.id.condition_date);
        timePicker = view.findViewById(R.id.condition_time);
        timePicker.setIs24HourView(true);
        String[] dayNames = getResources().getStringArray(R.array.week_day);
        LinearLayout days = view.findViewById(R.id.condition_week_days);
        // The boxes are created in array order, so dayBoxes[i] and dayNames[i] are always the same
        // weekday.
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new CheckBox(getContext());
            dayBoxes[i].setText(dayNames[i]);
            days.addView(dayBoxes[i]);
        }
        view.findViewById(R.id.condition_save).setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        String time = args.getString("IfThen:extra_time", "");
        // Splitting on '.', ':' and space turns the text into year, month, day, hour and minute;
        // any other part count leaves the calendar at the current time.
        String[] parts = TextUtils.isEmpty(time) ? new String[0] : time.split("[\\.\\: ]");
        if (parts.length == 5) {
            try {
                // The text month is 1-based and Calendar's is 0-based, hence the minus one. Every
                // parseInt runs before set, so one bad part leaves the whole calendar untouched.
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        // A missing flag means 1 (once); 1 or less leaves every box unchecked.
        int flag = args.getInt("IfThen:extra_flag", 1);
        if (flag > 1) {
            for (int i = 0; i < 7; i++) {
                // For example, flag 6 (binary 110) has bits 1 and 2 set, so boxes 0 and 1 are
                // checked.
                dayBoxes[i].setChecked(((flag >> (i + 1)) & 1) == 1);
            }
        }
    }

    /** The flag the checked weekdays give: bit i+1 for day i, or 1 (once) when none is checked. */
    protected int getFlag() {
        int flag = 0;
        for (int i = 0; i < 7; i++) {
            if (dayBoxes[i].isChecked()) {
                flag |= 1 << (i + 1);
            }
        }
        // With no day checked the value 0 becomes 1, so the rule runs once on the chosen date;
        // with days 0 and 2 checked the flag is 2 | 8 = 10.
        return flag == 0 ? 1 : flag;
    }

    protected String getTimeText() {
        // Locale.US keeps ASCII digits whatever the device locale, and the month is shifted back
        // to 1-based, giving the five-part form onViewCreated splits.
        return String.format(Locale.US, "%04d.%02d.%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
    }

    @Override
    public void onClick(View v) {
        // Only the save button yields a result; leaving the screen any other way posts nothing.
        if (v.getId() == R.id.condition_save) {
            Bundle result = new Bundle();
            result.putString("IfThen:extra_time", getTimeText());
            result.putInt("IfThen:extra_flag", getFlag());
            // The Bundle carries the same two keys this fragment reads, so it can be handed back
            // as arguments to reopen the editor on the same condition.
            EventBus.getDefault().post(new DeviceChangeEvent(R.id.auto_rule_choose_condition, result));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
