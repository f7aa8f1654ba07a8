/*
 * Dialog for entering an address. The base class's inputView takes the main address, and a second
 * field (valueEdit) takes a second value when optionalVisible is set. Two radio groups act as one
 * choice, and the selected button's tag is reported with the result. Setters store their value and
 * also update the view when it already exists, and onViewCreated applies the stored values, so the
 * setters work before or after the view is built. On confirm the trimmed inputs go first to the
 * InputCallback, then to the OnAddressInputListener; either one returning true keeps the dialog
 * open, otherwise the base callback runs or the dialog is dismissed.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import com.jalrolor.app.smartlink.R;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

/**
 * @description 地址编号的Dialog
 */
public class RF2_4GAndModbusAddressInputDialogFragment extends QADKInputDialogFragment {
    public CharSequence title2 = "";
    public CharSequence description = null;
    protected InputCallback callback3;
    public CharSequence text = "";
    public CharSequence hint2 = "";
    private TextView titleView2;
    private TextView descriptionView;
    private int inputType2 = 0;
    protected EditText valueEdit;
    protected int maxLength2 = -1;
    protected boolean optionalVisible = false;
    protected boolean bottomVisible = true;
    private View optionalRow;
    private View bottomLayout;
    private RadioGroup primaryGroup;
    private RadioGroup secondaryGroup;
    private RadioButton selectedRadio;
    /**
     * Re-entry guard shared by the two radio-group handlers.
     */
    private boolean updatingChecks = false;

    /**
     * Besides the base defaults, puts the stored text into the second field with the cursor at its
     * end and resets the radio choice to the constant button.
     */
    @Override
    protected void applyDefaultText() {
        super.applyDefaultText();
        if (valueEdit != null) {
            valueEdit.setText(text);
            valueEdit.setSelection(valueEdit.getText().length());
        }
        primaryGroup.check(R.id.rf2_constant);
    }

    /**
     * Returning true from onSubmit keeps the dialog open and skips the address listener.
     */
    public interface InputCallback extends QADKInputDialogFragment.Validator {
        boolean onSubmit(String address, String value, String flag, boolean userModified);
    }

    /**
     * Also raises textPending; applyDefaultText writes this text into the field as well.
     */
    public void setText(CharSequence txt) {
        text = txt;
        textPending = true;
        if (valueEdit != null) {
            valueEdit.setText(txt);
        }
    }

    public void setHint2(CharSequence hint) {
        hint2 = hint;
        if (valueEdit != null) {
            valueEdit.setHint(hint);
        }
    }

    public void setTitle2(CharSequence title2) {
        this.title2 = title2;
        if (titleView2 != null) {
            titleView2.setText(title2);
            titleView2.setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Also decides whether onClick requires the second value.
     */
    public void setOptionalVisible(boolean show) {
        this.optionalVisible = show;
        if (optionalRow != null) optionalRow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBottomVisible(boolean show) {
        this.bottomVisible = show;
        if (bottomLayout != null) bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Hears the confirmed address, Modbus address and output; returning true keeps the dialog open. */
    public interface OnAddressInputListener {
        boolean onAddressInput(String address, String modbusAddress, String outputCom, boolean changed);
    }

    protected OnAddressInputListener addressInputListener;
    protected boolean addressInputEnabled = true;

    public void setOnAddressInputListener(OnAddressInputListener listener) {
        this.addressInputListener = listener;
    }

    /** Whether the 2.4G address field can be edited (a TTL output has a fixed address). */
    public void setAddressInputEnabled(boolean enabled) {
        this.addressInputEnabled = enabled;
        if (inputView != null) {
            inputView.setEnabled(enabled);
        }
    }

    /** The tips under the Modbus address field. */
    public void setModbusAddressTips(CharSequence tips) {
        this.description = tips;
        if (descriptionView != null) {
            descriptionView.setText(tips);
        }
    }

    /**
     * The callback also becomes the base validator.
     */
    public void setCallback(InputCallback cb3) {
        this.callback3 = cb3;
        setValidator(cb3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {
            String primary = inputView.getText().toString().trim();
            // An empty address returns without closing or any message.
            if (TextUtils.isEmpty(primary)) return;
            String secondary = valueEdit.getText().toString().trim();
            // The second value is required only while its row is visible, and is sent as an empty
            // string otherwise.
            if (optionalVisible) {
                if (TextUtils.isEmpty(secondary)) return;
            } else {
                secondary = "";
            }
            if (callback3 != null) {
                // The selected radio's tag, or an empty string when no radio is selected; the last
                // argument is true when the trimmed address differs from the base defaultText.
                String flag = selectedRadio != null ? (String) selectedRadio.getTag() : "";
                if (callback3.onSubmit(primary, secondary, flag, !primary.equals(defaultText))) return;
            }
            if (addressInputListener != null) {
                String output = selectedRadio != null ? (String) selectedRadio.getTag() : "";
                if (addressInputListener.onAddressInput(primary, secondary, output, !primary.equals(defaultText))) return;
            }
            // -1 is DialogInterface.BUTTON_POSITIVE.
            if (callback != null) {
                callback.onClick(getDialog(), -1);
            } else {
                dismissIfShown();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ua_rf_address_input_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The second field, its title and its description are only looked up when the optional row
        // exists. A positive maxLength2 installs a length filter, and otherwise EMPTY_FILTERS
        // replaces any filters.
        optionalRow = view.findViewById(R.id.hide_bottom);
        if (inputView != null) inputView.setEnabled(addressInputEnabled);
        if (optionalRow != null) {
            valueEdit = (EditText) view.findViewById(R.id.value);
            if (maxLength2 > 0) {
                valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength2)});
            } else {
                valueEdit.setFilters(EMPTY_FILTERS);
            }
            valueEdit.setHint(hint2);
            if (inputType2 != 0) valueEdit.setInputType(inputType2);
            descriptionView = (TextView) view.findViewById(R.id.description);
            if (description != null) descriptionView.setText(description);
            titleView2 = (TextView) view.findViewById(R.id.title2);
            if (titleView2 != null) {
                titleView2.setText(title2);
                titleView2.setVisibility(TextUtils.isEmpty(title2) ? View.GONE : View.VISIBLE);
            }
            optionalRow.setVisibility(optionalVisible ? View.VISIBLE : View.GONE);
        }
        bottomLayout = view.findViewById(R.id.keystoreLayout);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
            primaryGroup = (RadioGroup) view.findViewById(R.id.llArmLayout1);
            secondaryGroup = (RadioGroup) view.findViewById(R.id.llArmLayout2);
            // Both groups feed one selection: checking a button in either group clears the other
            // group and records the button in selectedRadio.
            primaryGroup.setOnCheckedChangeListener(
                    (group, checkedId) -> onFirstGroupChecked(group, checkedId));
            secondaryGroup.setOnCheckedChangeListener(
                    (group, checkedId) -> onSecondGroupChecked(group, checkedId));
            // Starts on the constant button, so selectedRadio is set even if the user never
            // touches the groups.
            primaryGroup.check(R.id.rf2_constant);
        }
    }

    /**
     * clearCheck on the other group calls that group's listener with id -1. The guard makes that
     * nested call return at once, so selectedRadio keeps the newly checked button instead of
     * becoming null from findViewById(-1).
     */
    private void onFirstGroupChecked(RadioGroup group, int checkedId) {
        if (updatingChecks) {
            return;
        }
        updatingChecks = true;
        secondaryGroup.clearCheck();
        selectedRadio = group.findViewById(checkedId);
        updatingChecks = false;
    }

    /**
     * Mirror of onFirstGroupChecked for the second group.
     */
    private void onSecondGroupChecked(RadioGroup group, int checkedId) {
        if (updatingChecks) {
            return;
        }
        updatingChecks = true;
        primaryGroup.clearCheck();
        selectedRadio = group.findViewById(checkedId);
        updatingChecks = false;
    }
}
