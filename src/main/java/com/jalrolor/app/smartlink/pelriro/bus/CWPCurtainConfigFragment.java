/*
 * Edits one bus CWP rule as a curtain, using a register field, three value fields for open, close
 * and valve, and a name field. onViewCreated fills the fields from the rule returned by
 * getCwpObject, but loads the register and values only for a saved rule. Clicks on the submit
 * button go to this fragment as listener. validateConfig works the other way: it rebuilds the
 * rule's actions from the fields as one action with id "01", pairs the from-codes 1, 0 and 2 with
 * the entered values, and then sets the rule's name.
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

public class CWPCurtainConfigFragment extends CWPConfigBaseFragment {
    /**
     * Holds the rule's protocolName. It is filled on load and written back only when
     * validateConfig succeeds.
     */
    private EditText configNameEdit;

    /**
     * 开和第一个开关
     */
    private EditText firstValueEdit;
    /**
     * 关闭，第二个开关
     */
    private EditText secondValueEdit;
    /**
     * 第三个阀门
     */
    private EditText thirdValueEdit;
    /**
     * 控制点(控制码)
     */
    private EditText titleEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cwp_curtain_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.edit_title);
        firstValueEdit = (EditText) view.findViewById(R.id.edit_value_1);
        secondValueEdit = (EditText) view.findViewById(R.id.edit_value_2);
        thirdValueEdit = (EditText) view.findViewById(R.id.edit_value_3);

        configNameEdit = (EditText) view.findViewById(R.id.account_edit);
        view.findViewById(R.id.button_submit).setOnClickListener(this);

        final BusCwpRule object = getCwpObject();
        configNameEdit.setText(object.protocolName);
        // Only a saved rule, with an id above zero, has its actions shown. A new rule gets just
        // its name.
        if (object.id > 0) {
            List<BusCwpRule.ProtocolAction> actions = object.actions;
            if (actions != null && actions.size() > 0) {
                for(BusCwpRule.ProtocolAction action : object.actions) {
                    // Only actions with id "01" are read. If several exist, the later one's
                    // register and values overwrite the earlier ones.
                    if (action.actionId.equals("01")) {
                        titleEdit.setText(action.register);
                        // fromValues and toValues are parallel arrays read at the same index. The
                        // loop runs by the length of toValues. A missing fromValues entry throws
                        // JSONException, which is caught for that index alone, so later indexes
                        // still load.
                        for(int i=0;i < action.toValues.length(); i++) {
                            try {
                                // The parsed from-code picks the field: 1 goes to open, 0 to close
                                // and 2 to valve. Any other code is skipped. A toValues entry
                                // missing at i shows as empty text.
                                String fromValue = action.fromValues.getString(i);
                                //1 是开，0是关 2 是阀门
                                if (1 == ByteUtils.parseHexInt(fromValue)) {
                                    firstValueEdit.setText(action.toValues.optString(i, ""));
                                } else if (0 == ByteUtils.parseHexInt(fromValue)) {
                                    secondValueEdit.setText(action.toValues.optString(i, ""));
                                } else if (2 == ByteUtils.parseHexInt(fromValue)) {
                                    thirdValueEdit.setText(action.toValues.optString(i, ""));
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
        // Clearing first makes each call replace the rule's actions rather than add to them. The
        // clear runs even when a later check fails, so a rejected form leaves the rule with either
        // no actions or the one new action.
        object.actions.clear();

        String registerString = titleEdit.getText().toString().trim();
        // A blank register skips building any action, so the size check below then fails with the
        // no-action message.
        if (!TextUtils.isEmpty(registerString)) {
            String openValue = firstValueEdit.getText().toString().trim();
            String closeValue = secondValueEdit.getText().toString().trim();
            String thirdValue = thirdValueEdit.getText().toString().trim();
            // If a register is given but all three values are blank, the form is rejected before
            // any action is made.
            if (TextUtils.isEmpty(openValue) && TextUtils.isEmpty(closeValue) && TextUtils.isEmpty(thirdValue)) {
                SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_curtain_no_value));
                return false;
            }
            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = registerString;
            action.actionId = "01";
            // Each non-blank value appends one pair, in the fixed order open, close, valve. For
            // example, open "A" and valve "B" give fromValues [toPaddedHex2(1), toPaddedHex2(2)]
            // and toValues ["A", "B"], which onViewCreated reads back by parsing each code.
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
            //阀门
            if (!TextUtils.isEmpty(thirdValue)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(2));
                action.toValues.put(thirdValue);
            }

            object.actions.add(action);
        }
        if (object.actions.size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_curtain_no_action));
            return false;
        }


        // The name is checked last, so the actions above are already rewritten when an empty name
        // rejects the form. protocolName itself is set only on success.
        String configName = configNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(configName)) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.error_cwp_config_name_empty));
            return false;
        }
        object.protocolName = configName;

        return true;
    }
}
