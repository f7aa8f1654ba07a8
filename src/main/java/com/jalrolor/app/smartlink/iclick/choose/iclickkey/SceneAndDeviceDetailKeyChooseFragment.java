/*
 * Shows the keys of whatever device or scene group a sibling fragment publishes on the
 * activity-scoped ChooseViewModel, and writes the user's pick back into the same scene LiveData.
 * The observer builds the list: a DeviceChooseWrapper gets device keys, filtered and cached per
 * device id, and a ChooseGroup gets its scenes as ProxyKey rows, possibly after asking once for a
 * 2.4G key. It ignores the ItemWrapper and ProxyKey values this fragment posts itself. Clicks
 * either replace a single selection held in the static lastKey, or, when chooseMode is 3, toggle
 * membership in selectedKeys and post a MultiChooseItem. Typing in the SearchView runs a
 * background label filter over keyList.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.BaseAsyncTask;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ItemWrapper;
import app.device.command.LabelProvider;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import app.pelriro.PelriRoHelper;

import app.common.toast.SmartLinkApplication;

import iclick.remote.ICLickRemoteHelper;

import scene.BaseItemViewHolder;
import scene.ChooseGroup;
import scene.ChooseViewModel;
import scene.ClearEvent;
import scene.DeviceChooseWrapper;
import scene.MultiChooseItem;
import scene.ProxyKey;
import scene.ResetEvent;

import callback.ResultCallback;

import dialog.AlertDialogBuilder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Device2_4GAddressInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneAndDeviceDetailKeyChooseFragment extends QADKFragment implements View.OnClickListener{
    private Device2_4GAddressInputDialogFragment inputDialogFragment = null;
    /**
     * 2.4G key chosen in promptForKey: null means not asked yet, an empty string means the user
     * chose to go without one, and otherwise it holds eight hex characters. It is reset to null in
     * onViewCreated.
     */
    private String savedKey = null;

    protected QADKRecyclerView recyclerView;
    protected RecyclerBaseAdapter<LabelProvider> adapter;

    /**
     * Static, so the single-mode selection is shared by every instance of this class and outlives
     * this fragment; rows are checked by equals() against it.
     */
    private static LabelProvider lastKey;
    /**
     * Adapter position of the checked row in single mode, or -1 when none is known; it is used to
     * refresh the old row and to scroll.
     */
    private int selectedPosition = -1;
    private List<LabelProvider> keyList;

    /**
     * Key lists per device id, filled by getDeviceKeys and never cleared here, so each device's
     * list is built once per fragment with this fragment's chooseParams.
     */
    private HashMap<Long, List<LabelProvider>> keyCache = new HashMap<>(100);
    private QueryParams chooseParams;
    /**
     * Multi-select picks (chooseMode 3), in click order. Accesses in onClick lock on it.
     */
    private final ArrayList<LabelProvider> selectedKeys = new ArrayList<>(100);

    private String searchText = "";

    private KeyFilterTask keyFilterTask;
    private SearchView searchView;
    private ChooseViewModel viewModel;

    private Dialog dialog = null;

    /**
     * Filters the full keyList by a case-insensitive substring match on each label off the main
     * thread, then shows the matches. An empty result still goes through updateEmptyView.
     */
    private class KeyFilterTask extends BaseAsyncTask<String, Void, List<LabelProvider>> {
        @Override
        protected List<LabelProvider> doInBackground(String... params) {
            final String search = params[0];
            List<LabelProvider> resultKeyList = new ArrayList<>(keyList.size());
            for (LabelProvider keyWrapper : keyList) {
                // Both sides are lowercased, so "TV" matches a label "Tv Power".
                String keyName = keyWrapper.getLabel().toLowerCase();
                if (keyName.contains(search.toLowerCase())) {
                    resultKeyList.add(keyWrapper);
                }
            }
            return resultKeyList;
        }

        @Override
        protected void onPostExecute(List<LabelProvider> labelProviders) {
            super.onPostExecute(labelProviders);
            // Only the adapter changes; keyList keeps the unfiltered list so clearing the query
            // can restore it.
            adapter.replaceItems(labelProviders);
            adapter.updateEmptyView();
        }
    }
    /**
     * Does nothing until the observer has loaded a key list.
     */
    private void startKeySearch(String text) {
        if (keyList != null) {
            // Any running filter is cancelled first, so an older, slower query cannot overwrite
            // the newer result.
            TaskCanceller.cancelIfRunning(keyFilterTask);
            keyFilterTask = new KeyFilterTask();
            keyFilterTask.execute(text);
        }
    }

    /**
     * Supplies the 2.4G key to the callback: the saved value straight away if already decided,
     * otherwise through a two-option dialog. Option 0 reports typed hex, option 1 reports an empty
     * string, and Cancel reports null.
     */
    private void promptForKey(ResultCallback<String, Void> callback) {
        if(savedKey != null){
            callback.onResult(savedKey);
            return;
        }
        //选择模式;
        if (dialog == null || !dialog.isShowing()) {
            // A new dialog, bound to this callback, is built unless one is already on screen; in
            // that case show() is called on the existing one.
            dialog = new AlertDialogBuilder(getActivity()).setTitle(R.string.title_scene_to_key_options).setItems(R.array.iclick_scene_and_device_detail_key_title_0067, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // The input fragment is created once and reused, but the validator
                            // below is set again on each prompt so it reports to the current
                            // callback.
                            if (inputDialogFragment == null) {
                                inputDialogFragment = new Device2_4GAddressInputDialogFragment();
                                inputDialogFragment.setNoteTextSize(-1, 12f);
                                Bundle bundle = new Bundle();
                                bundle.putString("Device2_4GAddressInputDialogFragment:extra_save_latest_input_auto_key", "KEY_central_gateway_2_4g_address_last");
                                inputDialogFragment.setArguments(bundle);
                            }
                            // Rejections return true and acceptance returns false.
                            inputDialogFragment.setValidator(new QADKInputDialogFragment.Validator() {

                                @Override
                                public boolean validate(String inputData, boolean auto) {
                                    // Exactly eight characters are required; "1A2B3C4D" passes
                                    // this check, and "1A2B3C" shows the toast.
                                    if (TextUtils.isEmpty(inputData) || inputData.length() != 8) {
                                        SmartLinkApplication.current().showToast(R.string.yzk_yzk_room_device_category_manage_toast_031a);
                                        return true;
                                    } else {
                                        try {
                                            ByteUtils.hexToBytes(inputData);
                                            // hexToBytes only serves as a parse check; if it
                                            // throws, savedKey is left untouched.
                                            savedKey = inputData;
                                            callback.onResult(savedKey);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            SmartLinkApplication.current().showToast(R.string.yzk_yzk_room_device_category_manage_toast_031a);
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                            inputDialogFragment.show(getChildFragmentManager(), "SceneAndDeviceChooseKeyChooseFragment:device2_4G_addressInputDialogFragment");
                            break;
                        }
                        case 1: {
                            // Empty rather than null, so later ChooseGroup events skip the prompt,
                            // and onClick leaves ProxyKey rows as they are.
                            savedKey = "";
                            callback.onResult(savedKey);

                            break;
                        }
                    }

                }
            }).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Null makes applyKeys post a ResetEvent to the device LiveData instead of
                    // showing the scenes.
                    callback.onResult(null);
                }
            }).create();
        }
        dialog.show();
    }

    /**
     * Returns the cached list when present; otherwise it builds the list from
     * ICLickRemoteHelper.getDeviceKeys, filters it for protocol types 4010 and 4011, prepends
     * optional keys and caches the result. The returned list is the cached object itself.
     */
    protected List<LabelProvider> getDeviceKeys(DeviceControllerObject deviceObject) {
        List<LabelProvider> deviceKeyWrapperList = keyCache.get(deviceObject.id);
        if (deviceKeyWrapperList != null) {
            return deviceKeyWrapperList;
        }

        deviceKeyWrapperList = new ArrayList<>(39);
        int command = StudyCodeCodec.getProtocolType(deviceObject);
        // For other protocol types every key is wrapped unfiltered.
        if (command != 4010 && command != 4011) {
            List<DeviceKey> tempDeviceKeyList = ICLickRemoteHelper.getDeviceKeys(getActivity(), ICLickRemoteHelper.currentRemote, deviceObject, chooseParams);
            for (DeviceKey tempDeviceKey : tempDeviceKeyList) {
                deviceKeyWrapperList.add(new ItemWrapper(deviceObject, tempDeviceKey));
            }
        }else{
            // keys of other devices are filtered according to the clicked device
            List<DeviceKey> tempDeviceKeyList = ICLickRemoteHelper.getDeviceKeys(getActivity(), ICLickRemoteHelper.currentRemote, deviceObject, chooseParams);
            for (DeviceKey tempDeviceKey : tempDeviceKeyList) {
                // Keys of the device that was clicked (chooseParams.deviceSid) are all kept; only
                // other devices' keys are filtered.
                if (chooseParams.deviceSid != deviceObject.id) {
                    // With deviceSid -1 no clicked device is looked up, and the exclusion rule
                    // below applies directly.
                    if (chooseParams.deviceSid != -1) {
                        DeviceControllerObject clickDevice = ControllerManager.getInstance().findSmartDeviceControllerObject(chooseParams.deviceSid);
                        // Hub-remote clicked device: D or X code keys are kept, and the continue
                        // skips the exclusion below.
                        if (ICLickRemoteHelper.isHubRemote(clickDevice)) {
                            if (DeviceKey.isCodeD(tempDeviceKey.getKeyValue(0)) || DeviceKey.isCodeX(tempDeviceKey.getKeyValue(0))) {
                                deviceKeyWrapperList.add(new ItemWrapper(deviceObject, tempDeviceKey));
                                continue;
                            }
                        } else if (PelriRoHelper.isWifiHub(clickDevice)) {
                            if (DeviceKey.isCodeX(tempDeviceKey.getKeyValue(0))) {
                                deviceKeyWrapperList.add(new ItemWrapper(deviceObject, tempDeviceKey));
                                continue;
                            }
                        } else if (chooseParams.supportBlePowerOn) {
                            //不处理
                        }
                    }
                    // Every other key of another device is dropped if its first key value is a D,
                    // X, Z or F code, or if it is a power key.
                    if (DeviceKey.isCodeD(tempDeviceKey.getKeyValue(0)) || DeviceKey.isCodeX(tempDeviceKey.getKeyValue(0)) ||
                            DeviceKey.isCodeZ(tempDeviceKey.getKeyValue(0)) || DeviceKey.isCodeF(tempDeviceKey.getKeyValue(0)) ||
                            tempDeviceKey.isPowerKey()) {
                        continue;
                    }
                }
                // Reached for every key of the clicked device, and for the other device's keys
                // that survived the exclusion.
                deviceKeyWrapperList.add(new ItemWrapper(deviceObject, tempDeviceKey));
            }

            // The power-on key is inserted at index 0, and only when createDeviceKey returns
            // non-null.
            if (chooseParams.supportBlePowerOn) {
                DeviceKey bleDevicePowerOnDeviceKey = DeviceKey.createDeviceKey(getActivity(), 0, deviceObject);
                if (bleDevicePowerOnDeviceKey != null) {
                    DebugLog.debugPrint("SceneAndDeviceChooseKeyChooseFragment", "getDeviceKeys buildBleDevicePowerOnKey " + bleDevicePowerOnDeviceKey.getDescription());
                    deviceKeyWrapperList.add(0, new ItemWrapper(deviceObject, bleDevicePowerOnDeviceKey));
                } else {
                    DebugLog.debugPrint("SceneAndDeviceChooseKeyChooseFragment", "getDeviceKeys buildBleDevicePowerOnKey return null for " + deviceObject.getDisplayName());
                }
            }
        }

            // This runs for both protocol branches and inserts at index 0 after the power-on key,
            // so with both flags the list starts [link key, power-on key, …].
            if (chooseParams.includeDeviceLink) {
                DeviceKey defaultKey = DeviceKey.createDeviceKey(getContext(), 1, deviceObject);
                deviceKeyWrapperList.add(0, new ItemWrapper(deviceObject, defaultKey));
            }


        // Cached under the device id even when empty.
        keyCache.put(deviceObject.id, deviceKeyWrapperList);
        return deviceKeyWrapperList;
    }

    /**
     * 设置一下这个SearchView控件的样式哈
     */
    protected void setupSearchView(SearchView searchView) {
        // The close button's icon is removed if the layout has one.
        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        if (closeButton != null) {
            closeButton.setImageDrawable(null);
        }
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is trimmed; a whitespace-only query leaves the current list as it is.
                searchText = query.trim();
                DebugLog.debugPrint("SceneAndDeviceChooseKeyChooseFragment", "SearchView onQueryTextSubmit " + searchText);
                if (!searchText.isEmpty()) {
                    startKeySearch(searchText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query cancels filtering and shows the full keyList again.
                if (newText.isEmpty()) {
                    searchText = "";
                    DebugLog.debugPrint("SceneAndDeviceChooseKeyChooseFragment", "SearchView onQueryTextChange newText.isEmpty()");
                    //清除搜索,恢复原列表
                    TaskCanceller.cancelIfRunning(keyFilterTask);
                    adapter.replaceItems(keyList);
                    adapter.updateEmptyView();
                } else {
                    // Non-empty text goes through the submit path, so filtering runs on every
                    // keystroke.
                    onQueryTextSubmit(newText);
                }
                return true;
            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
        // Only rows whose tag is a BaseItemViewHolder are handled.
        if (v.getTag() instanceof BaseItemViewHolder) {
            BaseItemViewHolder holder = (BaseItemViewHolder) v.getTag();
            // Any mode other than 3 is single choice.
            if(chooseParams.chooseMode != 3){
                // lastKey is replaced only for a different item; the comparison is by reference,
                // which is why the observer swaps lastKey for the list's own instance.
                if (lastKey == null || lastKey != holder.item) {
                    lastKey = holder.item;
                    if(lastKey instanceof ProxyKey){
                        // With a non-empty savedKey, the scene is copied into a new record
                        // carrying key24G, so the published ProxyKey is a new object and the row's
                        // own item is left unchanged.
                        if(!TextUtils.isEmpty(savedKey)){
                            SceneRecord sceneRecord = new SceneRecord();
                            ((ProxyKey) lastKey).scene.copyTo(sceneRecord);
                            sceneRecord.key24G = savedKey;
                            lastKey = new ProxyKey(sceneRecord);
                        }
                    }
                }
                //单选,直接确定
                holder.setChecked(true);
                // Rebinding the previous row lets bindData uncheck it against the new lastKey.
                if (selectedPosition != -1) {
                    adapter.notifyItemChanged(selectedPosition);
                }
                selectedPosition = holder.getAdapterPosition();
                // Publishing goes through the shared scene LiveData; this fragment's own observer
                // ignores ItemWrapper and ProxyKey values.
                viewModel.getSceneLiveData().setValue(lastKey);
            }else{
                synchronized (selectedKeys){
                    // A click on a selected item removes it; otherwise the item is added, as a
                    // key24G copy for scenes when savedKey is set.
                    if (selectedKeys.contains(holder.item)) {
                        //多选
                        selectedKeys.remove(holder.item);
                        holder.setChecked(false);
                    }else{
                        LabelProvider label = holder.item;
                        if(label instanceof ProxyKey){
                            if(!TextUtils.isEmpty(savedKey)){
                                SceneRecord sceneRecord = new SceneRecord();
                                ((ProxyKey) label).scene.copyTo(sceneRecord);
                                sceneRecord.key24G = savedKey;
                                label = new ProxyKey(sceneRecord);
                            }
                        }
                        holder.setChecked(true);
                        selectedKeys.add(label);
                    }
                    // After every toggle, a MultiChooseItem over selectedKeys is published,
                    // including after the last key is removed.
                    MultiChooseItem sharedKey = new MultiChooseItem(selectedKeys);
                    viewModel.getSceneLiveData().setValue(sharedKey);
                }
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "extra_choose_params" argument, an empty string is passed to fromJson.
        chooseParams = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        adapter = new RecyclerBaseAdapter<LabelProvider>() {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseItemViewHolder baseItemViewHolder = new BaseItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.room_choose_key_item, parent, false)) {
                    @Override
                    public void bindData(LabelProvider wrapperObject) {
                        super.bindData(wrapperObject);
                        // Checked state is recomputed on each bind, so recycled rows cannot keep a
                        // stale tick.
                        if(chooseParams.chooseMode == 3){
                            if(selectedKeys.contains(wrapperObject)){
                                setChecked(true);
                            }else{
                                setChecked(false);
                            }
                        }else{
                            if (wrapperObject.equals(lastKey)) {
                                setChecked(true);
                            } else {
                                setChecked(false);
                            }
                        }

                    }

                };
                baseItemViewHolder.setClickListener(SceneAndDeviceDetailKeyChooseFragment.this);
                return baseItemViewHolder;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_and_device_choose_key_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskCanceller.cancelIfRunning(keyFilterTask);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = view.findViewById(R.id.searchView);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(recyclerView, view.findViewById(android.R.id.empty));
        recyclerView.initLinearLayout(1, -1, 0, -1);
        recyclerView.scheduleLayoutAnimation();

        // Reset per view, so a recreated view prompts again for the 2.4G key.
        savedKey = null;
        // Activity scope shares this ViewModel with the sibling fragment that publishes devices
        // and groups.
        viewModel = new ViewModelProvider(requireActivity()).get(ChooseViewModel.class);
        viewModel.getSceneLiveData().observe(getViewLifecycleOwner(), new Observer<LabelProvider>() {
            // Callback target for promptForKey: null cancels through a ResetEvent; any other
            // value, empty included, is saved and the scenes are shown.
            private Void applyKeys(List keys, String key) {
                if (key == null) {
                    viewModel.getDeviceLiveData().setValue(new ResetEvent());
                } else {
                    savedKey = key;
                    adapter.replaceItems(keys);
                    adapter.updateEmptyView();
                }
                return null;
            }

            @Override
            public void onChanged(LabelProvider choice) {
                // Values this fragment posted itself are ignored, so a selection does not reload
                // the list.
                if ((choice instanceof ItemWrapper) || (choice instanceof ProxyKey)) {
                    return;
                }
                // Every reload clears the search state and any earlier selection position.
                searchText = "";
                TaskCanceller.cancelIfRunning(keyFilterTask);
                selectedPosition = -1;

                // ClearEvent empties the list without touching lastKey.
                if (choice instanceof ClearEvent) {
                    //清除回来
                    adapter.replaceItems(null);
                    adapter.updateEmptyView();
                } else if (choice instanceof DeviceChooseWrapper) {
                    DeviceChooseWrapper wrapper = (DeviceChooseWrapper) choice;
                    // In multi mode no earlier selection is looked up.
                    List<LabelProvider> keys = getDeviceKeys(wrapper.source);
                    if(chooseParams.chooseMode != 3) {
                        for (int i = 0; i < keys.size(); i++) {
                            // 如果匹配到了之前的, 更新列表
                            LabelProvider keyWrapper = keys.get(i);
                            // The first key equal to lastKey becomes the selection; storing the
                            // list's instance keeps onClick's reference check working. If the
                            // match is at index 3, selectedPosition is 3 and the list scrolls
                            // there.
                            if (keyWrapper.equals(lastKey)) {
                                lastKey = keyWrapper;
                                selectedPosition = i;
                                break;
                            }
                        }
                    }
                    // keyList must be set before any search, since KeyFilterTask reads it.
                    keyList = keys;
                    // The search box is hidden when there are no keys.
                    searchView.setVisibility(keyList.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.replaceItems(keys);
                    adapter.updateEmptyView();
                    // A found match is published again, and the scroll waits 200 ms, checking
                    // isAdded first so a detached fragment is not touched.
                    if (selectedPosition != -1) {
                        viewModel.getSceneLiveData().setValue(lastKey);
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    recyclerView.scrollToPosition(selectedPosition);
                                }
                            }
                        }, 200);

                    } else {
                        //未匹配到对应key,滚动到顶部
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        }, 200);
                    }
                } else if (choice instanceof ChooseGroup) {
                    ChooseGroup group = (ChooseGroup) choice;
                    // Every group entry is cast to ProxyKey, so a group must hold only ProxyKey
                    // scenes.
                    List<LabelProvider> keys = new ArrayList<>(group.scenes.size());
                    for (int i = 0; i < group.scenes.size(); i++) {
                        keys.add((ProxyKey) group.scenes.get(i));
                    }
                    if(chooseParams.chooseMode != 3) {
                        for (int i = 0; i < keys.size(); i++) {
                            // 如果匹配到了之前的, 更新列表
                            ProxyKey keyWrapper = (ProxyKey) keys.get(i);
                            if (keyWrapper.equals(lastKey)) {
                                lastKey = keyWrapper;
                                selectedPosition = i;
                                break;
                            }
                        }
                    }
                    keyList = keys;
                    searchView.setVisibility(keyList.size() > 0 ? View.VISIBLE : View.GONE);
                    // The first group shown with 24G conversion and no decision yet clears the
                    // list and any selection, then waits for promptForKey. With savedKey already
                    // set, even to "", the scenes show directly.
                    if (chooseParams.supportScene24gConvert && savedKey == null) {
                        selectedPosition = -1;
                        lastKey = null;
                        adapter.replaceItems(null);
                        adapter.updateEmptyView();
                        promptForKey(new ResultCallback<String, Void>() {
                            @Override
                            public Void onResult(String result) {
                                return applyKeys(keys, result);
                            }
                        });
                    } else {
                        // Same selection restore and delayed scroll as the device branch.
                        adapter.replaceItems(keys);
                        adapter.updateEmptyView();
                        if (selectedPosition != -1) {
                            viewModel.getSceneLiveData().setValue(lastKey);
                            SmartLinkApplication.current().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        recyclerView.scrollToPosition(selectedPosition);
                                    }
                                }
                            }, 200);
                        } else {
                            //未匹配到对应key,滚动到顶部
                            SmartLinkApplication.current().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        recyclerView.scrollToPosition(0);
                                    }
                                }
                            }, 200);
                        }
                    }
                }
            }
        });
        setupSearchView(searchView);
    }

}
