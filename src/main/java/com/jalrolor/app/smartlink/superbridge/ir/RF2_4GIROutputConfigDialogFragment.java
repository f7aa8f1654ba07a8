package com.jalrolor.app.smartlink.superbridge.ir;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

/**
 * The 2.4G address input for sending an IR remote's codes through a 2.4G bridge, with the bridge
 * output the codes go to (none checked: the plain IR output).
 */
public class RF2_4GIROutputConfigDialogFragment extends QADKInputDialogFragment {

    /** Hears the confirmed address and output; returning true keeps the dialog open. */
    public interface OnOutputConfirmListener {
        boolean onConfirm(String address, String output, boolean changed);
    }

    private OnOutputConfirmListener outputConfirmListener;
    private RadioGroup outputGroup;

    public RF2_4GIROutputConfigDialogFragment setOnConfirmListener(OnOutputConfirmListener listener) {
        this.outputConfirmListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rf2_4g_ir_address_input_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outputGroup = view.findViewById(R.id.output_group);
    }

    /** The tag of the checked output, "" when none is checked. */
    private String getSelectedOutput() {
        if (outputGroup == null) {
            return "";
        }
        RadioButton checked = outputGroup.findViewById(outputGroup.getCheckedRadioButtonId());
        return checked != null && checked.getTag() != null ? checked.getTag().toString() : "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.melritor.app.kit.R.id.button_confirm && outputConfirmListener != null) {
            String text = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(text) && !allowEmpty) {
                return;
            }
            if (outputConfirmListener.onConfirm(text, getSelectedOutput(), !text.equals(defaultText))) {
                return;
            }
            if (callback != null) {
                callback.onClick(getDialog(), -1);
            } else {
                dismiss();
            }
        } else {
            super.onClick(v);
        }
    }
}
