/*
 * A small dialog that converts a number between hexadecimal, decimal and binary. A radio group
 * picks the radix the input is read in. Each text change or radix change calls update, which runs
 * convert and shows the value in the other two radixes, or "?" when the text does not parse.
 * newInstance3 passes an initial text and radix through the arguments, which onCreateDialog reads
 * once.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.math.BigInteger;

/**
 * Number-system converter of the command test screens: the value typed in one radix (16, 10 or 2)
 * is shown in the other two.
 */
public class SysConvertDialogFragment extends DialogFragment {
    /**
     * The order sets both the button order and the order of the output lines. Each value is also
     * used as its radio button's id.
     */
    static final int[] RADIXES = {16, 10, 2};

    /**
     * @param text  value to show at first, or null
     * @param radix radix of that value (16, 10 or 2); -1 = hexadecimal
     */
    public static SysConvertDialogFragment newInstance3(String text, int radix) {
        SysConvertDialogFragment fragment = new SysConvertDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("radix", radix);
        fragment.setArguments(args);
        return fragment;
    }

    private EditText input;
    private TextView output;
    /**
     * Stays 16 when the arguments hold no radix or a non-positive one, the -1 default of getInt.
     */
    private int radix = 16;

    /** The value in the other radixes, or null when the text is not a number of the given radix. */
    static String convert(String text, int fromRadix) {
        // Inner spaces are removed, so grouped input such as "1F 2A" reads as 1F2A. Null or blank
        // text gives "", an empty output rather than "?".
        String value = text == null ? "" : text.trim().replace(" ", "");
        if (value.isEmpty()) {
            return "";
        }
        BigInteger number;
        try {
            // BigInteger takes values beyond the range of long. Digits that do not fit the radix,
            // such as "2" in radix 2, throw and give null.
            number = new BigInteger(value, fromRadix);
        } catch (NumberFormatException e) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int r : RADIXES) {
            if (r != fromRadix) {
                // Example: "FF" from radix 16 gives "10: 255", a newline, then "2: 11111111"; the
                // final trim drops the last newline.
                out.append(r).append(": ").append(number.toString(r).toUpperCase()).append('\n');
            }
        }
        return out.toString().trim();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getInt("radix", -1) > 0) {
            radix = args.getInt("radix");
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int r : RADIXES) {
            RadioButton button = new RadioButton(getContext());
            // Because the id is the radix, check(radix) selects the right button and checkedId in
            // the listener is the new radix itself.
            button.setId(r);
            button.setText(String.valueOf(r));
            group.addView(button);
        }
        // Checked before the listener is attached, while input and output do not exist yet, so
        // this first check triggers no update.
        group.check(radix);
        input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        output = new TextView(getContext());
        root.addView(group);
        root.addView(input);
        root.addView(output);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            radix = checkedId;
            update();
        });
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                update();
            }
        });
        if (args != null && args.getString("text") != null) {
            // Set after the watcher is attached, so afterTextChanged fires and the initial value
            // is converted at once.
            input.setText(args.getString("text"));
        }
        return new AlertDialog.Builder(getContext()).setView(root).setPositiveButton(android.R.string.ok, null).create();
    }

    private void update() {
        String result = convert(input.getText().toString(), radix);
        // null means the text did not parse and shows "?"; an empty result leaves the output
        // blank.
        output.setText(result == null ? "?" : result);
    }
}
