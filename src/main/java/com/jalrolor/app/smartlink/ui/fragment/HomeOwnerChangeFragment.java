/*
 * Lets the user hand the current home over to another account by its mobile number. onViewCreated
 * shows the current home's name and wires the button, and onClick refuses an empty number and
 * otherwise asks for confirmation. Only a confirmed dialog calls changeOwner, which sends the
 * gateway request and reports the outcome in a message dialog.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.json.JSONException;
import org.json.JSONObject;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.RequestHelper;
import dialog.DialogHelper;

/**
 * Hands the current home over to another account (its mobile number), after a confirmation.
 */
public class HomeOwnerChangeFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Set in onViewCreated and read by onClick, so it holds a view only after the layout exists.
     */
    private EditText mobileInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_owner_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView homeName = view.findViewById(R.id.home_owner_change_home);
        // With no current home selected the name shows empty.
        homeName.setText(AddressInfo.current == null ? "" : AddressInfo.current.getDisplayName());
        mobileInput = view.findViewById(R.id.home_owner_change_mobile);
        view.findViewById(R.id.home_owner_change_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed so that spaces around the number do not count; input of spaces only becomes
        // empty and is refused below.
        final String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            DialogHelper.showMessage(getContext(), getString(R.string.input_correct_tel_number));
            return;
        }
        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.tip_change_home_owner_detail), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                // mobile is final, so the confirm callback captures exactly the value that passed
                // the empty check.
                changeOwner(mobile);
            }
        });
    }

    private void changeOwner(String mobile) {
        // The request carries the account's uid and pwd, the current home's id and the new owner's
        // mobile, sent as "xygj.user.home.owner.change".
        Account account = AccountManager.getInstance().getAccount();
        try {
            JSONObject para = new JSONObject();
            para.put("uid", account.uid);
            para.put("pwd", account.pwd);
            para.put("home_id", AddressInfo.current.homeId);
            para.put("mobile", mobile);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.user.home.owner.change", para), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                }

                // onResult does nothing, so all handling of the answer happens here: success shows
                // a fixed tip, and failure shows the server's own message.
                @Override
                public void onComplete(ApiResponse response) {
                    if (response.isSuccess()) {
                        DialogHelper.showMessage(getContext(), getString(R.string.tip_change_home_owner));
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the parameters is shown as a message, and no request
            // is sent.
            DialogHelper.showMessage(getContext(), e.getMessage());
        }
    }
}
