/*
 * Edits one UART key on top of the address dialog: its name, code, baud rate, data format and
 * mode. setDeviceKeyHelper must supply a helper that holds a loaded key, and applyDefaultText
 * copies the helper's fields into the views. Save and Test each read the views back, convert the
 * code to hex, and write code, params and mode into the same helper. The helper then builds a
 * DeviceKey for the KeyEditListener's onSave or onTest, and saving also closes the dialog. The
 * baud and format arrays loaded in onCreate are parallel, since one spinner position indexes both
 * a value and a name.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import com.jalrolor.app.smartlink.R;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceKey;

import app.device.command2.BaseFrameBuilder;

import app.common.toast.SmartLinkApplication;


import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import java.io.UnsupportedEncodingException;

/**
 * @description 用户用来编辑自适应和2.4G，Modbus的关键数据
 */
public class UARTKeyEditDialogFragment extends RF2_4GAndModbusAddressInputDialogFragment {
    /**
     * Static, so the last saved spinner positions carry over to later dialogs in the same process;
     * they are used when the loaded key has no params.
     */
    protected static int lastBaudIndex = -1;
    protected static int lastParityIndex = -1;
    protected Spinner baudSpinner;
    protected Spinner paritySpinner;
    protected RadioGroup encodingGroup;
    protected RadioGroup primaryGroup2;
    protected RadioGroup secondaryGroup2;
    private View extraRow;
    private View advancedLayout;
    private TextView titleView3;
    private CharSequence title3;
    private AbstractUARTDeviceKeyObjectHelper deviceKeyHelper = null;
    /**
     * formatValues/formatNames and baudValues/baudNames are index-aligned resource arrays filled
     * in onCreate.
     */
    protected int[] formatValues = null;
    protected int[] baudValues = null;
    protected String[] formatNames = null;
    protected String[] baudNames = null;
    protected EditText nameEdit;
    /**
     * When true, saving needs a non-empty name, and the extra row is shown.
     */
    private boolean keyRequired = true;
    private boolean advancedVisible = true;
    protected RadioButton selectedRadio2;
    private boolean updatingChecks2 = false;
    protected KeyEditListener listener = null;

    /**
     * Only in hex mode: appends a CRC-16 of the entered hex bytes, writing the two bytes from
     * shortToBytes in reverse order. Input that hexToBytes rejects leaves the text unchanged, and
     * the exception is only printed.
     */
    private void appendChecksum(View v) {
        if (encodingGroup.getCheckedRadioButtonId() == R.id.hex) {
            String input = inputView.getText().toString().trim();
            if (TextUtils.isEmpty(input)) return;
            try {
                ByteUtils.hexToBytes(input);
                byte[] checksumBytes = ByteUtils.shortToBytes(BaseFrameBuilder.crc16(ByteUtils.hexToBytes(input)));
                inputView.setText(input + ByteUtils.toHex(checksumBytes[1]) + ByteUtils.toHex(checksumBytes[0]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the parent's defaults without calling super, and throws if no helper is set. Also
     * reads the name of the helper's keyObject, so a key must be loaded.
     */
    @Override
    protected void applyDefaultText() {
        AbstractUARTDeviceKeyObjectHelper helper = deviceKeyHelper;
        if (helper == null) {
            throw new RuntimeException("Please call setUARTDeviceKeyObjectWrapper() first");
        }
        if (inputView != null) {
            String code = helper.code;
            // The encoding radio is only set when there is a code; otherwise the layout's own
            // checked state stays.
            if (!TextUtils.isEmpty(code)) {
                if ("HEX".equals(deviceKeyHelper.encoding)) {
                    encodingGroup.check(R.id.hex);
                } else {
                    encodingGroup.check(R.id.str);
                }
            }
            inputView.setText(code);
            inputView.setSelection(inputView.getText().length());
        }
        if (titleView3 != null) {
            titleView3.setText(title3);
            titleView3.setVisibility(TextUtils.isEmpty(title3) ? View.GONE : View.VISIBLE);
        }
        nameEdit.setText(helper.keyObject.name);
        // Looks for the spinner position whose baud value equals the helper's baud code, and with
        // duplicates the last one wins. Params "32" give code 3 for this search.
        int botelvFlag = helper.getBaudCode();
        int selectedBaudIndex = -1;
        if (botelvFlag != -1) {
            for (int i = 0; i < baudValues.length; i++) {
                if (baudValues[i] == botelvFlag) {
                    selectedBaudIndex = i;
                }
            }
        }
        // Fallbacks in order: the last saved position, then the entry named 9600.
        if (selectedBaudIndex == -1) {
            // 没有记住用户的波特率选择
            selectedBaudIndex = lastBaudIndex == -1 ? -1 : lastBaudIndex;
            if (selectedBaudIndex == -1) {
                // 默认9600
                for (int i= 0; i < baudNames.length; i++) {
                    if (baudNames[i].equals("9600")) {
                        // 默认选择
                        selectedBaudIndex = i;
                        break;
                    }
                }
            }

        }
        baudSpinner.setSelection(selectedBaudIndex);

        // The format code is used directly as the spinner position. With empty params it falls
        // back to the last saved position, then to the entry named 8-N-1.
        int parityIndex = helper.getFormatCode();
        if (parityIndex == -1) {
            parityIndex = lastParityIndex == -1 ? -1 : lastParityIndex;
            if (parityIndex == -1) {
                //默认是 8-N-1
                for (int i = 0; i < formatNames.length; i++) {
                    if (formatNames[i].equals("8-N-1")) {
                        // 默认选择
                        parityIndex = i;
                        break;
                    }
                }
            }
        }

        paritySpinner.setSelection(parityIndex);

        // A flag of 0xff selects the constant button and 0xf1 the system button. Any other flag
        // selects the second-group button whose tag, read as hex, equals it, so tag "f3" matches
        // 0xf3; with no match the earlier selection stays.
        if (advancedLayout != null) {
            if (helper.getModeFlag() == 0xff) {
                primaryGroup2.check(R.id.rf2_constant);
            } else if (helper.getModeFlag() == 0xf1) {
                primaryGroup2.check(R.id.rf2_system);
            } else {
                RadioButton radioButton;
                for (int i = 0, count = secondaryGroup2.getChildCount(); i < count; i++) {
                    if (secondaryGroup2.getChildAt(i) instanceof RadioButton) {
                        radioButton = (RadioButton) secondaryGroup2.getChildAt(i);
                        if (radioButton.getTag() != null) {
                            int modeFlag = Integer.valueOf((String) radioButton.getTag(), 16);
                            if (modeFlag == helper.getModeFlag()) {
                                secondaryGroup2.check(radioButton.getId());
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this for chaining; an empty title hides its view.
     */
    public QADKInputDialogFragment setDialogTitle(CharSequence title3) {
        this.title3 = title3;
        if (titleView3 != null) {
            titleView3.setText(title3);
            titleView3.setVisibility(TextUtils.isEmpty(this.title3) ? View.GONE : View.VISIBLE);
        }
        textPending = true;
        return this;
    }

    /**
     * The listener also becomes the base OnConfirmListener, whose onConfirm does nothing here; set
     * it before Save or Test is pressed.
     */
    public void setListener(KeyEditListener listener) {
        this.listener = listener;
        setOnConfirmListener(listener);
    }

    public interface KeyEditListener extends QADKInputDialogFragment.OnConfirmListener {
        /** The dialog reports its result through onSave/onTest; the plain confirm has nothing to add. */
        @Override
        default void onConfirm(String input, boolean changed) {
        }

        void onTest(DeviceKey deviceKey);

        void onSave(DeviceKey deviceKey);
    }

    /**
     * Must be called before applyDefaultText runs, which throws otherwise.
     */
    public void setDeviceKeyHelper(AbstractUARTDeviceKeyObjectHelper deviceKeyHelper) {
        this.deviceKeyHelper = deviceKeyHelper;
        this.textPending = true;
    }

    /**
     * 从布局上获取用户输入的数据，并同步更新到AbstractUARTDeviceKeyObjectHelper中
     * 如果用户的输入有问题，返回null
     */
    protected DeviceKey buildSaveObject() throws UnsupportedEncodingException {
        String name = nameEdit.getText().toString().trim();
        // Returns null, leaving the dialog open with no message, when a required name is empty or
        // the code is empty.
        if (keyRequired && TextUtils.isEmpty(name)) {
            return null;
        }
        String code = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (encodingGroup.getCheckedRadioButtonId() == R.id.hex) {
            boolean input_hex = true;
            // In hex mode the text counts as hex only if every character is 0–9, a–f, A–F or a
            // space.
            for (int i = 0, count = code.length(), c = 0; i < count && input_hex; i++) {
                c = code.codePointAt(i);
                if ((c >= 48 && c <= 57) || //数字
                        (c >= 97 && c <= 102 || c >= 65 && c <= 70) || // 字母大写小写
                        c == ' '
                ) {
                    continue;
                }
                input_hex = false;
            }
            DebugLog.debugPrint("UARTKeyEditDialogFragment", "buildFinalDeviceKeyObject() input " + code + ", isHexString= " + input_hex);
            // Hex text loses its spaces, so "01 03" becomes "0103". hexToBytes only validates it
            // here, and its NumberFormatException becomes a toast in onClick. Text with other
            // characters is UTF-8-encoded to hex instead.
            if (input_hex) {
                code = code.replaceAll("[_ ]", "");
                ByteUtils.hexToBytes(code);
                deviceKeyHelper.code = code;
            } else {
                code = ByteUtils.bytesToHex(code.trim().getBytes("UTF-8"), "");
                deviceKeyHelper.code = code;
            }
        } else {//立即把自定义字符串转为hex编码，跟输入hex对待一致
            // String mode stores "AB" as 4142. The local code keeps the raw text, so the display
            // text below shows the string, while the hex branches show hex.
            deviceKeyHelper.code = ByteUtils.bytesToHex(code.getBytes("UTF-8"), "");
        }

        // Remembered for the next dialog's defaults; each position indexes both the value array
        // and the name array.
        lastBaudIndex = baudSpinner.getSelectedItemPosition();
        lastParityIndex = paritySpinner.getSelectedItemPosition();
        deviceKeyHelper.setUartParams(baudValues[lastBaudIndex], formatValues[lastParityIndex]);
        // The mode flag is the selected radio's tag parsed as hex; with nothing selected the
        // helper keeps its current flag.
        if (selectedRadio2 != null) {
            deviceKeyHelper.setModeFlag(Integer.valueOf((String) selectedRadio2.getTag(), 16));
        }
        // Built with the loaded key's name and type and then renamed to the typed name; the
        // display text reads like "0103 (9600 8-N-1)".
        DeviceKey object = deviceKeyHelper.buildCurrentKeyObject();
        object.name = name;
        object.getKeyValue(0).text = code + " (" + baudNames[lastBaudIndex] + " " + formatNames[lastParityIndex] + ")";
        return object;
    }

    /**
     * 从布局上获取用户输入的数据，并同步更新到AbstractUARTDeviceKeyObjectHelper中
     * 如果用户的输入有问题，返回null
     */
    protected DeviceKey buildTestObject() throws UnsupportedEncodingException {
        // Same conversion as buildSaveObject, but with no name check and no update of the
        // remembered positions. The key is built under the name Test with the loaded key's type,
        // and its text is just the code.
        String code = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (encodingGroup.getCheckedRadioButtonId() == R.id.hex) {
            boolean input_hex = true;
            for (int i = 0, count = code.length(), c = 0; i < count && input_hex; i++) {
                c = code.codePointAt(i);
                if ((c >= 48 && c <= 57) || //数字
                        (c >= 97 && c <= 102 || c >= 65 && c <= 70) || // 字母大写小写
                        c == ' '
                ) {
                    continue;
                }
                input_hex = false;
            }
            DebugLog.debugPrint("UARTKeyEditDialogFragment", "buildFinalDeviceKeyObject() input " + code + ", isHexString= " + input_hex);
            if (input_hex) {
                code = code.replaceAll("[_ ]", "");
                ByteUtils.hexToBytes(code);
                deviceKeyHelper.code = code;
            } else {
                code = ByteUtils.bytesToHex(code.trim().getBytes("UTF-8"), "");
                deviceKeyHelper.code = code;
            }
        } else {
            // String mode trims the text before encoding it.
            code = code.trim();
            //立即把自定义字符串转为hex编码，跟输入hex对待一致
            deviceKeyHelper.code = ByteUtils.bytesToHex(code.getBytes("UTF-8"), "");
        }

        deviceKeyHelper.setUartParams(baudValues[baudSpinner.getSelectedItemPosition()], formatValues[paritySpinner.getSelectedItemPosition()]);
        if (selectedRadio2 != null) {
            deviceKeyHelper.setModeFlag(Integer.valueOf((String) selectedRadio2.getTag(), 16));
        }
        DeviceKey object = deviceKeyHelper.buildDeviceKeyObject("Test", deviceKeyHelper.keyObject.type);
        object.getKeyValue(0).text = code;
        return object;
    }

    @Override
    public void onClick(View v) {
        // Saves and closes only when a key was built; a null result leaves the dialog open.
        if (v.getId() == R.id.button_confirm) {
            try {
                DeviceKey object = buildSaveObject();
                if (object != null) {
                    // 通知listener保存object
                    listener.onSave(object);
                    if (callback != null) {
                        callback.onClick(getDialog(), -1);
                    } else {
                        dismissIfShown();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.hex_number_format_error));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                SmartLinkApplication.current().showToast(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
            }
        } else if (v.getId() == R.id.button_neutral) {
            try {
                DeviceKey object = buildTestObject();
                if (object != null) {
                    listener.onTest(object);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.hex_number_format_error));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                SmartLinkApplication.current().showToast(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Loads the parallel value and name arrays for the two spinners, and labels the neutral button
     * as the test button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formatValues = getResources().getIntArray(R.array.uart_format_values);
        baudValues = getResources().getIntArray(R.array.uart_botelv_values);
        formatNames = getResources().getStringArray(R.array.uart_format);
        baudNames = getResources().getStringArray(R.array.uart_botelv);
        setNeutralText(getString(R.string.device_key_test_button));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.uart_key_edit_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.key_name);
        extraRow = view.findViewById(R.id.hide_aarb2);
        if (extraRow != null) {
            extraRow.setVisibility(keyRequired ? View.VISIBLE : View.GONE);
        }
        // These are the same layout ids the parent wires in its onViewCreated. A RadioGroup holds
        // one change listener, so setting it here replaces the parent's handlers, and selections
        // are tracked in selectedRadio2.
        advancedLayout = view.findViewById(R.id.keystoreLayout);
        if (advancedLayout != null) {
            advancedLayout.setVisibility(advancedVisible ? View.VISIBLE : View.GONE);
            primaryGroup2 = (RadioGroup) view.findViewById(R.id.llArmLayout1);
            secondaryGroup2 = (RadioGroup) view.findViewById(R.id.llArmLayout2);
            primaryGroup2.setOnCheckedChangeListener(
                    (group, checkedId) -> onFirstGroupChecked(group, checkedId));
            secondaryGroup2.setOnCheckedChangeListener(
                    (group, checkedId) -> onSecondGroupChecked(group, checkedId));
            primaryGroup2.check(R.id.rf2_constant);
        }
        // The append button adds the checksum to the code field.
        view.findViewById(R.id.append).setOnClickListener(appendView -> appendChecksum(appendView));
        baudSpinner = (Spinner) view.findViewById(R.id.baud);
        paritySpinner = (Spinner) view.findViewById(R.id.parity);
        encodingGroup = (RadioGroup) view.findViewById(R.id.encoding);
        titleView3 = (TextView) view.findViewById(R.id.title3);
        if (titleView3 != null) {
            titleView3.setText(title3);
            titleView3.setVisibility(TextUtils.isEmpty(title3) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same guard as the parent's: the nested -1 callback from clearCheck returns early, so
     * selectedRadio2 keeps the new choice.
     */
    private void onFirstGroupChecked(RadioGroup group, int checkedId) {
        if (updatingChecks2) {
            return;
        }
        updatingChecks2 = true;
        secondaryGroup2.clearCheck();
        selectedRadio2 = group.findViewById(checkedId);
        updatingChecks2 = false;
    }

    /**
     * Mirror of onFirstGroupChecked for the second group.
     */
    private void onSecondGroupChecked(RadioGroup group, int checkedId) {
        if (updatingChecks2) {
            return;
        }
        updatingChecks2 = true;
        primaryGroup2.clearCheck();
        selectedRadio2 = group.findViewById(checkedId);
        updatingChecks2 = false;
    }
}
