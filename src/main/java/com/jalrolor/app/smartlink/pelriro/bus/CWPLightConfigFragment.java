/*
 * Edits one bus CWP rule as a light, with a register, an open value, a close value and a name.
 * onViewCreated loads these from the saved rule given by getCwpObject. validateConfig writes them
 * back as a single action with id "01", pairing the from-codes 1 and 0 with the entered values,
 * and then sets the rule's name.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.util.ByteUtils;

import app.device.command.BusCwpRule;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.CWPConfigBaseFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CWPLightConfigFragment extends CWPConfigBaseFragment {
    private EditText titleEdit;
    private EditText firstValueEdit;
    private EditText secondValueEdit;
    private EditText configNameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cwp_light_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.edit_title);
        firstValueEdit = (EditText) view.findViewById(R.id.edit_value_1);
        secondValueEdit = (EditText) view.findViewById(R.id.edit_value_2);

        configNameEdit = (EditText) view.findViewById(R.id.account_edit);
        view.findViewById(R.id.button_submit).setOnClickListener(this);

        final BusCwpRule object = getCwpObject();
        // The name is shown for every rule. The register and values below are loaded only for a
        // saved rule with an id above zero.
        configNameEdit.setText(object.protocolName);
        if (object.id > 0) {
            List<BusCwpRule.ProtocolAction> actions = object.actions;
            if (actions != null && actions.size() > 0) {
                for(BusCwpRule.ProtocolAction action : object.actions) {
                    // Only actions with id "01" are read. A later matching action overwrites what
                    // an earlier one set.
                    if (action.actionId.equals("01")) {
                        titleEdit.setText(action.register);
                        // The loop runs by the length of toValues over the parallel fromValues
                        // array. A JSONException at one index is logged, and the loop goes on.
                        for(int i=0;i < action.toValues.length(); i++) {
                            try {
                                // A from-code that parses to 1 fills the open field, and 0 fills
                                // the close field. Other codes, such as the 2 the curtain form
                                // writes, are ignored here.
                                String fromValue = action.fromValues.getString(i);
                                //1 是开，0是关
                                if (1 == ByteUtils.parseHexInt(fromValue)) {
                                    firstValueEdit.setText(action.toValues.optString(i, ""));
                                } else if (0 == ByteUtils.parseHexInt(fromValue)) {
                                    secondValueEdit.setText(action.toValues.optString(i, ""));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean validateConfig(BusCwpRule object) {

        // saveConfig clears the rule's actions before calling this, so the rule holds only the
        // action built here.
        String registerString = titleEdit.getText().toString().trim();
        // A blank register builds no action, which the size check below turns into the no-action
        // message.
        if (!TextUtils.isEmpty(registerString)) {
            String openValue = firstValueEdit.getText().toString().trim();
            String closeValue = secondValueEdit.getText().toString().trim();
            // If both values are blank, the form is rejected even when a register is given.
            if (TextUtils.isEmpty(openValue) && TextUtils.isEmpty(closeValue)) {
                SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_curtain_no_value));
                return false;
            }
            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = registerString;
            action.actionId = "01";
            // These are parallel arrays: each non-blank value adds one from-code and one value at
            // the same index, open first. With only close "C" set, fromValues holds just
            // toPaddedHex2(0) and toValues holds ["C"].
            action.fromValues = new JSONArray();
            action.toValues = new JSONArray();
            //开
            if (!TextUtils.isEmpty(openValue)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(1));
                action.toValues.put(openValue);
            }
            //关
            if (!TextUtils.isEmpty(closeValue)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(0));
                action.toValues.put(closeValue);
            }
            object.actions.add(action);
        }
        // This fails when the register is empty, because saveConfig cleared the actions
        // beforehand.
        if (object.actions.size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_curtain_no_action));
            return false;
        }


        // The name is checked after the action is added, so a form rejected here still leaves that
        // action on the rule, but protocolName stays unchanged.
        String configName = configNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(configName)) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_config_name_empty));
            return false;
        }
        object.protocolName = configName;

        return true;
    }
}
