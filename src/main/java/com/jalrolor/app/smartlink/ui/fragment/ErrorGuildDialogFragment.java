/*
 * Dialog that shows three texts for an error code (its description, handling and plan) and closes
 * from a single OK button. newInstance stores the texts in the fragment arguments, and
 * onViewCreated reads them back into the three labels. Instances must be made through newInstance
 * so that getArguments() is non-null there.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

/**
 * 错误码辅助指导
 */
public class ErrorGuildDialogFragment extends QADKDialogFragment implements View.OnClickListener {

    private TextView errorDescText;
    private TextView errorDealText;
    private TextView errorPlanText;

    public static ErrorGuildDialogFragment newInstance(String errorCodeDesc, final String errorCodeDeal, final String errorCodePlan) {
        ErrorGuildDialogFragment errorGuildDialogFragment = new ErrorGuildDialogFragment();
        Bundle args = new Bundle();
        // Keys carry the class name as a prefix and must match the ones read in onViewCreated.
        args.putString("ErrorGuildDialogFragment:errorCodeDesc", errorCodeDesc);
        args.putString("ErrorGuildDialogFragment:errorCodeDeal", errorCodeDeal);
        args.putString("ErrorGuildDialogFragment:errorCodePlan", errorCodePlan);
        errorGuildDialogFragment.setArguments(args);
        return errorGuildDialogFragment;

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the OK button is wired to this listener, so any other id is ignored.
        if (vid == R.id.action_ok) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style with the fixed-size dialog theme.
        setStyle(QADKDialogFragment.STYLE_NO_TITLE, R.style.Theme_AppBase2a_Dialog_FixedSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tips_alert_view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorDescText = view.findViewById(R.id.action_error_code_desc_value);
        errorDealText = view.findViewById(R.id.action_error_code_deal_value);
        errorPlanText = view.findViewById(R.id.action_error_code_plan_value);
        // Bundle.getString with a default returns "--" when the key is missing or holds null, so
        // newInstance(null, ...) shows "--", while an empty string shows as empty.
        errorDescText.setText(getArguments().getString("ErrorGuildDialogFragment:errorCodeDesc", "--"));
        errorDealText.setText(getArguments().getString("ErrorGuildDialogFragment:errorCodeDeal", "--"));
        errorPlanText.setText(getArguments().getString("ErrorGuildDialogFragment:errorCodePlan", "--"));
        view.findViewById(R.id.action_ok).setOnClickListener(this);
    }
}
