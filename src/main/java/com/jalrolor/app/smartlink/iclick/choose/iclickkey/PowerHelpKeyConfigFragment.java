/*
 * Shows a full-screen dialog for building one combined key from a list of steps, and can also load
 * an existing combined key for editing. On the first tab the user adds steps by tapping device
 * keys or by opening a separate chooser, whose pick returns through an EventBus event and is added
 * in onResume; added steps can be renamed, deleted and reordered by dragging. A running byte
 * estimate caps how many steps can be added. The second tab shows two checkbox lists over the same
 * steps, backed by the checkedKeys and pinnedKeys sets. Confirm turns the step order and both sets
 * into one DeviceKey and hands it to the callback, or else posts it as an event.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.ItemWrapper;
import app.device.command.DeviceControllerObject;
import app.device.command.LabelProvider;
import app.device.command.QueryParams;
import app.device.command.DeviceKey;
import app.device.command.SceneRecord;

import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import app.command.CommandFactory;

import callback.KeySelectCallback;

import event.DeviceChangeEvent;

import scene.BaseItemViewHolder;

import iclick.remote.ICLickRemoteHelper;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerHelpKeyConfigFragment extends QADKDialogFragment implements View.OnClickListener {

    private static final String TAG = "PowerHelpKeyConfigFragment";

    /**
     * Filled from the "Intents:extra_json_query" argument in onCreate; its id and label are sent
     * to the chooser, and it is passed to loadDeviceKeys.
     */
    protected DeviceControllerObject deviceInfo;
    /**
     * Parsed from the "extra_choose_params" argument in onCreate, before loadDeviceKeys reads it.
     */
    private QueryParams queryParams;
    protected QADKRecyclerView deviceKeyRecycler;
    protected QADKRecyclerView selectedRecycler;
    private QADKRecyclerView mainRecycler;
    private QADKRecyclerView secondaryRecycler;
    /**
     * Backs the tappable device-key list on the first tab; rows use BaseItemViewHolder, so onClick
     * treats their taps as "add this key".
     */
    protected RecyclerBaseAdapter<LabelProvider> deviceKeysAdapter;
    /**
     * The ordered step list; its order is the order used when the key is built on confirm, and
     * drag moves change it.
     */
    protected RecyclerBaseAdapter<LabelProvider> selectedItemsAdapter;

    /**
     * Checkbox mirror of the step list whose ticks go into checkedKeys; its items are replaced
     * from selectedItemsAdapter when the second tab is shown.
     */
    protected RecyclerBaseAdapter<LabelProvider> mainCheckAdapter;
    /**
     * Checkbox mirror of the step list whose ticks go into pinnedKeys, refreshed at the same
     * moments as mainCheckAdapter.
     */
    protected RecyclerBaseAdapter<LabelProvider> secondaryCheckAdapter;

    private EditText nameInput;
    private KeySelectCallback keyPickListener;
    /**
     * Steps ticked in the main list; confirm turns them into indexes passed with the value 10, and
     * an edited key restores them from the index key with keyIndex 10.
     */
    protected HashSet<LabelProvider> checkedKeys = new HashSet<>(30);
    /**
     * Steps ticked in the secondary list; confirm passes their indexes with the value 8, and an
     * edited key restores them from the index key with keyIndex 8.
     */
    protected HashSet<LabelProvider> pinnedKeys = new HashSet<>(30);
    /**
     * Created on the first rename and reused afterwards; only its confirm listener is replaced on
     * each use.
     */
    protected QADKInputDialogFragment inputDialog;

    private View keysTabView;//第一个标签页
    private View checkTabView;//第二个标签页

    /**
     * Running byte estimate used by canAddKey; it starts at 2 and grows by each accepted step's
     * share.
     */
    int payloadSize = 2;//计算payload数据大小

    /**
     * When a listener is set, confirm hands the built key to it and posts no event.
     */
    public void setKeyChooseCallback(KeySelectCallback keyPickListener) {
        this.keyPickListener = keyPickListener;
    }

    /**
     * Makes the dialog window as large as the default display and centres it, with the window
     * background removed so the layout supplies its own.
     */
    @Override
    protected void adjustWindowAttributes() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            DebugLog.debugPrint(TAG, "adjustWindowAttr() gravity " + params.gravity);
            params.gravity = Gravity.CENTER;
            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            params.width = point.x;
            params.height = point.y;
            window.setAttributes(params);
        }
    }

    /**
     * Routes every click in the dialog, using the clicked view's tag or id.
     */
    @Override
    public void onClick(View v) {
        // The checks run in this order because SelectedKeyHolder and CheckKeyHolder both extend
        // BaseItemViewHolder; testing the base type first would send their clicks down the add-key
        // path.
        if (v.getTag() instanceof SelectedKeyHolder) {
            SelectedKeyHolder holder = (SelectedKeyHolder)v.getTag();
            // Only the delete icon carries this id; the icon's tag is set to the holder in
            // bindData. Tapping elsewhere on the row opens the rename dialog.
            if (v.getId() == R.id.image_delete) {
                int position = holder.getAdapterPosition();
                selectedItemsAdapter.removeItem(position);
                selectedItemsAdapter.updateEmptyView();
                // The removed step also leaves both tick sets, so confirm cannot build indexes for
                // a step that no longer exists.
                checkedKeys.remove(holder.item);
                pinnedKeys.remove(holder.item);
            } else {
                editKeyName(holder);
            }
        } else if (v.getTag() instanceof CheckKeyHolder) {
            // Clicking the row flips the checkbox with its listener still attached, so the tick
            // set for that list is updated through the listener.
            CheckKeyHolder holder = (CheckKeyHolder)v.getTag();
            //点击条目切换选择状态
            holder.toggle();
        } else if (v.getTag() instanceof BaseItemViewHolder) {
            // A tap in the device-key list adds a new wrapper around a clone of that key, subject
            // to the byte budget checked in addItem.
            BaseItemViewHolder holder = (BaseItemViewHolder)v.getTag();
            ItemWrapper itemWrapper = (ItemWrapper) holder.item;
            //添加键值
            ItemWrapper w = new ItemWrapper(itemWrapper.item.clone());
            addItem(w);
        } else if (v.getId() == R.id.add_btn_1) {
            try {
                Bundle bundle = new Bundle();
                //选择或者添加联动
                QueryParams queryParams = new QueryParams();
                queryParams.deviceSid = deviceInfo.id;
                queryParams.includeBleDevice = true;
                // Linked keys are offered only when ICLickRemoteHelper.isNonClassicModel reports
                // this for the current remote.
                queryParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
                queryParams.includeDeviceMacro = true;
                queryParams.includeDevicePowerHelp = false;
                queryParams.room = deviceInfo.getBxkLabel();
                queryParams.bParam = QueryParams.unsetIntMinPlusOne;
                // The bParam kinds listed here go to the chooser under "bParamList"; the link kind
                // is left out when the current remote is reported as classic by
                // isClassicTuyaRemote.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(DeviceKey.B_is_multi_fun);//多功能键
                jsonArray.put(DeviceKey.B_is_expand_18);
                if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                    jsonArray.put(DeviceKey.B_is_link);//联动
                }
                queryParams.extraJson = new JSONObject();
                queryParams.extraJson.put("bParamList", jsonArray);

                //使用最近一次选择记录
                bundle.putString("extra_choose_params", queryParams.toJson().toString());
                // Asks the chooser to reopen with its last selection restored.
                bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", true);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.cancel_btn) {
            // Closes the hosting dialog without building or sending anything.
            BaseDialogFragment.dismissHostFragment(this);
        } else if (v.getId() == R.id.confirm_btn) {
            // Confirm does nothing when the trimmed name is empty; it shows no message in that
            // case.
            String keyName = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(keyName)) {
                return;
            }
            //检查是否有键值，缺少键值则给予提示
            if (selectedItemsAdapter.getItemCount() == 0) {
                SmartLinkApplication.current().showMessage(R.string.airtemp_plan_add_uncheck_steps);
                return;
            }

            //开始构建功能键
            List<DeviceKey> keys = new ArrayList<>(selectedItemsAdapter.getItemCount());
            // Both index lists hold positions in the current step order, so they match the order
            // after any drag or delete.
            ArrayList<Integer> checkedIndexList = new ArrayList<>(selectedItemsAdapter.getItemCount());
            ArrayList<Integer> pinnedIndexList = new ArrayList<>(selectedItemsAdapter.getItemCount());
            // Example: steps [A, B, C] with checkedKeys {A, C} and pinnedKeys {B} give keys [A, B,
            // C], checkedIndexList [0, 2] and pinnedIndexList [1].
            for (int index =0; index<selectedItemsAdapter.getItems().size();index++) {
                ItemWrapper item = (ItemWrapper)selectedItemsAdapter.getItems().get(index);
                if (checkedKeys.contains(item)) {
                    checkedIndexList.add(index);
                }
                if (pinnedKeys.contains(item)) {
                    pinnedIndexList.add(index);
                }
                keys.add(item.item);
            }
            // The values 10 and 8 are the same keyIndex values that onViewCreated uses to find the
            // checked and pinned index keys when an existing key is reloaded.
            DeviceKey k = DeviceKey.create(getContext(), 0, keyName, keys, 10, checkedIndexList, 8, pinnedIndexList);
            //结束构建
            if (keyPickListener != null) {
                // The callback wins; the event below is posted only when no callback was set.
                keyPickListener.onKeySelected(k);
            } else {
                //返回选择
                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                // The result event is tagged model_edit_iclick_plan so that subscribers can tell
                // it apart from the chooser's events.
                deviceChangeEvent.eventId = R.id.model_edit_iclick_plan;
                deviceChangeEvent.data = k;
                org.greenrobot.eventbus.EventBus.getDefault().post(deviceChangeEvent);
            }
        }

    }

    /**
     * Builds all four adapters and fills the device-key list; views are bound later in
     * onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing choose-params argument is read as an empty string and passed to
        // QueryParams.fromJson.
        queryParams = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        deviceInfo = new DeviceControllerObject();
        deviceInfo.initFromJson(getArguments().getString("Intents:extra_json_query"));
        // Each device-key row sends its clicks to this fragment's onClick.
        deviceKeysAdapter = new RecyclerBaseAdapter<LabelProvider>() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder<LabelProvider> holder = new BaseItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.rf_433_item_layout_4_plan, parent, false)) {
                    @Override
                    public void bindItem(LabelProvider w) {
                        super.bindItem(w);
                    }
                };
                holder.setClickListener(PowerHelpKeyConfigFragment.this);
                return holder;
            }
        };
        // Step rows use SelectedKeyHolder and also send clicks to onClick, for delete and rename.
        selectedItemsAdapter = new RecyclerBaseAdapter<LabelProvider>() {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder holder =  new SelectedKeyHolder(LayoutInflater.from(getContext()).inflate(R.layout.rf_433_item_layout_4_plan_selected, parent, false));
                holder.setClickListener(PowerHelpKeyConfigFragment.this);
                return holder;
            }
        };
        // Runs after queryParams and deviceInfo are set, because loadDeviceKeys reads both.
        deviceKeysAdapter.replaceItems(loadDeviceKeys(deviceInfo));
        // Adds or removes the row's step in checkedKeys; the row holder is read from the checkbox
        // tag set during binding.
        CompoundButton.OnCheckedChangeListener mainCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckKeyHolder holder = (CheckKeyHolder)compoundButton.getTag();
                if (b) {
                    checkedKeys.add(holder.item);
                } else {
                    checkedKeys.remove(holder.item);
                }
            }
        };
        mainCheckAdapter = new RecyclerBaseAdapter<LabelProvider>() {

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The checkbox tag must point to the holder before setChecked, because the
                // listeners cast that tag back to CheckKeyHolder.
                CheckKeyHolder key = (CheckKeyHolder)holder;
                key.setClickListener(PowerHelpKeyConfigFragment.this);
                key.checkBox.setTag(key);
                // The tick is restored from checkedKeys with the listener detached, so rebinding a
                // recycled row does not change the set.
                key.setChecked(checkedKeys.contains(key.item));
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CheckKeyHolder(LayoutInflater.from(getContext()).inflate(R.layout.rf_433_item_layout_4_plan_selected, parent, false), mainCheckChangeListener);
            }
        };
        // Same as the main listener but for pinnedKeys, used only by the secondary list.
        CompoundButton.OnCheckedChangeListener secondaryCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckKeyHolder holder = (CheckKeyHolder)compoundButton.getTag();
                if (b) {
                    pinnedKeys.add(holder.item);
                } else {
                    pinnedKeys.remove(holder.item);
                }
            }
        };
        secondaryCheckAdapter = new RecyclerBaseAdapter<LabelProvider>() {

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                CheckKeyHolder key = (CheckKeyHolder)holder;
                key.setClickListener(PowerHelpKeyConfigFragment.this);
                key.checkBox.setTag(key);
                // The tick is restored from pinnedKeys, so each of the two lists shows its own set
                // for the same steps.
                key.setChecked(pinnedKeys.contains(key.item));
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CheckKeyHolder(LayoutInflater.from(getContext()).inflate(R.layout.rf_433_item_layout_4_plan_selected, parent, false), secondaryCheckChangeListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both tabs, the name field and the buttons that onViewCreated looks up.
        return inflater.inflate(R.layout.ifree_iclick_plan_dialog, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending scroll task so it cannot run after the fragment is gone.
        SmartLinkApplication.current().removeTask(scrollToEndTask);
    }

    /**
     * Holds a key returned by the chooser until onResume adds it; it is cleared once added.
     */
    private DeviceKey pickedKey;
    /**
     * Delivered on the main thread. Only the two chooser event ids are handled, and the pick is
     * stored rather than added right away.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint(TAG, "onKeyGet model_choose_iclick_device_key");
            List<DeviceKey> deviceKeyList = null;
            // The chooser may send a list or a single key; either way the keys are cloned into a
            // new list.
            if (event.data instanceof List) {
                List<DeviceKey> list = (List<DeviceKey>)event.data;
                deviceKeyList = new ArrayList<>(list.size());
                for (DeviceKey key : list) {
                    deviceKeyList.add(key.clone());
                }
            } else if (event.data instanceof DeviceKey) {
                deviceKeyList = new ArrayList<>();
                deviceKeyList.add(((DeviceKey)event.data).clone());
            }
            //只取第一个
            DeviceKey deviceKey = deviceKeyList.get(0);
            // Only the first key is used, and it is renamed to the device's display name, the
            // language separator and the key's own name.
            deviceKey.name = deviceKey.device.getDisplayName() + LanguageManager.getInstance().getSeparator() + deviceKey.name;
            pickedKey = deviceKey;
        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint(TAG, "onKeyGet model_choose_iclick_scene_key");
            // A scene pick is turned into a key by CommandFactory and given the local-scene label
            // as its name prefix.
            SceneRecord sceneRecord = (SceneRecord) event.data;
            DeviceKey deviceKey = CommandFactory.buildScene2iCLICKKeyObject2(sceneRecord);
            deviceKey.name = getString(R.string.iclick_local_scene) + LanguageManager.getInstance().getSeparator() + deviceKey.name;
            pickedKey = deviceKey;
        } else {
            // Any other event id leaves pickedKey unchanged.
            return;
        }
    }

    /**
     * Adds the key picked in the chooser once this dialog is in front again, then clears it so a
     * later resume does not add it twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pickedKey != null) {
            addItem(new ItemWrapper(pickedKey));
            pickedKey = null;
        }
    }

    /**
     * Adds a step only if the byte budget allows it; otherwise it shows a "too many commands"
     * toast and changes nothing.
     */
    private void addItem(ItemWrapper w) {
        if (canAddKey(w.item)) {
            selectedItemsAdapter.add2(w);
            selectedItemsAdapter.updateEmptyView();
            //默认同时加入两个勾选集合
            checkedKeys.add(w);
            pinnedKeys.add(w);
            // Once there are 8 or more steps, a task is posted to scroll to the newest row.
            if (selectedItemsAdapter.getItemCount() >= 8) {
                SmartLinkApplication.current().postTask(scrollToEndTask);
            }
        } else {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_scene_add_cmd_out));
        }
    }

    //每个键占3字节加上键值长度的一半，累计不超过1000
    protected boolean canAddKey(DeviceKey deviceKey) {
        // Works from the first value only. Example: payloadSize 2 and a value of "A1B2C3D4" (8
        // characters) give 2 + 3 + 4 = 9, which is within 1000, so 9 is stored and true is
        // returned. The new size is stored on success, so a true answer means the step has been
        // counted.
        DeviceKey.KeyValue key = deviceKey.values.get(0);
        int size = payloadSize + 3 + key.value.length()/2;
        if (size <= 1000) {
            payloadSize = size;
            return true;
        }
        return false;
    }

    /**
     * Removes its own pending copy first, then scrolls only if the fragment is still added,
     * because selectedRecycler belongs to its view.
     */
    private Runnable scrollToEndTask = new Runnable() {
        @Override
        public void run() {
            SmartLinkApplication.current().removeTask(scrollToEndTask);
            if (isAdded()) {
                selectedRecycler.scrollToPosition(selectedItemsAdapter.getItemCount() - 1);
            }
        }
    };

    /**
     * Wraps the current remote's keys for this device; keys whose first value is a multi-function
     * or expand-18 key are logged and left out.
     */
    protected List<LabelProvider> loadDeviceKeys(DeviceControllerObject deviceInfo) {
        List<LabelProvider> providers = new ArrayList<>(39);
        List<DeviceKey> deviceKeyList = ICLickRemoteHelper.getDeviceKeys(getActivity(),ICLickRemoteHelper.currentRemote, deviceInfo, queryParams);
        for (DeviceKey key : deviceKeyList) {
            //多功能键和扩展键不允许添加进来
            if (key.values.get(0).bParam == DeviceKey.B_is_multi_fun) {
                DebugLog.debugPrint(TAG, "getDeviceKeys B_is_multi_fun ignore, key_name=" + key.name +", key_value=" + key.values.get(0).value);
            }  else if (key.values.get(0).bParam == DeviceKey.B_is_expand_18) {
                DebugLog.debugPrint(TAG, "getDeviceKeys B_is_expand_18 ignore, key_name=" + key.name +", key_value=" + key.values.get(0).value);
            }
            else {
                ItemWrapper itemWrapper = new ItemWrapper(deviceInfo, key);
                providers.add(itemWrapper);
            }
        }
        return providers;
    }

    /**
     * Opens the shared input dialog with the step's current name, and renames that step's key when
     * the new name is confirmed.
     */
    protected void editKeyName(SelectedKeyHolder holder) {
        DeviceKey deviceKey = holder.item.item;
        //修改名称
        if (inputDialog == null) {
            // Title and cancel options are set only once, when the dialog is first created.
            inputDialog = new QADKInputDialogFragment();
            inputDialog.setTitle(getString(R.string.mutifunction_label));
            inputDialog.setCancelOptions(false, true);
        }

        // The listener is replaced on every call, so it always captures the holder and key of the
        // row that was tapped.
        inputDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String inputText, boolean confirm) {
                if (confirm) {
                    // A name that matches INVALID_NAME_PATTERN shows a warning toast and the old
                    // name is kept.
                    if (DeviceKey.INVALID_NAME_PATTERN.matcher(inputText).find()) {
                        SmartLinkApplication.current().showToastById(R.string.edit_scene_warning_no_coma);
                        return;
                    }
                    deviceKey.name = inputText;
                    // Refreshes the row at the holder's current position, which may have changed
                    // since the dialog opened.
                    selectedItemsAdapter.notifyItemChanged(holder.getAdapterPosition());
                }

            }
        });

        // The note shows the same warning text used when a name is rejected.
        inputDialog.setNote(getString(R.string.edit_scene_warning_no_coma));
        inputDialog.setDefaultText(deviceKey.name);
        inputDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Drag handling for the step list: moves reorder the adapter, and the row is highlighted while
     * dragged.
     */
    private DragItemTouchHelper.DragListener dragCallback = new DragItemTouchHelper.DragListener() {
        @Override
        public boolean onMove(int from, int to) {
            // Moving an item changes the step order, and with it the indexes built on confirm.
            selectedItemsAdapter.moveItem(from, to);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //移除view
            if (viewHolder instanceof SelectedKeyHolder) {
                ((SelectedKeyHolder) viewHolder).itemView.setBackground(null);
            }
        }

        // The highlight is applied only when a drag starts and is removed in clearView.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            //选择view
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SelectedKeyHolder) {
                ((SelectedKeyHolder) viewHolder).itemView.setBackgroundResource(R.drawable.rf_433_item_bg_selected);
            }
        }

        // Swiping is turned off in onViewCreated, so this callback has nothing to do.
        @Override
        public void onSwiped(int fromPos) {

        }
    };

    /**
     * Row for one step, with its delete and drag icons shown.
     */
    private class SelectedKeyHolder extends BaseItemViewHolder{
        private ImageView deleteIcon;
        private ImageView dragIcon;
        private ItemWrapper item;

        public SelectedKeyHolder(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.image_delete);
            if (deleteIcon != null) {
                deleteIcon.setVisibility(View.VISIBLE);
            }
            dragIcon = (ImageView) itemView.findViewById(R.id.pick_icon_view);
            dragIcon = (ImageView) itemView.findViewById(R.id.pick_icon_view);
            if (dragIcon != null) {
                dragIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bindData(LabelProvider w, int position) {
            super.bindData(w, position);
            // Tagging the delete icon with this holder lets onClick find the step to remove.
            deleteIcon.setTag(this);
            deleteIcon.setOnClickListener(this);
            // The step wrapper is kept only when the row's item is an ItemWrapper; delete and
            // rename rely on it.
            if (w instanceof ItemWrapper) {
                this.item = (ItemWrapper) w;
            }
        }
    }

    /**
     * 用于查询选择
     * */
    private class CheckKeyHolder extends BaseItemViewHolder {
        /**
         * Row for the second tab's checkbox lists: delete and drag icons are hidden and the
         * checkbox is shown.
         */
        protected ImageView deleteIcon;
        protected ImageView dragIcon;
        protected CheckBox checkBox;
        protected ItemWrapper item;
        /**
         * The listener for the list that created this row, which updates either checkedKeys or
         * pinnedKeys.
         */
        CompoundButton.OnCheckedChangeListener checkListener;

        public CheckKeyHolder(View itemView, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            super(itemView);
            checkListener = onCheckedChangeListener;
            deleteIcon = (ImageView) itemView.findViewById(R.id.image_delete);
            if (deleteIcon != null) {
                deleteIcon.setVisibility(View.GONE);
            }
            dragIcon = (ImageView) itemView.findViewById(R.id.pick_icon_view);
            if (dragIcon != null) {
                dragIcon.setVisibility(View.GONE);
            }
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_push_enable);
            if (checkBox != null) {
                checkBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bindData(LabelProvider w, int position) {
            super.bindData(w, position);
            // The whole row is tagged and made clickable so that a tap anywhere toggles the
            // checkbox through onClick.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
            if (w instanceof ItemWrapper) {
                this.item = (ItemWrapper) w;
            }
        }

        /**
         * Sets the box without firing the listener, for use when rows are bound from a set.
         */
        public void setChecked(boolean checked) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkListener);
        }

        /**
         * Flips the box with the listener attached, so the change reaches the tick set.
         */
        public void toggle() {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Binds all lists, the drag helper and the buttons, loads an existing key from the arguments
     * if one is given, and switches the tab panels.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keysTabView = view.findViewById(R.id.layout_keys_tab);
        checkTabView = view.findViewById(R.id.layout_query_tab);
        deviceKeyRecycler = (QADKRecyclerView)view.findViewById(R.id.list);
        deviceKeyRecycler.setAdapter(deviceKeysAdapter);
        // All four lists use the same vertical linear layout setup.
        deviceKeyRecycler.initLinearLayout(LinearLayoutManager.VERTICAL, RecyclerView.LayoutParams.MATCH_PARENT,0, RecyclerView.LayoutParams.MATCH_PARENT);
        deviceKeyRecycler.scheduleLayoutAnimation();

        selectedRecycler = (QADKRecyclerView)view.findViewById(R.id.recycler_view);
        selectedRecycler.setAdapter(selectedItemsAdapter);
        selectedRecycler.initLinearLayout(LinearLayoutManager.VERTICAL, RecyclerView.LayoutParams.MATCH_PARENT,0, RecyclerView.LayoutParams.MATCH_PARENT);
        View emptyView = view.findViewById(android.R.id.empty);
        // The empty view is shown by updateEmptyView while there are no steps.
        selectedItemsAdapter.setEmptyView(selectedRecycler, emptyView);


        // Drag starts on long press; swiping is disabled so a row cannot be swiped away.
        DragItemTouchHelper itemTouchHelper = new DragItemTouchHelper(dragCallback);
        itemTouchHelper.setLongPressDragEnabled(true);
        itemTouchHelper.setItemViewSwipeEnabled(false);
        itemTouchHelper.attachToRecyclerView(selectedRecycler);

        //tab 2
        mainRecycler = (QADKRecyclerView)view.findViewById(R.id.main_rv);
        // Second-tab lists; they stay empty until filled from an edited key or until the second
        // tab is selected.
        mainRecycler.setAdapter(mainCheckAdapter);
        mainRecycler.initLinearLayout(LinearLayoutManager.VERTICAL, RecyclerView.LayoutParams.MATCH_PARENT,0, RecyclerView.LayoutParams.MATCH_PARENT);
        secondaryRecycler = (QADKRecyclerView)view.findViewById(R.id.secondary_rv);
        secondaryRecycler.setAdapter(secondaryCheckAdapter);
        secondaryRecycler.initLinearLayout(LinearLayoutManager.VERTICAL, RecyclerView.LayoutParams.MATCH_PARENT,0, RecyclerView.LayoutParams.MATCH_PARENT);

        nameInput = (EditText) view.findViewById(R.id.scene_head_name_edit);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.add_btn_1).setOnClickListener(this);

        // When a serialized key is passed in, it is split into steps and its two index keys, so
        // editing starts from that key's steps and ticks.
        String extra_key_info = getArguments().getString("PowerHelpKeyConfigFragment:EXTRA_KEY_INFO", "");
        if (!TextUtils.isEmpty(extra_key_info)) {
            try {
                DeviceKey deviceKey_tmp = DeviceKey.fromJson(new JSONObject(extra_key_info));
                // Index keys found among the split keys are kept apart; every other split key
                // becomes a step and is stored by its keyIndex.
                List<DeviceKey> keys = DeviceKey.splitKeys(deviceKey_tmp);
                DeviceKey.KeyValue pinnedKeyV = null;
                DeviceKey.KeyValue checkKeyV = null;
                HashMap<Integer,ItemWrapper> map = new HashMap<>(100);
                for (DeviceKey k : keys) {
                    if (k.hasKeyValues()) {
                        DeviceKey.KeyValue keyValue = k.getKeyValue(0);
                        if (keyValue.type == DeviceKey.TYPE_INDEX && keyValue.bParam == DeviceKey.B_is_index) {
                            DebugLog.debugPrint(TAG, "onViewCreated 找到索引按键 " + k);
                            // keyIndex 8 holds the pinned indexes and 10 holds the checked
                            // indexes, matching the values passed to DeviceKey.create on confirm.
                            if (k.keyIndex == 8) {
                                pinnedKeyV = keyValue;
                            } else if (k.keyIndex == 10) {
                                checkKeyV = keyValue;
                            }
                        } else {
                            // Restored steps are wrapped with no device and are added without
                            // going through canAddKey.
                            ItemWrapper wmap = new ItemWrapper(null, k);
                            map.put(k.keyIndex, wmap);
                            selectedItemsAdapter.add2(wmap);
                        }
                    }
                }
                selectedItemsAdapter.updateEmptyView();
                nameInput.setText(deviceKey_tmp.name);
                if (pinnedKeyV != null) {
                    // Each byte of the hex value names the keyIndex of a step; bytes that match no
                    // step are skipped.
                    byte[] tmpArray = ByteUtils.hexToBytes(pinnedKeyV.value);
                    for (byte b : tmpArray) {
                        ItemWrapper w = map.get((int)b);
                        if (w != null) {
                            pinnedKeys.add(w);
                        }
                    }
                }
                if (checkKeyV != null) {
                    byte[] tmpArray = ByteUtils.hexToBytes(checkKeyV.value);
                    for (byte b : tmpArray) {
                        ItemWrapper w = map.get((int)b);
                        if (w != null) {
                            checkedKeys.add(w);
                        }
                    }
                }
                // Fills both checkbox lists right away so the second tab shows the restored ticks.
                secondaryCheckAdapter.replaceItems(selectedItemsAdapter.getItems());
                mainCheckAdapter.replaceItems(selectedItemsAdapter.getItems());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Two tabs: position 0 shows the key panel and position 1 shows the checkbox panel.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.scene_button_plan_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                DebugLog.debugPrint(TAG, "onTabSelected " + position);
                if (position == 0) {
                    keysTabView.setVisibility(View.VISIBLE);
                    checkTabView.setVisibility(View.GONE);
                } else if (position == 1) {
                    keysTabView.setVisibility(View.GONE);
                    checkTabView.setVisibility(View.VISIBLE);
                    // Each switch to the second tab reloads both lists from the current steps, so
                    // additions, deletions and moves made on the first tab appear there.
                    secondaryCheckAdapter.replaceItems(selectedItemsAdapter.getItems());
                    mainCheckAdapter.replaceItems(selectedItemsAdapter.getItems());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }
}
