/*
 * Lets the user compose a macro key from single keys. A list of source keys is shown; tapping one
 * appends it to an ordered macro list that can be reordered by dragging, and delay steps or
 * per-row delays can be added through a time dialog. macroLength is a running byte count that
 * rises as steps are added and falls as they are removed, and any change that would take it past
 * 1000 is refused. Keys picked in a separate chooser screen arrive as DeviceChangeEvent posts, are
 * held in pendingKeys, and are appended on the next onResume. Pressing complete turns the list
 * into one macro DeviceKey and hands it to the callback, or posts it on the EventBus when no
 * callback is set.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.Attribute;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ItemWrapper;
import app.device.command.LabelProvider;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import app.common.toast.SmartLinkApplication;

import app.command.CommandFactory;

import iclick.remote.ICLickRemoteHelper;

import event.DeviceChangeEvent;

import callback.KeySelectCallback;

import scene.BaseItemViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.TimeDelayChooseDialogFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the rows of both lists, so onClick
 * tells the sources apart by the view's tag and id.
 */
public class KeyMacroConfigFragment extends QADKDialogFragment implements View.OnClickListener {
    /**
     * Query read from the arguments, which loadDeviceKeys passes on when fetching keys.
     */
    private QueryParams chooseParams;
    private EditText keyNameInput;
    /**
     * Row whose delay is being edited in the time dialog; onClick sets it before opening the
     * dialog and onTimeAddEvent clears it. When it is null there, the dialog came from add_time
     * and a new delay step is created instead.
     */
    private KeyViewHolder pendingTimeHolder;
    private KeySelectCallback keyChooseCallback;
    /**
     * Keys delivered by the chooser while this dialog is not in front; each onKeyGet replaces the
     * list instead of appending to it, and onResume drains it.
     */
    private List<DeviceKey> pendingKeys = new ArrayList<>(100);
    /**
     * Estimated encoded size of the macro in bytes: it starts at 2, and each step adds 3 plus the
     * byte length of its hex value, at two hex characters per byte. addKeyToList, the delete
     * branch of onClick, onTimeAddEvent and the preload in onViewCreated keep it in step with the
     * list.
     */
    int macroLength = 2;
    protected QADKRecyclerView sceneKeyList;
    protected QADKRecyclerView deviceKeyList;
    /**
     * Holds the selectable source keys from loadDeviceKeys; tapping a row appends that key to
     * deviceKeyAdapter.
     */
    protected RecyclerBaseAdapter<LabelProvider> sceneKeyAdapter;
    /**
     * Holds the macro steps in order; complete turns its items into the macro key.
     */
    protected RecyclerBaseAdapter<LabelProvider> deviceKeyAdapter;
    /**
     * Device the macro is built for, read from the arguments; its id decides whether chosen keys
     * get a device-name prefix.
     */
    protected DeviceControllerObject keyQuery;
    private DragItemTouchHelper.DragListener dragCallback = new DragItemTouchHelper.DragListener()
    {

        @Override
        public void onSwiped(int actionState) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The drop is finished, so the highlight set in onSelectedChanged is removed.
            if (viewHolder instanceof KeyViewHolder) {
                ((KeyViewHolder) viewHolder).itemView.setBackground(null);
            }

        }

        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            // Reorders the macro list live during a drag; macroLength needs no change because only
            // the order moves.
            deviceKeyAdapter.moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // State 0 is the idle state reported when a drag ends; any other state means a row was
            // just picked up, so that row gets the drag background.
            if (actionState == 0) {
            } else {
                if (viewHolder instanceof KeyViewHolder) {
                    ((KeyViewHolder) viewHolder).itemView.setBackgroundResource(R.drawable.base_list_item_item_drag_bg);
                }
            }
        }
    };

    /**
     * Appends one step only when reserveMacroLength accepts it. Otherwise it shows the too-long
     * message and returns false, so callers looping over keys can stop at the first refusal. A
     * scroll to the end is posted only when it is asked for and the list already holds 8 or more
     * rows.
     */
    private boolean addKeyToList(ItemWrapper item, boolean needScollToTOp) {
        if (reserveMacroLength(item.item)) {
            deviceKeyAdapter.add2(item);
            deviceKeyAdapter.updateEmptyView();
            if (needScollToTOp) {
                if (deviceKeyAdapter.getItemCount() >= 8) {
                    SmartLinkApplication.current().postRunnable(scrollToEndTask);
                }
            }
        } else {
            SmartLinkApplication.current().showMessage(getActivity(),getString(R.string.kalaok_command_too_long_to_add));
            return false;
        }
        return true;
    }

    /**
     * Only the key's first KeyValue is counted. Example: from macroLength 2, the value "A1B2C3D4"
     * (8 hex characters, 4 bytes) gives 2 + 3 + 4 = 9, which is stored. A result above 1000 leaves
     * macroLength unchanged and returns false.
     */
    protected boolean reserveMacroLength(DeviceKey key) {
        DeviceKey.KeyValue action = key.values.get(0);

        boolean reserved = true;
        int newLength = macroLength + 3 + action.value.length() / 2;
        if (newLength > 1000) {
            reserved = false;
        } else {
            macroLength = newLength;
        }

        return reserved;
    }

    /**
     * Fetches the keys of source for the current remote under chooseParams and wraps each usable
     * key together with its source device. Keys whose first value is itself a macro, or is of the
     * multi-function or expand-18 type, are logged and left out of the selectable list.
     */
    protected List<LabelProvider> loadDeviceKeys(DeviceControllerObject source) {
        List<LabelProvider> keyList = new ArrayList<>(39);
        List<DeviceKey> deviceKeys = ICLickRemoteHelper.getDeviceKeys(getActivity(), ICLickRemoteHelper.currentRemote, source, this.chooseParams);
        for (DeviceKey key : deviceKeys) {
            //不支持的模式不显示
            if (DeviceKey.isMacro(key.getKeyValue(0))) {
                DebugLog.debugPrint("KeyMacroConfigFragment", "getDeviceKeys A_is_macro ignore, key_name=" + key.name + ", key_value=" + key.values.get(0).value);
            } else if (key.values.get(0).type == DeviceKey.TYPE_MULTI_FUN) {
                DebugLog.debugPrint("KeyMacroConfigFragment", "getDeviceKeys B_is_multi_fun ignore, key_name=" + key.name + ", key_value=" + key.values.get(0).value);
            } else if (key.values.get(0).type == DeviceKey.TYPE_EXPAND_18) {
                DebugLog.debugPrint("KeyMacroConfigFragment", "getDeviceKeys B_is_expand_18 ignore, key_name=" + key.name + ", key_value=" + key.values.get(0).value);
            } else {
                keyList.add(new ItemWrapper(source, key));
            }
        }

        return keyList;
    }

    public void setKeyChooseCallback(KeySelectCallback listener) {
        keyChooseCallback = listener;
    }

    /**
     * Makes the dialog fill the display: it removes the window background, centres the gravity,
     * and sets width and height to the display size read from the activity's window manager. It
     * does nothing when no dialog exists yet.
     */
    @Override
    protected void adjustWindowAttributes() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            DebugLog.debugPrint("KeyMacroConfigFragment", "adjustWindowAttr() gravity " + params.gravity);
            params.gravity = Gravity.CENTER;

            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

            params.width = size.x;
            params.height = size.y;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // KeyViewHolder is tested first because it is itself a BaseItemViewHolder; with the order
        // swapped, taps on macro rows would be treated as taps on source rows and would append
        // keys.
        if (v.getTag() instanceof KeyViewHolder) {
            KeyViewHolder holder = (KeyViewHolder) v.getTag();
            if (v.getId() == R.id.delete) {
                // Returns exactly what the step costs now. For a timed step the value still
                // carries its delay byte, which matches the extra byte counted when the delay was
                // set.
                macroLength -= 3 + holder.action.value.length() / 2;
                deviceKeyAdapter.removeItem(holder.getAdapterPosition());
                deviceKeyAdapter.updateEmptyView();
            } else if (holder.isTimeKey) {
                int timePerUnitInSec = 1;
                //a timed key keeps its delay in the first byte of its value
                if (holder.action.mode == DeviceKey.MODE_TIMED) {
                    // Example: the value "0F21" starts with "0F", so 15 is handed to the dialog;
                    // untimed keys pass 1.
                    timePerUnitInSec = Integer.valueOf(holder.action.value.substring(0, 2), 16).intValue();
                }
                // Kept so that onTimeAddEvent applies the chosen delay to this row instead of
                // adding a new delay step.
                pendingTimeHolder = holder;

                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.main_devices_longpress_content_edit2));
                QADKDialogFragment fragment = TimeDelayChooseDialogFragment.newInstance4(bundle, 100, timePerUnitInSec);
                fragment.show(getFragmentManager(), "KeyMacroConfigFragment_timeDelayChooseDialogFragment");

            }

        } else if (v.getTag() instanceof BaseItemViewHolder) {
            BaseItemViewHolder holder = (BaseItemViewHolder) v.getTag();
            // A tap on a source row appends its key and asks for a scroll to the end.
            addKeyToList((ItemWrapper) holder.item, true);
        } else

            switch (v.getId()) {
                case R.id.complete:
                    // The trimmed name must be non-empty and at least one step must exist; an
                    // empty name returns silently, while an empty list shows a toast.
                    String keyName = keyNameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyName)) {
                        return;
                    }
                    if (deviceKeyAdapter.getItemCount() == 0) {
                        SmartLinkApplication.current().showToast(R.string.smartlink_command_empty);
                        return;
                    }

                    // All steps, in their current drag order, are combined into one macro key; the
                    // dialog itself is left open here.
                    DeviceKey deviceKey = DeviceKey.createMacroKey(0, keyName, deviceKeyAdapter.getItems());
                    // A registered callback takes priority; otherwise the result is posted on the
                    // EventBus under model_choose_iclick_key_macro_key_got.
                    if (keyChooseCallback != null) {
                        keyChooseCallback.onKeySelected(deviceKey);
                    } else {
                        DeviceChangeEvent event = new DeviceChangeEvent();
                        event.eventId = R.id.model_choose_iclick_key_macro_key_got;
                        event.data = deviceKey;
                        EventBus.getDefault().post(event);
                    }
                    break;
                case R.id.close:
                    BaseDialogFragment.dismissHostFragment(this);
                    break;
                case R.id.add_time:
                    Bundle bundle = new Bundle();
                    // Opened without setting pendingTimeHolder, so onTimeAddEvent creates a
                    // separate delay step from the result.
                    QADKDialogFragment fragment = TimeDelayChooseDialogFragment.newInstance4(bundle, 500, 1);
                    fragment.show(getFragmentManager(), "KeyMacroConfigFragment_timeDelayChooseDialogFragment");
                    break;
                // Opens the chooser screen for this device using a local QueryParams that shadows
                // the chooseParams field; its picks come back through onKeyGet.
                case R.id.iclick_local_camera:
                    try {
                        Bundle pickerArgs = new Bundle();
                        QueryParams chooseParams = new QueryParams();
                        chooseParams.chooseMode = 3;
                        chooseParams.deviceSid = keyQuery.id;
                        chooseParams.includeBleDevice = true;
                        chooseParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
                        chooseParams.includeDeviceMacro = false;
                        chooseParams.includeDevicePowerHelp = false;
                        chooseParams.room = keyQuery.getBxkLabel();
                        // For non-classic Tuya remotes, the picker leaves out the keys of the
                        // kind in the list.
                        if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                            JSONArray bParamList = new JSONArray();
                            bParamList.put(DeviceKey.B_PARAM_DEFAULT);
                            // The single bParam is given the unset marker, while the list of
                            // values goes into extraJson.
                            chooseParams.bParam = QueryParams.unsetIntMinPlusOne;
                            chooseParams.extraJson = new JSONObject();
                            chooseParams.extraJson.put("bParamList", bParamList);
                        }
                        pickerArgs.putString("extra_choose_params", chooseParams.toJson().toString());
                        pickerArgs.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", true);
                        SceneAndDeviceKeyChooseFragment.launch(getContext(), pickerArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is dereferenced without a check, so arguments must be set;
        // extra_choose_params falls back to an empty string when absent.
        chooseParams = QueryParams.fromJson(args.getString("extra_choose_params", ""));
        // keyQuery must be filled before loadDeviceKeys below, which reads it as the key source.
        keyQuery = new DeviceControllerObject();
        keyQuery.loadFromJson(args.getString("Intents:extra_json_query"));
        sceneKeyAdapter = new RecyclerBaseAdapter<LabelProvider>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Source rows use the arrow layout and send their clicks to this fragment.
                QADKRecyclerView.BaseViewHolder holder = new BaseItemViewHolder(LayoutInflater.from(KeyMacroConfigFragment.this.getContext()).inflate(R.layout.base_user_list_item_row_title_with_arrow_right_above_strike, parent, false)) {
                    @Override
                    public void bind(LabelProvider item) {
                        super.bind(item);
                    }
                };
                holder.setClickListener(KeyMacroConfigFragment.this);
                return holder;
            }
        };

        deviceKeyAdapter = new RecyclerBaseAdapter<LabelProvider>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder holder = new KeyViewHolder(LayoutInflater.from(KeyMacroConfigFragment.this.getContext()).inflate(R.layout.base_user_list_row_item_key_config_macro, parent, false));
                holder.setClickListener(KeyMacroConfigFragment.this);
                return holder;
            }
        };
        // Source keys are loaded once, at creation; nothing in this class reloads them later.
        List<LabelProvider> keys = loadDeviceKeys(keyQuery);
        sceneKeyAdapter.replaceItems(keys);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iclick_macro_key_name, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any scroll still queued on the application.
        SmartLinkApplication.current().removeRunnable(scrollToEndTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        if ((event.eventId != R.id.model_choose_iclick_device_key)
                && (event.eventId != R.id.model_choose_iclick_scene_key
                )
                && (event.eventId != R.id.model_choose_iclick_multi_checked_keys)) {
            return;
        }
        List<DeviceKey> keys = new ArrayList(100);

        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint("KeyMacroConfigFragment", "onKeyGet model_choose_iclick_device_key");
            if (event.data instanceof List) {
                List<DeviceKey> list = (List) event.data;
                for (DeviceKey key : list) {
                    if (key.device != null && key.device.id != keyQuery.id) {
                        key.name = key.device.getDisplayName() + " " + key.name;
                    }
                    keys.add(key);
                }
            } else if (event.data instanceof DeviceKey) {
                DeviceKey key = (DeviceKey) event.data;
                if (key.device != null && key.device.id != keyQuery.id) {
                    key.name = key.device.getDisplayName() + " " + key.name;
                }
                keys.add(key);
            }
        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint("KeyMacroConfigFragment", "onKeyGet model_choose_iclick_scene_key");
            SceneRecord scene = (SceneRecord) event.data;
            DeviceKey iclickKey = CommandFactory.buildScene2iCLICKKeyObject2(scene);
            iclickKey.name = getString(R.string.scene_prefix) + " " + iclickKey.name;
            // A scene event yields one converted key.
            keys = new ArrayList<>();
            keys.add(iclickKey);
        } else if (event.eventId == R.id.model_choose_iclick_multi_checked_keys) {
            if (event.data instanceof List) {
                List<Object> list = (List) event.data;
                keys = new ArrayList<>(list.size());
                for (Object item : list) {
                    if (item instanceof DeviceKey) {
                        DeviceKey deviceKey = (DeviceKey) item;
                        if (deviceKey.device != null && deviceKey.device.id != keyQuery.id) {
                            deviceKey.name = deviceKey.device.getDisplayName() + " " + deviceKey.name;
                        }
                        // The key is renamed before it is cloned, so the clone that is added
                        // carries the device prefix.
                        keys.add(deviceKey.clone());
                    } else if (item instanceof SceneRecord) {
                        //场景
                        DeviceKey iclickKey = CommandFactory.buildScene2iCLICKKeyObject2((SceneRecord) item);
                        iclickKey.name = getString(R.string.scene_prefix) + " " + iclickKey.name;
                        keys.add(iclickKey);
                    }
                }
            }
        }

        // Replaces rather than merges, so if two results arrive before onResume, only the last one
        // is kept.
        pendingKeys = keys;
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (pendingKeys) {
            if (pendingKeys.size() >0) {
                for (DeviceKey key : pendingKeys) {
                    if (!addKeyToList(new ItemWrapper(key), false)) {
                        break;
                    }
                }
                if (deviceKeyAdapter.getItemCount() >= 8) {
                    SmartLinkApplication.current().postRunnable(scrollToEndTask);
                }
                pendingKeys.clear();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeAddEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_choose_time) {
            Attribute attribute = (Attribute) event.data;
            if (pendingTimeHolder != null) {
                int adapterPosition = pendingTimeHolder.getAdapterPosition();
                // Removing a delay only changes timed rows: the first byte is dropped, the mode
                // goes back to normal, and macroLength shrinks by one.
                if (attribute.flag == 0) {
                    if (pendingTimeHolder.action.mode == DeviceKey.MODE_TIMED) {
                        pendingTimeHolder.action.mode = DeviceKey.MODE_NORMAL;
                        pendingTimeHolder.action.value = pendingTimeHolder.action.value.substring(2);
                        macroLength--;
                    }
                } else {
                    if (pendingTimeHolder.action.mode == DeviceKey.MODE_TIMED) {
                        // An already timed row has its old delay byte stripped here and the new
                        // one prepended below, so its length does not change.
                        pendingTimeHolder.action.value = pendingTimeHolder.action.value.substring(2);

                    } else {
                        // Making a row timed costs one more byte, checked against the same 1000
                        // limit as addKeyToList; on refusal the pending row is released unchanged.
                        if (macroLength + 1 > 1000) {
                            SmartLinkApplication.current().showMessage(getActivity(),getString(R.string.kalaok_command_too_long_to_add));
                            pendingTimeHolder = null;
                            return;
                        }
                        macroLength++;
                        pendingTimeHolder.action.mode = DeviceKey.MODE_TIMED;
                    }
                    // flag is divided by 100 and stored as one byte in front of the value.
                    // Example: flag 1500 gives the byte 15, which bindData reads back as 1.5s.
                    pendingTimeHolder.action.value = ByteUtils.toHex((byte) (attribute.flag / 100)) + pendingTimeHolder.action.value;

                }
                DebugLog.debugPrint("KeyMacroConfigFragment", "onTimeAddEvent model_choose_time value=" + pendingTimeHolder.action.value);
                // The position was read before the value changed; redrawing the row makes bindData
                // recompute its label and time icon.
                deviceKeyAdapter.notifyItemChanged(adapterPosition);
                pendingTimeHolder = null;
            } else {
                // A delay step has type TYPE_DELAY in normal mode and takes its name from the
                // dialog's label and its value from the dialog's text. It goes through
                // addKeyToList, so it counts toward the limit.
                DeviceKey key = new DeviceKey();
                key.name = attribute.label;
                DeviceKey.KeyValue item = new DeviceKey.KeyValue();
                //延时命令
                item.mode = DeviceKey.MODE_NORMAL;
                item.type = DeviceKey.TYPE_DELAY;
                item.value = attribute.text;

                key.values.add(item);
                DebugLog.debugPrint("KeyMacroConfigFragment", "onTimeAddEvent model_choose_time " + item.toString());

                addKeyToList(new ItemWrapper(keyQuery, key), true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sceneKeyList = (QADKRecyclerView) view.findViewById(R.id.scene_list);
        sceneKeyList.setAdapter(sceneKeyAdapter);
        sceneKeyList.initLinearLayout(RecyclerView.VERTICAL, -1, 0, -1);
        sceneKeyList.scheduleLayoutAnimation();

        deviceKeyList = (QADKRecyclerView) view.findViewById(R.id.device_list);
        deviceKeyList.setAdapter(deviceKeyAdapter);
        deviceKeyList.initLinearLayout(RecyclerView.VERTICAL, -1, 0, -1);
        View emptyView = view.findViewById(android.R.id.empty);
        // The empty view shows while the macro list has no steps; updateEmptyView has to be called
        // after each change, as the add and delete paths do.
        deviceKeyAdapter.setEmptyView(deviceKeyList, emptyView);

        // Long press drags rows of the macro list only; swiping is turned off, so the delete
        // button is the only way to remove a row.
        DragItemTouchHelper itemTouchHelpAdapter = new DragItemTouchHelper(dragCallback);
        itemTouchHelpAdapter.setLongPressDragEnabled(true);
        itemTouchHelpAdapter.setItemViewSwipeEnabled(false);
        itemTouchHelpAdapter.attachToRecyclerView(deviceKeyList);

        keyNameInput = (EditText) view.findViewById(R.id.key_name_input);

        view.findViewById(R.id.complete).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.add_time).setOnClickListener(this);
        view.findViewById(R.id.iclick_local_camera).setOnClickListener(this);

        // When an existing macro is being edited, its steps are split back into single keys and
        // loaded.
        Bundle args = getArguments();
        String keyJson = args.getString("KeyMacroConfigFragment:extra_key_info", "");
        if (!TextUtils.isEmpty(keyJson)) {
            try {
                DeviceKey key = DeviceKey.fromJson(new JSONObject(keyJson));
                List<DeviceKey> list = DeviceKey.splitKeys(key);
                for (DeviceKey item : list) {
                    // Each preloaded step is charged with the same formula as reserveMacroLength,
                    // but without the 1000 check, and is wrapped without a source device.
                    macroLength += 3 + item.values.get(0).value.length() / 2;
                    deviceKeyAdapter.add2(new ItemWrapper(null, item));
                }
                deviceKeyAdapter.updateEmptyView();

                keyNameInput.setText(key.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A row of the macro list. bindData caches the step's first KeyValue in action, which onClick
     * and onTimeAddEvent edit in place, and decides whether the row accepts a delay.
     */
    private class KeyViewHolder extends BaseItemViewHolder {
        private boolean isTimeKey = false;
        private ImageView deleteButton;
        private ImageView timeIcon;
        private DeviceKey.KeyValue action;

        public KeyViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            timeIcon = (ImageView) itemView.findViewById(R.id.time);
        }

        @Override
        public void bindData(LabelProvider d, int pos) {
            super.bindData(d, pos);
            // The delete button carries the holder as its tag, so the fragment's onClick can find
            // the row and its position.
            deleteButton.setTag(this);
            deleteButton.setOnClickListener(this);
            // Reset on every bind because holders are reused for different rows.
            isTimeKey = false;

            if (d instanceof ItemWrapper) {
                ItemWrapper item = (ItemWrapper) d;
                action = item.item.getKeyValue(0);
                // A timed step can always have its delay edited and shows that delay in its label.
                if (action.mode == DeviceKey.MODE_TIMED) {
                    isTimeKey = true;
                    //1字节数据0.1单位
                    int timeUnitVaule = Integer.valueOf(action.value.substring(0, 2), 16);
                    float seconds = 0.1f * timeUnitVaule;
                    String content = d.getLabel() + " (" + String.format("%.1f", seconds) + "s)";
                    textView.setText(content);
                } else {
                    // An untimed row accepts a delay only for the blink-with-key-press and
                    // offline-detect types, and for the time-param type in normal mode; every
                    // other type hides the time icon.
                    if (action.type == DeviceKey.TYPE_BLINK_WITH_KEY_PRESS || action.type == DeviceKey.TYPE_OFFLINE_DETECT) {
                        isTimeKey = true;
                    } else if (action.type == DeviceKey.TYPE_TIME_PARAM) {
                        if (action.mode == DeviceKey.MODE_NORMAL) {
                            isTimeKey = true;
                        }
                    }
                }
            }

            timeIcon.setVisibility(isTimeKey ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scrolls the macro list to its last row. It first removes itself from the application queue,
     * and it skips the scroll once the fragment is no longer added.
     */
    private Runnable scrollToEndTask = new Runnable() {
        @Override
        public void run() {
            SmartLinkApplication.current().removeRunnable(scrollToEndTask);
            if (isAdded()) {
                deviceKeyList.scrollToPosition(deviceKeyAdapter.getItemCount() - 1);
            }
        }
    };
}
