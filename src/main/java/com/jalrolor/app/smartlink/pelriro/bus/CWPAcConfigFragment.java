/*
 * Edits the actions of an air-conditioning bus rule through four input groups and a device name
 * field. Each group has a register name field and value fields, and each value field stands for a
 * fixed numeric code. Groups 01 and 03 use codes 0 and 1, and 0 to 3; group 02 uses 1, 3 to 7 and
 * 11; group 04 holds a single number. When an existing rule is edited, onViewCreated copies each
 * stored action into the matching fields by its actionId and by the hex-parsed fromValues entry.
 * It then resets the action list. On submit, validateConfig builds one ProtocolAction for each
 * group whose name is filled: fromValues holds two-digit hex codes and toValues holds the typed
 * text at the same index. It rejects the form with a toast when a named group has no value, no
 * group is named, or the device name is empty.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import app.common.toast.SmartLinkApplication;
import app.device.command.BusCwpRule;
import app.util.ByteUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.CWPConfigBaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CWPAcConfigFragment extends CWPConfigBaseFragment {

    /**
     * Value fields are named after the code they are saved under, for example
     * groupTwoValueInputEleven is written with code 11.
     */
    private EditText groupOneValueInputOne;
    private EditText groupOneNameInput;
    private EditText groupOneValueInputZero;
    private EditText groupTwoValueInputOne;
    private EditText groupTwoNameInput;
    private EditText groupThreeNameInput;
    private EditText groupThreeValueInputZero;
    private EditText groupThreeValueInputOne;
    private EditText groupFourNameInput;
    private EditText groupFourValueInput;
    private EditText groupTwoValueInputFour;
    private EditText groupTwoValueInputThree;
    /**
     * Holds the rule's protocolName, both when shown and when saved.
     */
    private EditText deviceNameInput;
    private EditText groupThreeValueInputTwo;
    private EditText groupTwoValueInputSix;
    private EditText groupTwoValueInputSeven;
    private EditText groupTwoValueInputFive;
    private EditText groupTwoValueInputEleven;
    private EditText groupThreeValueInputThree;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public CWPAcConfigFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cwp_ac_config_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All of these ids must exist in cwp_ac_config_layout. A missing one leaves its field
        // null, and the setText or getText calls below then throw.
        groupOneNameInput = view.findViewById(R.id.ac_group_one_name_input_edittext);
        groupOneValueInputOne = view.findViewById(R.id.ac_group_one_input_one_edittext);
        groupOneValueInputZero = view.findViewById(R.id.ac_group_one_input_zero_edittext);

        groupTwoNameInput = view.findViewById(R.id.ac_group_two_name_input_edittext);
        groupTwoValueInputOne = view.findViewById(R.id.ac_group_two_input_one_edittext);
        groupTwoValueInputFour = view.findViewById(R.id.ac_group_two_input_four_edittext);
        groupTwoValueInputThree = view.findViewById(R.id.ac_group_two_input_three_edittext);
        groupTwoValueInputSix = view.findViewById(R.id.ac_group_two_input_six_edittext);
        groupTwoValueInputSeven = view.findViewById(R.id.ac_group_two_input_seven_edittext);
        groupTwoValueInputFive = view.findViewById(R.id.ac_group_two_input_five_edittext);
        groupTwoValueInputEleven = view.findViewById(R.id.ac_group_two_input_eleven_edittext);

        groupThreeNameInput = view.findViewById(R.id.ac_group_three_name_input_edittext);
        groupThreeValueInputZero = view.findViewById(R.id.ac_group_three_input_zero_edittext);
        groupThreeValueInputOne = view.findViewById(R.id.ac_group_three_input_one_edittext);
        groupThreeValueInputTwo = view.findViewById(R.id.ac_group_three_input_two_edittext);
        groupThreeValueInputThree = view.findViewById(R.id.ac_group_three_input_three_edittext);

        groupFourNameInput = view.findViewById(R.id.ac_group_four_name_input_edittext);
        groupFourValueInput = view.findViewById(R.id.ac_group_four_input_edittext);

        deviceNameInput = view.findViewById(R.id.cwp_device_name_input_edittext);

        // The base class's onClick turns this button's click into saveConfig.
        view.findViewById(R.id.button_submit).setOnClickListener(this);

        //编辑模式是初始化原有数据
        final BusCwpRule cwpObject = getCwpObject();
        // This runs in add mode too, so the protocol_name seeded by the caller's
        // "extra_BusCWPObject" appears as the default device name.
        deviceNameInput.setText(cwpObject.protocolName);

        // Fields are prefilled only for a saved rule (recordId above zero) that has actions; a new
        // rule shows empty groups.
        if (cwpObject.recordId > 0 && cwpObject.actions != null && cwpObject.actions.size() > 0) {
            for (BusCwpRule.ProtocolAction protocolAction : cwpObject.actions) {
                //01组开关
                if (protocolAction.actionId.equals("01")) {
                    groupOneNameInput.setText(protocolAction.register);
                    // The loop runs over toValues and reads fromValues at the same index. If
                    // fromValues is shorter, getString throws JSONException, which is caught per
                    // index so the other pairs still load. Example: fromValues ["01","00"] with
                    // toValues ["a","b"] puts "a" in the code-1 field and "b" in the code-0 field.
                    for (int i = 0; i < protocolAction.toValues.length(); i++) {
                        try {
                            String actionValueFrom = protocolAction.fromValues.getString(i);
                            // Codes other than 1 and 0 match no field and are skipped without
                            // error.
                            if (1 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupOneValueInputOne.setText(protocolAction.toValues.optString(i, ""));
                            } else if (0 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupOneValueInputZero.setText(protocolAction.toValues.optString(i, ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //02组开关
                else if (protocolAction.actionId.equals("02")) {
                    groupTwoNameInput.setText(protocolAction.register);
                    // Matching is by numeric value, so the order in which validateConfig wrote the
                    // codes does not matter. The code 11 written by toPaddedHex2(11) parses back
                    // to 11 here.
                    for (int i = 0; i < protocolAction.toValues.length(); i++) {
                        try {
                            String actionValueFrom = protocolAction.fromValues.getString(i);
                            if (1 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputOne.setText(protocolAction.toValues.optString(i, ""));
                            } else if (4 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputFour.setText(protocolAction.toValues.optString(i, ""));
                            } else if (3 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputThree.setText(protocolAction.toValues.optString(i, ""));
                            } else if (6 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputSix.setText(protocolAction.toValues.optString(i, ""));
                            } else if (7 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputSeven.setText(protocolAction.toValues.optString(i, ""));
                            } else if (5 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputFive.setText(protocolAction.toValues.optString(i, ""));
                            } else if (11 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupTwoValueInputEleven.setText(protocolAction.toValues.optString(i, ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //03组开关
                else if (protocolAction.actionId.equals("03")) {
                    groupThreeNameInput.setText(protocolAction.register);
                    for (int i = 0; i < protocolAction.toValues.length(); i++) {
                        try {
                            // Group 03 reads fromValues the same way as groups 01 and 02; any code
                            // outside 0 to 3 is ignored.
                            String actionValueFrom = protocolAction.fromValues.getString(i);
                            // Group 03 matches codes 0 to 3 by hex value.
                            if (0 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupThreeValueInputZero.setText(protocolAction.toValues.optString(i, ""));
                            } else if (1 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupThreeValueInputOne.setText(protocolAction.toValues.optString(i, ""));
                            } else if (2 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupThreeValueInputTwo.setText(protocolAction.toValues.optString(i, ""));
                            } else if (3 == ByteUtils.parseHexInt(actionValueFrom)) {
                                groupThreeValueInputThree.setText(protocolAction.toValues.optString(i, ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //04 回路数选择
                else if (protocolAction.actionId.equals("04")) {
                    groupFourNameInput.setText(protocolAction.register);
                    // Group 04 stores its number as hex in toValues[0], which is parsed back and
                    // shown in decimal. For example, input "12" saved as toPaddedHex2(12) shows
                    // "12" again.
                    groupFourValueInput.setText(String.valueOf(ByteUtils.parseHexInt(protocolAction.toValues.optString(0, ""))));
                }
            }
        }

        // Sets a fresh, non-null list after the prefill. saveConfig and validateConfig call
        // clear() on it without a null check, and a new rule may arrive with no actions list.
        cwpObject.actions = new ArrayList<>(10);
    }

    @Override
    protected boolean validateConfig(BusCwpRule cwpObject) {
        // Clears again so that repeated submits, including ones that failed part-way, never stack
        // duplicate actions.
        cwpObject.actions.clear();
        //组一
        String groupOneNameInputString = groupOneNameInput.getText().toString().trim();

        // A group counts only when its name is filled; values typed into an unnamed group are
        // dropped without a warning.
        if (!TextUtils.isEmpty(groupOneNameInputString)) {
            String configOneInputOneString = groupOneValueInputOne.getText().toString().trim();
            String configOneinputZeroString = groupOneValueInputZero.getText().toString().trim();

            // A named group needs at least one value. The method returns before adding anything
            // for this group, so actions already added by earlier groups stay in the list, but
            // saveConfig sends nothing.
            if (TextUtils.isEmpty(configOneInputOneString) && TextUtils.isEmpty(configOneinputZeroString)) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_cwp_config_validate_input_error_1));
                return false;
            }

            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = groupOneNameInputString;
            action.actionId = "01";
            action.fromValues = new JSONArray();
            action.toValues = new JSONArray();

            // fromValues and toValues are appended in pairs, so index i of one always belongs to
            // index i of the other. A code is written only when its field is not empty.
            if (!TextUtils.isEmpty(configOneInputOneString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(1));
                action.toValues.put(configOneInputOneString);
            }

            if (!TextUtils.isEmpty(configOneinputZeroString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(0));
                action.toValues.put(configOneinputZeroString);
            }
            cwpObject.actions.add(action);
        }

        //组二
        String groupTwoNameInputString = groupTwoNameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(groupTwoNameInputString)) {
            String configTwoInputOneString = groupTwoValueInputOne.getText().toString().trim();
            String configTwoInputFourString = groupTwoValueInputFour.getText().toString().trim();
            String configTwoInputThreeString = groupTwoValueInputThree.getText().toString().trim();
            String configTwoInputSixString = groupTwoValueInputSix.getText().toString().trim();
            String configTwoInputSevenString = groupTwoValueInputSeven.getText().toString().trim();
            String configTwoInputFiveString = groupTwoValueInputFive.getText().toString().trim();
            String configTwoInputElevenString = groupTwoValueInputEleven.getText().toString().trim();

            if (TextUtils.isEmpty(configTwoInputOneString) && TextUtils.isEmpty(configTwoInputFourString) && TextUtils.isEmpty(configTwoInputThreeString) && TextUtils.isEmpty(configTwoInputSixString) && TextUtils.isEmpty(configTwoInputSevenString) && TextUtils.isEmpty(configTwoInputFiveString) && TextUtils.isEmpty(configTwoInputElevenString)) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_cwp_config_validate_input_error_2));
                return false;
            }
            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = groupTwoNameInputString;
            action.actionId = "02";
            action.fromValues = new JSONArray();
            action.toValues = new JSONArray();

            // Codes are written in the order 1, 4, 3, 6, 5, 11, 7, not in numeric order. The
            // prefill in onViewCreated matches by value, so it reads them correctly either way.
            if (!TextUtils.isEmpty(configTwoInputOneString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(1));
                action.toValues.put(configTwoInputOneString);
            }

            if (!TextUtils.isEmpty(configTwoInputFourString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(4));
                action.toValues.put(configTwoInputFourString);
            }

            if (!TextUtils.isEmpty(configTwoInputThreeString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(3));
                action.toValues.put(configTwoInputThreeString);
            }

            if (!TextUtils.isEmpty(configTwoInputSixString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(6));
                action.toValues.put(configTwoInputSixString);
            }

            if (!TextUtils.isEmpty(configTwoInputFiveString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(5));
                action.toValues.put(configTwoInputFiveString);
            }

            if (!TextUtils.isEmpty(configTwoInputElevenString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(11));
                action.toValues.put(configTwoInputElevenString);
            }

            if (!TextUtils.isEmpty(configTwoInputSevenString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(7));
                action.toValues.put(configTwoInputSevenString);
            }
            cwpObject.actions.add(action);
        }

        //组三
        String groupThreeNameInputString = groupThreeNameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(groupThreeNameInputString)) {
            // configThreeInputOneString reads the zero field and is saved under code 0. Each of
            // the following names is likewise one above the code its field uses.
            String configThreeInputOneString = groupThreeValueInputZero.getText().toString().trim();
            String configThreeInputTwoString = groupThreeValueInputOne.getText().toString().trim();
            String configThreeInputThreeString = groupThreeValueInputTwo.getText().toString().trim();
            String configThreeInputOFourString = groupThreeValueInputThree.getText().toString().trim();

            if (TextUtils.isEmpty(configThreeInputOneString) && TextUtils.isEmpty(configThreeInputTwoString) && TextUtils.isEmpty(configThreeInputThreeString) && TextUtils.isEmpty(configThreeInputOFourString)) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_cwp_config_validate_input_error_3));
                return false;
            }
            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = groupThreeNameInputString;
            action.actionId = "03";
            action.fromValues = new JSONArray();
            action.toValues = new JSONArray();

            if (!TextUtils.isEmpty(configThreeInputOneString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(0));
                action.toValues.put(configThreeInputOneString);
            }

            if (!TextUtils.isEmpty(configThreeInputTwoString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(1));
                action.toValues.put(configThreeInputTwoString);
            }

            if (!TextUtils.isEmpty(configThreeInputThreeString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(2));
                action.toValues.put(configThreeInputThreeString);
            }

            if (!TextUtils.isEmpty(configThreeInputOFourString)) {
                action.fromValues.put(ByteUtils.toPaddedHex2(3));
                action.toValues.put(configThreeInputOFourString);
            }
            cwpObject.actions.add(action);
        }

        //组四
        String groupFourNameInputString = groupFourNameInput.getText().toString().trim();

        if (!TextUtils.isEmpty(groupFourNameInputString)) {
            String configFourInputString = groupFourValueInput.getText().toString().trim();

            // Only emptiness is checked here; the text must also be a decimal integer, or
            // Integer.valueOf below throws NumberFormatException, which saveConfig does not catch.
            if (TextUtils.isEmpty(configFourInputString)) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_cwp_config_validate_input_error_4));
                return false;
            }
            BusCwpRule.ProtocolAction action = new BusCwpRule.ProtocolAction();
            action.register = groupFourNameInputString;
            action.actionId = "04";
            action.fromValues = new JSONArray();
            action.toValues = new JSONArray();

            // Group 04 always has a single pair: the fixed from-value "01" and the typed number as
            // two-digit hex, for example "12" becomes toPaddedHex2(12).
            action.fromValues.put("01");
            action.toValues.put(ByteUtils.toPaddedHex2(Integer.valueOf(configFourInputString)));
            cwpObject.actions.add(action);
        }

        // Rejects a form where no group is named, because a rule must carry at least one action.
        if (cwpObject.actions.size() == 0) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_bus_cwp_verify_error_2));
            return false;
        }

        // The device name is checked last, so a group error is reported before a missing name.
        String deviceNameInputString = deviceNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(deviceNameInputString)) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.message_cwp_config_validate_device_input_error));
            return false;
        }
        // protocolName changes only when every check has passed.
        cwpObject.protocolName = deviceNameInputString;
        return true;
    }
}
