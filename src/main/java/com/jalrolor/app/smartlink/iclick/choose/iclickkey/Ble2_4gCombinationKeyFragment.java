/*
 * Builds a dialog where the user picks one base key of the current 2.4G remote, ticks modifier
 * keys, and names a new combination key. onCreate parses the arguments and fills the adapter with
 * the remote's keys that carry no modifier flag. onViewCreated wires the modifier check boxes and
 * the OK and Cancel buttons. Clicks on list items and changes to the check boxes rebuild a text
 * preview. On OK, a new DeviceKey is made by copying the selected key's value with its flag byte
 * replaced, then passed to the callback or posted on the EventBus.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ItemWrapper;
import app.device.command.LabelProvider;
import app.device.command.QueryParams;

import app.common.toast.SmartLinkApplication;

import callback.KeySelectCallback;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;

import iclick.remote.ICLickRemoteHelper;

import scene.BaseItemViewHolder;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 给蓝牙2.4g遥控器的组合键添加自定义组合键
 */
public class Ble2_4gCombinationKeyFragment extends QADKDialogFragment implements View.OnClickListener {
    protected QADKRecyclerView recyclerView;
    protected RecyclerBaseAdapter<LabelProvider> adapter;
    /**
     * Parsed from the "Intents:extra_json_query" argument; used to load the key list and set as
     * the new key's device.
     */
    protected DeviceControllerObject queryParams;
    private QueryParams chooseParams;
    private TextView keyPreview;
    private EditText nameInput;
    /**
     * Order of this list sets the order of names in the preview; the flag bits come from each
     * view's tag, not from its position.
     */
    private List<CheckedTextView> modifierViews = new ArrayList<>(20);
    /**
     * Reused for each preview; it is cleared at the start of every rebuild.
     */
    private StringBuilder keyBuilder = new StringBuilder();
    private CheckedTextView.OnCheckedChangeListener checkListener = new CheckedTextView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckedTextView checkedTextView, boolean isChecked) {
            updateKeyPreview();
        }
    };
    private KeySelectCallback listener;
    /**
     * Base key chosen in the list; onClick checks it for null before building a new key.
     */
    private LabelProvider selectedKey;
    /**
     * Adapter position of selectedKey, or -1 when nothing is selected, so the old row can be
     * redrawn as unchecked.
     */
    private int selectedPosition = -1;


    /**
     * Joins the checked modifier names, each followed by "+", then the selected key's label. For
     * example, checked "Left Ctrl" and "Right Shift" with key "A" gives "Ctrl+Shift+A". With no
     * key selected the text ends in "+".
     */
    private void updateKeyPreview() {
        keyBuilder.setLength(0);
        for (CheckedTextView v : modifierViews) {
            if (v.isChecked()) {
                String keyText = v.getText().toString();
                // Left and right variants show the same name, so checking both "Left Ctrl" and
                // "Right Ctrl" shows "Ctrl+Ctrl+".
                keyText = keyText.replace("Left ", "").replace("Right ", "");
                keyBuilder.append(keyText).append("+");
            }
        }

        LabelProvider keyIndex = selectedKey;
        if (keyIndex != null) {
            keyBuilder.append(keyIndex.getLabel());
        }

        keyPreview.setText(keyBuilder.toString());
    }

    /**
     * Keeps only keys whose real value starts with "02" and whose next two characters are "00",
     * meaning no modifier flag is set. For example, "0200…" is kept and "0201…" is skipped. Each
     * kept key is wrapped in an ItemWrapper.
     */
    protected List<LabelProvider> getDeviceKeys(DeviceControllerObject deviceControllerObject) {
        List<LabelProvider> deviceKeys = new ArrayList<>(39);
        List<DeviceKey> defaultKeys = ICLickRemoteHelper.getDeviceKeys(getActivity(), ICLickRemoteHelper.currentRemote, deviceControllerObject, chooseParams);
        for (DeviceKey deviceKey : defaultKeys) {
            // Only the first value of each key is checked; a key with no values would throw here.
            DeviceKey.KeyValue keyValue = deviceKey.values.get(0);
            String realKey;
            if (deviceKey.isUartKey()) {
                // UartUsb类型的键值前18个字符不参与判断，从第18位开始才是实际的键值
                realKey = keyValue.value.substring(18);
                DebugLog.debugPrint("QADKDialogFragment", "getDeviceKeys UartUsb realUsbCode " + realKey);
            } else {
                realKey = keyValue.value;
            }
            if (!realKey.startsWith("02")) {
                DebugLog.debugPrint("QADKDialogFragment", "getDeviceKeys ignore 键值非02开头的键" + deviceKey.toString() + ", value=" + keyValue.value);
                continue;
            }
            // These two characters are the flag slot that onClick later overwrites. For Uart keys
            // they sit after the 18-character prefix, at 20–21 of the full value.
            String thirdValue = realKey.substring(2, 4);
            if (!thirdValue.equals("00")) {
                continue;
            }
            // Every list item is an ItemWrapper, which is what lets onClick cast selectedKey back
            // to one.
            deviceKeys.add(new ItemWrapper(deviceControllerObject, deviceKey));
        }
        return deviceKeys;
    }

    /**
     * When set, OK hands the new key to this callback instead of posting a DeviceChangeEvent.
     */
    public void setListener(KeySelectCallback listener) {
        this.listener = listener;
    }

    /**
     * Centers the dialog and sizes it to the full display, measured from the activity's default
     * display.
     */
    @Override
    protected void adjustWindowAttributes() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // 设置window背景，默认的背景会有Padding值，不能全屏。当然不一定要是透明，你可以设置其他背景，替换默认的背景即可。
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            DebugLog.debugPrint("QADKDialogFragment", "adjustWindowAttr() gravity " + windowParams.gravity);
            windowParams.gravity = Gravity.CENTER;
            Point outSize = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
            windowParams.width = outSize.x;
            windowParams.height = outSize.y;
            window.setAttributes(windowParams);
        }

    }

    /**
     * Item views and the OK and Cancel buttons share this handler. An item view's tag holds its
     * view holder, and the buttons are then matched by id.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof BaseItemViewHolder) {
            BaseItemViewHolder viewHolder = (BaseItemViewHolder) v.getTag();
            // Clicking the row that is already selected does nothing, so the preview and checked
            // state stay as they are.
            if (selectedKey == null || (selectedKey != null && selectedKey != viewHolder.item)) {
                selectedKey = viewHolder.item;
                // Redrawing the old row runs bindData, which unchecks it because it no longer
                // equals selectedKey.
                if (selectedPosition != -1) {
                    adapter.notifyItemChanged(selectedPosition);
                }
                selectedPosition = viewHolder.getAdapterPosition();
                viewHolder.setChecked(true);
                updateKeyPreview();
            }
        }
        switch (v.getId()) {
            case R.id.cancel:
                BaseDialogFragment.dismissHostFragment(Ble2_4gCombinationKeyFragment.this);
                break;
            case R.id.ok:
                // An empty or blank name returns with no message, and the dialog stays open.
                final String keyName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyName)) {
                    return;
                }
                if (selectedKey == null) {
                    SmartLinkApplication.current().showToast(R.string.wulitai_key_plz_select_source_key);
                    return;
                }
                DeviceKey tmpKey = new DeviceKey();
                tmpKey.name = keyName;
                tmpKey.device = queryParams;
                DeviceKey.KeyValue tmpKeyValue = new DeviceKey.KeyValue();
                tmpKey.values.add(tmpKeyValue);
                // 每个选中的修饰键的tag是它在标志字节中的位序号
                int flag = 0;
                // Each checked view sets the bit named by its tag. For example, tags "0" and "2"
                // give flag 1 | 4 = 5. Two views with the same tag set the same bit only once.
                for (CheckedTextView view : modifierViews) {
                    if (view.isChecked()) {
                        flag |= (1 << Integer.valueOf(view.getTag().toString()));
                    }
                }
                // The new key copies the source key's type and subType, and keeps every character
                // of its value except the flag slot.
                DeviceKey sourceKey = ((ItemWrapper) selectedKey).item;
                DeviceKey.KeyValue sourceTmpKeyValue = sourceKey.getKeyValue(0);
                tmpKeyValue.type = sourceTmpKeyValue.type;
                tmpKeyValue.subType = sourceTmpKeyValue.subType;
                if (sourceKey.isUartKey()) {
                    // UartUsb类型的键值前有18个字符，修饰键标志位于第20、21位
                    tmpKeyValue.value = sourceTmpKeyValue.value.substring(0, 20) + ByteUtils.toPaddedHex2(flag) + sourceTmpKeyValue.value.substring(22);
                    DebugLog.debugPrint("QADKDialogFragment", "save UartUsb newValue = " + tmpKeyValue.value + ", oldValue=" + sourceTmpKeyValue.value);
                } else {
                    // Non-Uart values keep characters 0–1 ("02"), then the new flag, then
                    // everything from index 4 on.
                    tmpKeyValue.value = sourceTmpKeyValue.value.substring(0, 2) + ByteUtils.toPaddedHex2(flag) + sourceTmpKeyValue.value.substring(4);
                }
                // Exactly one of the two delivery paths runs: the callback when one is set,
                // otherwise an event with id model_ble_2_4g_device_key.
                if (listener != null) {
                    listener.onKeySelected(tmpKey);
                } else {
                    DeviceChangeEvent event = new DeviceChangeEvent();
                    event.eventId = R.id.model_ble_2_4g_device_key;
                    event.data = tmpKey;
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    /**
     * The adapter and key list are built here, before any view exists, so onViewCreated can attach
     * the adapter at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string when the choose-params argument is absent, and that string
        // is then passed to fromJson.
        String queryParamsJson = getArguments().getString("extra_choose_params", "");
        chooseParams = QueryParams.fromJson(queryParamsJson);
        queryParams = new DeviceControllerObject();
        queryParamsJson = getArguments().getString("Intents:extra_json_query");
        queryParams.parseJson(queryParamsJson);
        adapter = new RecyclerBaseAdapter<LabelProvider>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View rootView = LayoutInflater.from(getContext()).inflate(R.layout.channel_key, parent, false);
                QADKRecyclerView.BaseViewHolder<LabelProvider> viewHolder = new BaseItemViewHolder(rootView) {
                    @Override
                    public void bindData(LabelProvider bindData) {
                        super.bindData(bindData);
                        // Recycled holders recompute their checked state from selectedKey, so only
                        // the selected key's row shows as checked.
                        if (bindData.equals(Ble2_4gCombinationKeyFragment.this.selectedKey)) {
                            setChecked(true);
                        } else {
                            setChecked(false);
                        }

                    }
                };
                // Item clicks go to the fragment's onClick, where the holder is read from the
                // view's tag.
                viewHolder.setClickListener(Ble2_4gCombinationKeyFragment.this);
                return viewHolder;
            }
        };

        // The search below matches selectedKey against the freshly built list and stores its
        // index, leaving -1 when there is no match.
        selectedPosition = -1;
        List<LabelProvider> deviceKeys = getDeviceKeys(queryParams);
        for (int i = 0; i < deviceKeys.size(); i++) {
            LabelProvider labelProvider = deviceKeys.get(i);
            if (labelProvider.equals(selectedKey)) {
                selectedKey = labelProvider;
                selectedPosition = i;
                break;
            }
        }
        adapter.replaceItems(deviceKeys);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ble_combination_key, container, false);
        return rootView;
    }

    /**
     * Must run after onCreate because it attaches the adapter built there. Preview updates need
     * keyPreview, which is set here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.qadkRecyclerView);
        recyclerView.setAdapter(adapter);
        // Lays the list out with the arguments 1, -1, 0 and -1, as the helper defines them.
        recyclerView.initLayout(1, -1, 0,
                -1);
        recyclerView.scheduleLayoutAnimation();

        // 准备Modifer键值
        CheckedTextView v1 = (CheckedTextView) view.findViewById(R.id.key1);
        // Views are added in the order key1, key2, key3, key4, key44, key5, key6, key7, key8,
        // key88, and the preview follows that order.
        modifierViews.add(v1);
        CheckedTextView v2 = (CheckedTextView) view.findViewById(R.id.key2);
        modifierViews.add(v2);
        CheckedTextView v3 = (CheckedTextView) view.findViewById(R.id.key3);
        modifierViews.add(v3);
        CheckedTextView v4 = (CheckedTextView) view.findViewById(R.id.key4);
        modifierViews.add(v4);
        CheckedTextView v5 = (CheckedTextView) view.findViewById(R.id.key44);
        modifierViews.add(v5);
        CheckedTextView v6 = (CheckedTextView) view.findViewById(R.id.key5);
        modifierViews.add(v6);
        CheckedTextView v7 = (CheckedTextView) view.findViewById(R.id.key6);
        modifierViews.add(v7);
        CheckedTextView v8 = (CheckedTextView) view.findViewById(R.id.key7);
        modifierViews.add(v8);
        CheckedTextView v9 = (CheckedTextView) view.findViewById(R.id.key8);
        modifierViews.add(v9);
        CheckedTextView v10 = (CheckedTextView) view.findViewById(R.id.key88);
        modifierViews.add(v10);

        keyPreview = (TextView) view.findViewById(R.id.key_preview);
        nameInput = (EditText) view.findViewById(R.id.key_name);
        // Any tick or untick rebuilds the preview, and keyPreview has already been looked up by
        // this point.
        for (CheckedTextView v : modifierViews) {
            v.setOnCheckedChangeListener(checkListener);
        }
        // OK and Cancel share the fragment's onClick and are told apart by view id.
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }
}
