/*
 * Edits a scene, an ordered list of steps that are either device keys or timed delays, and saves
 * it to the server. onCreate builds a SceneRecord from the "extra_scene_json_query" argument and
 * fills the adapter with its steps. Steps are added through a key chooser screen and a delay
 * dialog, whose picks come back as DeviceChangeEvents on the EventBus, and are reordered by
 * long-press drag or removed through each row's delete button. Saving checks the name and steps,
 * writes the steps as a JSON array into the record and sends it with the account's credentials.
 * After a successful save the activity finishes, and with the sync action a sync screen is
 * launched.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.Attribute;
import app.device.command.DeviceKey;
import app.device.command.KeyGroup;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import dialog.DialogHelper;

import account.AccountInfo;

import account.AccountManager;

import event.DeviceChangeEvent;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoActionsStudyCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.PelriRoSceneEditFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.TimeDelayChooseDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.alnorix.core.view.DrawableTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SceneEditFragment extends QADKFragment implements View.OnClickListener {
    /**
     * The scene being edited; it starts empty and is filled from the argument JSON when one is
     * given, and validateAndSave writes the name and steps back into it.
     */
    private SceneRecord sceneInfo;
    private EditText nameEdit;
    private DrawableTextView keyButton;
    private DrawableTextView delayButton;
    private QADKRecyclerView recyclerView;
    private SceneEditAdapter adapter;
    /**
     * Set by any drag move, delete, added key or delay change; when true, saveScene sends an empty
     * device_mac instead of the stored one. Editing only the name leaves it false.
     */
    private boolean dataChanged = false;
    /**
     * The delay row whose time area was tapped; onKeyGet writes the chosen time into it and clears
     * it, while null means a chosen time becomes a new row.
     */
    private KeyGroup waitingStep;
    /**
     * True until the key chooser is first opened; later launches ask the chooser to restore its
     * last state.
     */
    private boolean keyChooseFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
        sceneInfo = new SceneRecord();
        // getArguments() must not be null here; an absent or empty JSON leaves a blank record with
        // no steps.
        String sceneQueryJson = getArguments().getString("extra_scene_json_query", "");
        if (!TextUtils.isEmpty(sceneQueryJson)) {
            sceneInfo.initFromJson(sceneQueryJson);
        }
        // The adapter is built here rather than in onViewCreated, so its items, including unsaved
        // edits, outlive a recreated view.
        adapter = new SceneEditAdapter();
        List<KeyGroup> items = sceneInfo.getItems();
        adapter.replaceItems(items);
        // Registered for the whole fragment life and paired with unregister in onDestroy, so picks
        // made on another screen still arrive after this view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected matches
        // to run the same save as the save button.
        menu.add(0, R.string.action_button_save, 0, R.string.action_button_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.action_button_save) {
            validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_scene_edit_fragment, container, false);
    }

    public class SceneEditAdapter extends RecyclerBaseAdapter<KeyGroup> {

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The fragment itself is passed as the holder's click listener, so row clicks reach
            // the fragment's onClick switch.
            SceneEditViewHolder holder = new SceneEditViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.iclick_scene_edit_adapter_item, parent, false));
            holder.setClickListener(SceneEditFragment.this);
            return holder;
        }
    }

    public class SceneEditViewHolder extends QADKRecyclerView.BaseViewHolder<KeyGroup> {
        public View contentLayout;
        public ImageView hiddenIcon;
        public ImageView deleteButton;
        private TextView titleText;
        public View timeValueArea;

        public SceneEditViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(android.R.id.text2);
            contentLayout  = itemView.findViewById(R.id.content_layout);
            deleteButton = (ImageView)contentLayout.findViewById(R.id.button_delete);
            hiddenIcon = (ImageView)contentLayout.findViewById(R.id.button_hide_value);
            timeValueArea = itemView.findViewById(R.id.device_command_steps_time_value);
        }

        @Override
        public void bindData(KeyGroup data) {
            super.bindData(data);
            // Row views are tagged in two ways: the time area carries the KeyGroup, while the
            // delete button and hidden icon carry the holder, whose current adapter position
            // onClick reads at click time.
            itemView.setTag(data);
            hiddenIcon.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
            timeValueArea.setOnClickListener(this);
            timeValueArea.setTag(data);
            // textView comes from the base holder and shows the step's type name, while titleText
            // shows the step's name, such as a delay's label.
            textView.setText(data.typeName);
            titleText.setText(data.name);
            deleteButton.setTag(this);
            hiddenIcon.setOnClickListener(this);
            hiddenIcon.setTag(this);
            deleteButton.setVisibility(View.VISIBLE);
            // Set to visible above and then gone here, so the hidden icon never shows.
            hiddenIcon.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }
    }

    private DragItemTouchHelper.DragListener itemTouchCallback = new DragItemTouchHelper.DragListener() {
        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            // Moving the adapter item changes save order, because validateAndSave serializes steps
            // in list order.
            adapter.moveItem(fromPosition, toPosition);
            dataChanged = true;
            return true;
        }

        @Override
        public void onSwiped(int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A non-zero action state means a row was picked up; its time area is tinted until
            // clearView resets the background to none.
            if (actionState != 0){
                if (viewHolder instanceof SceneEditViewHolder) {
                    SceneEditViewHolder recyclerBaseViewHolder = (SceneEditViewHolder) viewHolder;
                    recyclerBaseViewHolder.timeValueArea.setBackgroundResource(R.color.iclick_scene_time_drag);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof SceneEditViewHolder) {
                SceneEditViewHolder recyclerBaseViewHolder = (SceneEditViewHolder) viewHolder;
                recyclerBaseViewHolder.timeValueArea.setBackground(null);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText)view.findViewById(R.id.scene_name);
        keyButton = (DrawableTextView) view.findViewById(R.id.button_add_key);
        recyclerView = (QADKRecyclerView)view.findViewById(R.id.device_commands_steps_view);
        keyButton.setOnClickListener(this);
        delayButton = (DrawableTextView) view.findViewById(R.id.button_add_delay);
        delayButton.setOnClickListener(this);
        // Both this button and the menu item lead to validateAndSave.
        view.findViewById(R.id.button_add_save).setOnClickListener(this);
        nameEdit.setText(sceneInfo.sceneName);

        recyclerView.initLinearLayout(RecyclerView.VERTICAL, RecyclerView.LayoutParams.MATCH_PARENT, 1, Color.parseColor("#4e4e4e"));
        recyclerView.setAdapter(adapter);
        DragItemTouchHelper itemTouchHelper = new DragItemTouchHelper(itemTouchCallback);
        itemTouchHelper.setLongPressDragEnabled(true);
        itemTouchHelper.setItemViewSwipeEnabled(false);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Without a login the dialog's confirm finishes the activity, since saveScene would refuse
        // to save anyway.
        if (!AccountManager.getInstance().isLogin()) {
            DialogHelper.showDialog(getContext(), "", getString(R.string.text_scenemanager_register_first), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm(final DialogInterface dialog) {
                    super.onConfirm(dialog);
                    getActivity().finish();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.button_add_key:
                try {
                    // A copy of the arguments is changed, so the chooser settings never alter this
                    // fragment's own arguments.
                    bundle = new Bundle(getArguments());
                    QueryParams queryParams = QueryParams.fromJson(bundle.getString("extra_choose_params", ""));
                    queryParams.chooseMode = 2;
                    queryParams.includeDeviceMacro = false;
                    queryParams.includeBleDevice = true;
                    // Only a from of -1 is replaced with the scene edit source id; any other value
                    // set by the caller is kept.
                    if (queryParams.from == -1) {
                        queryParams.from = R.id.model_scene_edit_choose_key;
                    }
                    bundle.putString("extra_choose_params", queryParams.toJson().toString());
                    bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !keyChooseFirst);

                    // The chosen keys come back through onKeyGet with the
                    // model_choose_iclick_device_key event id.
                    SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
                    if (keyChooseFirst) {
                        keyChooseFirst = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.button_add_delay:
                KeyGroup timeHomeSceneKeyGroup = new KeyGroup();
                timeHomeSceneKeyGroup.typeName = getString(R.string.iclick_timer);
                timeHomeSceneKeyGroup.name = "0.5s";
                timeHomeSceneKeyGroup.keys = new ArrayList<>();
                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_TIMER;
                keyValue.kind = DeviceKey.KIND_DELAY;
                timeHomeSceneKeyGroup.keys.add(keyValue);
                bundle = new Bundle();
                // The dialog gets an empty bundle, 500 and 1; its pick returns through onKeyGet as
                // model_choose_time and, when waitingStep is null, is appended as a new step.
                TimeDelayChooseDialogFragment dialogFragment = (TimeDelayChooseDialogFragment) TimeDelayChooseDialogFragment.newInstance4(bundle, 500, 1);
                dialogFragment.show2(getFragmentManager(), "iCLICKSceneEditFragment_timeDelayChooseDialogFragment");
                break;
            case R.id.button_delete:
                // The tag is the holder set in bindData, so the position is the row's current one
                // even after drags.
                SceneEditViewHolder holder = (SceneEditViewHolder)v.getTag();
                int position = holder.getAdapterPosition();
                adapter.removeItem(position);
                dataChanged = true;
                break;
            case R.id.device_command_steps_time_value:
                // bindData tags each row's time area with the row's KeyGroup. This handler reads
                // the tag of the clicked view and takes its first key as the delay.
                waitingStep = (KeyGroup) v.getTag();
                // Only the first key decides the case; rows whose first key is not a delay get no
                // dialog.
                DeviceKey.KeyValue firstKey = waitingStep.keys.get(0);
                if (firstKey.kind == DeviceKey.KIND_DELAY) {
                    bundle = new Bundle();
                    // The stored value is hex text, so "0003" parses to 3, which is passed to the
                    // dialog as its third argument.
                    TimeDelayChooseDialogFragment delayDialog = (TimeDelayChooseDialogFragment) TimeDelayChooseDialogFragment.newInstance4(bundle, 500, Integer.valueOf(firstKey.value, 16));
                    delayDialog.show2(getFragmentManager(), "iCLICKSceneEditFragment_timeDelayChooseDialogFragment");
                }
                break;
            case R.id.button_add_save:
                validateAndSave();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // Key picks append one step per key to the end of the list; time picks either edit the
        // pending delay row or add a new one.
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint("iCLICKSceneEditFragment", "onKeyGet model_choose_iclick_device_key");
            addKeySteps(event.data, adapter.getItems());
            dataChanged = true;
            adapter.notifyDataSetChanged();
        }else if (event.eventId == R.id.model_choose_time) {
            DebugLog.debugPrint("iCLICKSceneEditFragment", "onKeyGet model_choose_time");
            Attribute attr = (Attribute) event.data;
            if (waitingStep != null) {
                // The chosen flag is divided by 500 with integer division, so 1500 gives 3 and
                // 1200 gives 2, and the result is turned into short bytes and written as hex.
                waitingStep.keys.get(0).value = ByteUtils.bytesToHex(ByteUtils.shortToBytes(attr.flag / 500),"");
                DebugLog.debugPrint("iCLICKSceneEditFragment", "onKeyGet waitHomeSceneKeyObject onTimeAddEvent model_choose_time " + waitingStep.keys.get(0).value);
                waitingStep.name = attr.label;
                // Cleared so the next time pick, unless a row is tapped again, adds a new delay
                // step.
                waitingStep = null;
            } else {
                adapter.getItems().add(delayStep(getContext(), attr));
            }
            dataChanged = true;
            adapter.notifyDataSetChanged();
        }
    }

    /** Steps for the chosen keys (shared with SceneEditFragment_v2). */
    static void addKeySteps(Object data, List<KeyGroup> items) {
            List<DeviceKey> list = null;
           if (data instanceof List){
               list = (List<DeviceKey>) data;
            } else if (data instanceof DeviceKey) {
               list = new ArrayList<>();
               list.add((DeviceKey) data);
           }
            for (DeviceKey deviceKey : list) {
                KeyGroup timeHomeSceneKeyGroup = new KeyGroup();
                timeHomeSceneKeyGroup.name = deviceKey.name;
                timeHomeSceneKeyGroup.typeName = deviceKey.device.typeName;
                timeHomeSceneKeyGroup.icon = deviceKey.device.icon;
                // The step holds the same values list object as the DeviceKey, so later changes
                // through either are seen by both.
                timeHomeSceneKeyGroup.keys = deviceKey.values;
                items.add(timeHomeSceneKeyGroup);
            }
    }

    /** A new delay step for the chosen time (shared with SceneEditFragment_v2). */
    static KeyGroup delayStep(Context context, Attribute attr) {
                KeyGroup timeHomeSceneKeyGroup = new KeyGroup();
                timeHomeSceneKeyGroup.typeName = context.getString(R.string.iclick_timer);
                timeHomeSceneKeyGroup.name = "0.5s";
                timeHomeSceneKeyGroup.keys = new ArrayList<>();
                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_TIMER;
                keyValue.kind = DeviceKey.KIND_DELAY;
                timeHomeSceneKeyGroup.keys.add(keyValue);
                timeHomeSceneKeyGroup.keys.get(0).value = ByteUtils.bytesToHex(ByteUtils.shortToBytes(attr.flag / 500),"");
                DebugLog.debugPrint("iCLICKSceneEditFragment", "onKeyGet onTimeAddEvent model_choose_time " + timeHomeSceneKeyGroup.keys.get(0).value);
                timeHomeSceneKeyGroup.name = attr.label;
                return timeHomeSceneKeyGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The name is trimmed and must not be empty, and there must be at least one step. Steps are
     * saved in list order as a JSON array in messageStr. Shared with SceneEditFragment_v2.
     */
    private void validateAndSave() {
        validateAndSave(this, sceneInfo, nameEdit, adapter.getItems(), dataChanged);
    }

    static void validateAndSave(QADKFragment fragment, SceneRecord sceneInfo, EditText nameEdit, List<KeyGroup> changeItems, boolean dataChanged) {
        // The trimmed name is stored on sceneInfo before the checks, so it stays there even when a
        // check fails and nothing is sent.
        sceneInfo.sceneName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sceneInfo.sceneName)) {
            SmartLinkApplication.current().showToast(R.string.error_invalid_scene_name);
            return;
        }
        if (changeItems.isEmpty()) {
            SmartLinkApplication.current().showToast(R.string.error_invalid_scene_steps);
            return;
        }
        // Each step's own toJson output becomes one element, keeping the list order the user
        // arranged by drag.
        JSONArray jsonArray = new JSONArray();
        for (KeyGroup changeItem : changeItems) {
            jsonArray.put(changeItem.toJson());
        }
        sceneInfo.messageStr = jsonArray.toString();
        saveScene(fragment, sceneInfo, dataChanged);
    }

    private static void saveScene(final QADKFragment fragment, final SceneRecord sceneInfo, boolean dataChanged) {
        // A one-slot array so the anonymous callback can replace the record; it holds the server's
        // record after a parsed success and the edited sceneInfo otherwise.
        final SceneRecord[] saved = {sceneInfo};
        // Checked again here because the static path is also used without going through
        // onViewCreated.
        if (!AccountManager.getInstance().isLogin()) {
            DialogHelper.showMessage(fragment.getContext(), fragment.getResources().getString(R.string.error_user_no_register));
            return;
        }
        final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        // The application context is taken before the request so the database write in onResult
        // does not depend on the fragment.
        final Context appContext = fragment.getContext().getApplicationContext();
        DebugLog.debugPrint("iCLICKSceneEditFragment", "updateScene " + sceneInfo.sceneName);
        JSONObject queryObject = new JSONObject();
        try {
            queryObject.put("method", "xygj.iclick.scene.add");
            JSONObject para = new JSONObject();

            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            para.put("home_id", HomeManagerFragment.getCurrentHomeId());

            para.put("record_id", sceneInfo.recordId);
            para.put("ykmessageStr", sceneInfo.messageStr);

            para.put("scene_name", sceneInfo.sceneName);
            para.put("label", sceneInfo.label);
            // A changed step list sends an empty MAC, otherwise the record's stored device_mac
            // goes with the update.
            para.put("device_mac", dataChanged? "": sceneInfo.deviceMac);
            queryObject.put("para", para);

            DebugLog.debugPrint("iCLICKSceneEditFragment", "updateScene queryObject " + queryObject.optString("method"));
            // The same id, 10008, is used in onComplete to dismiss this progress dialog while the
            // fragment is still attached, whether the request succeeded or failed.
            fragment.showDialog(10008);
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            // The server's response data is parsed into a fresh record; a parse
                            // error is only printed, so no event is posted and saved[0] keeps the
                            // edited record.
                            SceneRecord sceneRecord = SceneRecord.fromJsonChecked(SceneRecord.class, response.data);
                            sceneRecord.uid = AccountManager.getInstance().getUid();
                            ContentResolver contentResolver = appContext.getContentResolver();
                            DebugLog.debugPrint("iCLICKSceneEditFragment", "updateScene doInBackground saveInDatebase " + sceneRecord.writeToDatabase(contentResolver, null));
                            // A positive recordId on the edited record marks an update of an
                            // existing scene; zero or less means a new scene was added.
                            if (sceneInfo.recordId > 0) {
                                event.eventId = R.id.model_update_iclick_scene; //更新
                            } else {
                                event.eventId = R.id.model_add_iclick_scene; //新增
                            }
                            event.data = sceneRecord;
                            // The event source names this class so subscribers can tell where the
                            // change came from.
                            event.source = SceneEditFragment.class.getName();
                            EventBus.getDefault().post(event);
                            saved[0] = sceneRecord;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // When the fragment is no longer attached nothing else runs, including the
                    // dialog dismissal, because getActivity and getArguments would not be usable.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    fragment.dismissDialog(10008);
                    if (response.isSuccess()) {
                        // The arguments are still read after finish is called, which works because
                        // the fragment stays attached until the activity is torn down.
                        fragment.getActivity().finish();
                        String action = fragment.getArguments().getString("extra_action", "");
                        // With the sync action, the saved record's JSON and the caller's repeater
                        // string are passed on so the sync screen can push the scene.
                        if ("action_sync_to_gateway".equals(action)){
                            String buttonsJsonString = fragment.getArguments().getString("extra_super_repeater_json_string", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("Intents:extra_json_query", saved[0].json);
                            bundle.putString("extra_super_repeater_json_string", buttonsJsonString);
                            bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.query_sync_iclick_scene_data);
                            SyncDataToPelriRoDialogActivity.launch(fragment.getContext(), bundle);
                        }
                    } else {
                        // On failure the server's message is shown and the editor stays open for
                        // another try.
                        DialogHelper.showMessage(fragment.getActivity(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundle so the caller's is not changed, sets a default title only when none is
     * given, and opens a host activity whose fragment and panel classes are the PelriRo study and
     * scene edit fragments.
     */
    public static void openSceneEditor(Context context, Bundle bundle) {
        bundle = new Bundle(bundle);
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.add_pelriro_model_home_scene_title));
        }
        bundle.putString("extra_className", PelriRoActionsStudyCodeModeFragment.class.getName());
        bundle.putString("extra_panel_class_name", PelriRoSceneEditFragment.class.getName());
        FragmentHostActivity.launch(context, bundle);
    }
}
