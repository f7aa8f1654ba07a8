/*
 * Lets the user pick scenes and device keys grouped by room, then hands the pick back through an
 * EventBus DeviceChangeEvent and, in modes 1 and 3, closes the host activity. Room data arrives
 * from an activity-scoped ChooseViewModel and is filtered into per-room lists in listsByGroup. One
 * tab is built per non-empty room, and selecting a tab pushes that room's list back into the view
 * model. Picks reported through the view model's scene LiveData set selectedItem, which decides
 * whether the OK menu item is visible. Pressing OK calls onDoneClicked, whose behaviour depends on
 * chooseParams.chooseMode: 1 finishes at once, 2 asks before finishing, and 3 converts a
 * multi-selection on a worker thread.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickkey;

import app.util.DebugLog;

import app.device.command.ItemWrapper;
import app.device.command.LabelProvider;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;
import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import dialog.AlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.google.android.material.tabs.TabLayout;

import app.common.toast.SmartLinkApplication;
import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import app.model.ChooseDataBundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import scene.MultiChooseItem;
import scene.ProxyKey;
import scene.ChooseGroup;
import scene.ChooseViewModel;
import scene.DeviceChooseWrapper;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;
import com.jalrolor.app.smartlink.R;

/**
 * 用来显示房间场景{@link SceneRecord}和所有关联的设备key{@link DeviceKey}
 * 支持房间为1个tab显示, 不展开, tab下面是房间的所有场景和设备key
 */
public class SceneAndDeviceKeyChooseFragment extends QADKFragment {
    private static final String TAG = "SceneAndDeviceKeyChooseFragment";
    // 静态的, 多次进入时也能恢复上次选中的房间
    private static RoomObject selectedTab;
    /**
     * Created in onCreate with this fragment's own arguments and placed into the category_content
     * and detail_content containers in onViewCreated.
     */
    private SceneAndDeviceChooseKeyChooseFragment chooseFragment;
    private SceneAndDeviceDetailKeyChooseFragment detailFragment;

    private TabLayout tabLayout;
    /**
     * Parsed from the extra_choose_params JSON in onCreate; its chooseMode, from, include flags,
     * deviceMac, protocolTypeList and room fields steer both the filtering and the done action.
     */
    protected QueryParams chooseParams;
    private ChooseViewModel viewModel;

    /**
     * Set on the first data emission, so later emissions of the same LiveData do not add rooms or
     * tabs a second time.
     */
    private boolean dataLoaded = false;
    /**
     * Maps a room's full name to its scene group and device wrappers; a LinkedHashMap keeps rooms
     * in the order the data bundle lists them.
     */
    private LinkedHashMap<String, List<LabelProvider>> listsByGroup = new LinkedHashMap<String, List<LabelProvider>>();
    private List<LabelProvider> allItems = new ArrayList<LabelProvider>();

    /**
     * Current pick from the scene LiveData; while it is null the OK menu item is hidden and
     * pressing OK does nothing.
     */
    protected LabelProvider selectedItem;
    /**
     * 是否恢复上次选中的房间
     */
    private boolean restoreLastState = false;
    /**
     * Confirmation dialog for mode 2, built on first use and shown again on later picks instead of
     * being rebuilt.
     */
    private Dialog dialog = null;


    /**
     * Opens this fragment inside FragmentHostActivity. A null bundle is replaced by an empty one,
     * and a caller-supplied title is kept, while the class name and theme are always written,
     * overriding any values already in the bundle.
     */
    public static void launch(final Context context, Bundle bundle){
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.title_choose_room_scene_and_device_key));
        }
        bundle.putString("extra_className", SceneAndDeviceKeyChooseFragment.class.getName());
        bundle.putInt("Intents:extra_theme", R.style.iCLICK);
        FragmentHostActivity.launch(context, bundle);
    }

    /**
     * Mode 3 hands off to prepareMultiKeysDataAndDone. Otherwise an ItemWrapper fills a new
     * DeviceKey and a ProxyKey fills a new SceneRecord through copyTo, and the result is posted
     * with the matching event id; any other type posts nothing. Mode 1 then finishes the activity
     * and mode 2 stays open for further picks, while other modes do neither.
     */
    protected void onDoneClicked(final LabelProvider proxyKey) {
        if (chooseParams.chooseMode == 3) {
            prepareMultiKeysDataAndDone(proxyKey);
        } else {
            if (proxyKey instanceof ItemWrapper) {
                DeviceChangeEvent event = new DeviceChangeEvent();
                ItemWrapper itemWrapper = (ItemWrapper) proxyKey;
                event.eventId = R.id.model_choose_iclick_device_key;
				DeviceKey deviceKey = new DeviceKey();
				itemWrapper.item.copyTo(deviceKey);
                event.data = deviceKey;
                EventBus.getDefault().post(event);
            } else if (proxyKey instanceof ProxyKey) {
                DeviceChangeEvent event = new DeviceChangeEvent();
                ProxyKey proxyKey1 = (ProxyKey) proxyKey;
                event.eventId = R.id.model_choose_iclick_scene_key;
				SceneRecord sceneRecord = new SceneRecord();
				proxyKey1.scene.copyTo(sceneRecord);
                event.data = sceneRecord;
                EventBus.getDefault().post(event);
            }
            if (chooseParams.chooseMode == 1) {
                DebugLog.debugPrint(TAG, "onDoneClicked CHOOSE_MODE_SINGLE finish");
                getActivity().finish();
            } else if (chooseParams.chooseMode == 2) {
                DebugLog.debugPrint(TAG, "onDoneClicked CHOOSE_MODE_MULTIPLE");
                // In mode 2 the menu is refreshed and the user is asked whether to leave: the
                // positive button finishes the activity, while the negative one only runs the base
                // handler and leaves the screen open.
                refreshOptionsMenu();
                // Keeping the dialog in a field means repeated picks reuse the same instance.
                if (dialog == null) {
                    dialog = new AlertDialogBuilder(getActivity())
                            .setMessage(getString(R.string.iclick_scene_and_device_key_choose_message_022a))
                            .setCancelable(true)
                            .setDialogListener(new AlertDialogBuilder.DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                }
                            })
                            .setPositiveButton(getString(android.R.string.ok))
                            .setNegativeButton(getString(R.string.menu_exit))
                            .show();
                } else {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Runs the conversion on a plain Thread while a progress dialog is shown, then posts back
     * through SmartLinkApplication to dismiss the dialog, post one event carrying the whole list,
     * and finish the activity.
     */
    protected void prepareMultiKeysDataAndDone(final LabelProvider proxyKey) {
        DebugLog.debugPrint(TAG, "prepareMultiKeysDataAndDone CHOOSE_MODE_MULTIPLE_SET");
        // 在子线程转换数据, 再回到主线程
        //显示进度
        showProgressDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a MultiChooseItem yields output; for any other argument the thread ends
                // without posting anything.
                if (proxyKey instanceof MultiChooseItem) {
                    // Children are converted in order: an ItemWrapper becomes a DeviceKey, a
                    // ProxyKey becomes a SceneRecord, and other child types are dropped, so the
                    // list can be shorter than children. For example, children [device, scene,
                    // group] give [DeviceKey, SceneRecord].
                    final List<Object> list = new ArrayList<Object>(100);
                    List<LabelProvider> items = ((MultiChooseItem) proxyKey).children;
                    //然后决定将哪些类型打包进去
                    for (LabelProvider item : items) {
                        if (item instanceof ItemWrapper) {
                            ItemWrapper itemWrapper = (ItemWrapper) item;
                            DeviceKey deviceKey = new DeviceKey();
				            itemWrapper.item.copyTo(deviceKey);
                            list.add(deviceKey);
                        } else if (item instanceof ProxyKey) {
                            ProxyKey proxyKey = (ProxyKey) item;
                            SceneRecord sceneRecord = new SceneRecord();
							proxyKey.scene.copyTo(sceneRecord);
                            list.add(sceneRecord);
                        }
                    }
                    //等待所有数据都转换完毕后将数据回到主线程
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            //关闭进度提示
                            dismissProgressDialog();
                            DebugLog.debugPrint(TAG, "prepareMultiKeysDataAndDone CHOOSE_MODE_MULTIPLE_SET finish");
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.eventId = R.id.model_choose_iclick_multi_checked_keys;
                            event.data = list;
                            EventBus.getDefault().post(event);
                            getActivity().finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 显示通知窗口
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        final Bundle bundle = getArguments();
        // The tip is shown only when the arguments carry a non-empty notification string; an
        // absent key yields the empty default, and nothing is shown.
        String notification = bundle.getString("SceneAndDeviceKeyChooseFragment:EXTRA_NOTIFICATION", "");
        if (!TextUtils.isEmpty(notification)) {
            new AlertDialogBuilder(getContext()).setCancelable(true)
                    .setPositiveButton(getString(android.R.string.ok))
                    .setTitle(getString(R.string.dialog_type_tip_title))
                    .setMessage(notification).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        Bundle args = getArguments();
        // When the choose-params extra is absent, an empty string is passed to
        // QueryParams.fromJson.
        chooseParams = QueryParams.fromJson(args.getString("extra_choose_params", ""));
        // Restoring the last room is on unless the caller explicitly passes false.
        restoreLastState = getArguments().getBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", true);

        // Both child fragments receive the same arguments bundle as this fragment.
        chooseFragment = new SceneAndDeviceChooseKeyChooseFragment();
        chooseFragment.setArguments(getArguments());

        detailFragment = new SceneAndDeviceDetailKeyChooseFragment();
        detailFragment.setArguments(getArguments());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The OK item uses android.R.string.ok as both its id and its title; onOptionsItemSelected
        // and onPrepareOptionsMenu look it up by that id.
        MenuItem item = menu.add(Menu.NONE, android.R.string.ok, 1, android.R.string.ok);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_and_device_key_choose_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OK is consumed even with nothing selected, but in that case it does nothing.
        if (item.getItemId() == android.R.string.ok) {
            //返回修改的设备或者场景
            if (selectedItem != null) {
                onDoneClicked(selectedItem);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility follows selectedItem, so every change of the selection is followed by
        // refreshOptionsMenu to run this again.
        if (selectedItem == null) {
            menu.findItem(android.R.string.ok).setVisible(false);
        } else {
            menu.findItem(android.R.string.ok).setVisible(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The view model is scoped to the activity, so it is shared with any other fragment of the
        // same activity that requests ChooseViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(ChooseViewModel.class);
        // The two child fragments fill the category and detail panes; replace leaves at most one
        // fragment in each container when the view is recreated.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.category_content, chooseFragment, TAG + ":RoomSceneAndDeviceChooseKeyChooseFragment")
                .replace(R.id.detail_content, detailFragment, TAG + ":RoomSceneAndDeviceDetailKeyChooseFragment")
                .commit();

        tabLayout = view.findViewById(R.id.tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DebugLog.debugPrint(TAG, "onTabSelected " + tab.getPosition());
                // Remembers the room in the static field so a later visit can restore it, then
                // publishes that room's list to the view model. A room with no stored list falls
                // back to allItems. The tag is the RoomObject set when the tab was built.
                selectedTab = (RoomObject) tab.getTag();
                List<LabelProvider> list = listsByGroup.get(selectedTab.getFullName());
                if (list == null) {
                    list = allItems;
                }
                viewModel.getSceneListLiveData().setValue(list);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // This observer is bound to the activity lifecycle. Single scene or device picks are
        // always taken, and a MultiChooseItem counts only while it has at least one child.
        // Anything else, including null, clears the pick, except in mode 3, where the previous
        // multi-selection is kept.
        viewModel.getSceneLiveData().observe(requireActivity(), new Observer<LabelProvider>() {
            @Override
            public void onChanged(LabelProvider itemWrapper) {
                if (itemWrapper instanceof ProxyKey) {
                    selectedItem = itemWrapper;
                    refreshOptionsMenu();
                } else if (itemWrapper instanceof ItemWrapper) {
                    selectedItem = itemWrapper;
                    refreshOptionsMenu();
                } else if (itemWrapper instanceof MultiChooseItem) {
                    if (((MultiChooseItem) itemWrapper).children.size() > 0) {
                        selectedItem = itemWrapper;
                    } else {
                        selectedItem = null;
                    }
                    refreshOptionsMenu();
                } else {
                    if (chooseParams.chooseMode != 3) {
                        selectedItem = null; //点击别的区域， 清除缓存
                        refreshOptionsMenu();
                    }
                }
            }
        });

        // The progress dialog stays up until the combined room, scene and device data first
        // arrives.
        showProgressDialog(getString(R.string.iclick_scene_and_device_key_choose_progress_0891));

        //加载数据, 构建一个选择设备size>0的HashMap
        viewModel.getSceneAndDeviceData().observe(requireActivity(), new Observer<ChooseDataBundle>() {
            @Override
            public void onChanged(ChooseDataBundle chooseDataBundle) {
                // The dialog is dismissed before the dataLoaded check, so every emission closes
                // it, while only the first emission builds lists and tabs.
                dismissProgressDialog();

                if (dataLoaded) {
                    return;
                }
                dataLoaded = true;
                List<RoomObject> roomObjectList = chooseDataBundle.rooms;
                // With no rooms nothing is built and no tab is selected.
                if (roomObjectList.size()>0) {

                    TabLayout.Tab restoreLastTab = null;
                    for (RoomObject room : roomObjectList) {
                        String roomFullName = room.getFullName();
                        List<LabelProvider> items = listsByGroup.get(roomFullName);
                        // Lists are keyed by full name, so rooms with the same full name share one
                        // list.
                        if (items == null) {
                            //第一次装入, 创建
                            items = new ArrayList<LabelProvider>(100);
                            listsByGroup.put(roomFullName, items);
                        }
                        //如果从场景里面进来的数据，不需要这些. 如果是房间场景里面跳转过来的则需要
                        if (chooseParams.from != R.id.model_scene && chooseParams.includeScene) {
                            List<SceneRecord> sceneRecordList = chooseDataBundle.scenesByRoom.get(roomFullName);
                            if (sceneRecordList != null && sceneRecordList.size() > 0) {
                                // All surviving scenes of a room go into a single ChooseGroup
                                // labelled with title_scene.
                                ChooseGroup chooseGroup = new ChooseGroup(room, getString(R.string.title_scene));
                                chooseGroup.scenes = new ArrayList<ProxyKey>(10);

                                for (SceneRecord sceneRecord : sceneRecordList) {
                                    // A scene is skipped when it has no items, has no device MAC,
                                    // has no gateway known to ControllerManager for that MAC, or,
                                    // when chooseParams.deviceMac is set, belongs to a different
                                    // MAC. The checks run in that order, so the MAC is known to be
                                    // non-empty before equals is called on it.
                                    if (!sceneRecord.hasItems()) {
                                        DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData onChange skip Scene (Scene is empty) label=" + sceneRecord.label + ", scene_name=" + sceneRecord.sceneName);
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(sceneRecord.deviceMac)) {
                                        DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData onChange skip Scene (device_mac is empty) label=" + sceneRecord.label + ", scene_name=" + sceneRecord.sceneName);
                                        continue;
                                    }
                                    if (ControllerManager.getInstance().findSmartDeviceGatewayObject(sceneRecord.deviceMac) == null) {
                                        DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData onChange skip Scene (device_mac Gateway not find) label=" + sceneRecord.label + ", scene_name=" + sceneRecord.sceneName);
                                        continue;
                                    }
                                    if (!TextUtils.isEmpty(chooseParams.deviceMac) && !sceneRecord.deviceMac.equals(chooseParams.deviceMac)) {
                                        DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData onChange skip Scene (device_mac not match chooseParams.device_mac) label=" + sceneRecord.label + ", scene_name=" + sceneRecord.sceneName);
                                        continue;
                                    }

                                    chooseGroup.scenes.add(new ProxyKey(sceneRecord));
                                }

                                // A group whose scenes were all skipped is not added to the room.
                                if (chooseGroup.scenes != null && chooseGroup.scenes.size() > 0) {
                                    items.add(chooseGroup);
                                }
                            }
                        }
                        //需要加载设备信息
                        if (chooseParams.includeDevice) {
                            List<DeviceControllerObject> deviceList = chooseDataBundle.devicesByRoom.get(roomFullName);
                            if (deviceList != null && deviceList.size() > 0) {
                                String[] excludeTypesArray = null;
                                // protocolTypeList is split on commas; for example "3,5" becomes
                                // ["3","5"].
                                if (!TextUtils.isEmpty(chooseParams.protocolTypeList)) {
                                    DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData need match device protocol_type " + chooseParams.protocolTypeList);
                                    excludeTypesArray = chooseParams.protocolTypeList.split(",");
                                }
                                for (DeviceControllerObject device : deviceList) {
                                    // Only devices for which needsExtraPayload is true are
                                    // considered at all; every other device is left out of the
                                    // room list.
                                    if (StudyCodeCodec.needsExtraPayload(device)) {
                                        // Special devices are dropped unless includeBleDevice is
                                        // set.
                                        if (!chooseParams.includeBleDevice) {
                                            //如果设备是special_device
                                            if (StudyCodeCodec.isSpecialDevice(device)) {
                                                DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData excludeBleDevice, skip " + device.getDisplayName());
                                                continue;
                                            }
                                        }
                                        //忽略组合类型(21)
                                        if (!chooseParams.includeDeviceLink) {
                                            if (StudyCodeCodec.getProtocolType(device) == 21) {
                                                DebugLog.debugPrint(TAG, "RoomSceneAndDeviceLiveData loadData ignore \u7ec4\u5408 " + device.getDisplayName());
                                                continue;
                                            }
                                        }

                                        //需要Match protocol_type
                                        if (excludeTypesArray != null) {
                                            // A device is kept only when its protocol type equals
                                            // one listed entry: with "3,5", type 5 is kept and
                                            // type 4 is skipped. Each entry is parsed with
                                            // Integer.valueOf and compared by value.
                                            boolean find = false;
                                            for (String type : excludeTypesArray) {
                                                if (StudyCodeCodec.getProtocolType(device) == Integer.valueOf(type)) {
                                                    find = true;
                                                    break;
                                                }
                                            }
                                            if (!find) {
                                                DebugLog.logMessage(TAG, "RoomSceneAndDeviceLiveData device protocol_type match failed, current is " + StudyCodeCodec.getProtocolType(device));
                                                continue;
                                            }
                                        }
                                        // Devices are appended after the room's scene group, so
                                        // scenes come first in each list.
                                        items.add(new DeviceChooseWrapper(device));
                                    }
                                }
                            }
                        }
                    }

                    //房间过滤加载数据
                    boolean needFilterRoom = !TextUtils.isEmpty(chooseParams.room);

                    // A second pass builds tabs in room order and skips rooms whose lists ended up
                    // empty.
                    for (RoomObject room : roomObjectList) {
                        String roomFullName = room.getFullName();
                        List<LabelProvider> items = listsByGroup.get(roomFullName);
                        if (items == null || items.size() == 0) {
                            continue;
                        }
                        TabLayout.Tab newTab = tabLayout.newTab();
                        newTab.setText(roomFullName);
                        newTab.setTag(room);
                        // Tabs are added unselected, so the tab listener does not fire while tabs
                        // are still being built.
                        tabLayout.addTab(newTab, false);
                        // The first match wins. With restoring enabled and a room remembered, only
                        // equality with that room counts and the room filter is ignored. Otherwise
                        // the room named in chooseParams.room is chosen. If the remembered room
                        // has no tab, restoreLastTab stays null.
                        if (restoreLastTab == null) {
                            if (restoreLastState && selectedTab != null){
                                if (selectedTab.equals(room)){
                                    restoreLastTab = newTab;
                                }
                            }else if (!needFilterRoom) {
                                //选中了全部，就不需要再过滤了
                            } else if (room.getFullName().equals(chooseParams.room)) {
                                restoreLastTab = newTab;
                            }
                        }

                    }

                    // Selection is posted with a 200 ms delay and falls back to the first tab when
                    // nothing matched. Selecting a tab runs onTabSelected, which fills the view
                    // model's scene list.
                    if (tabLayout.getTabCount() > 0) {
                        //选中房间
                        final TabLayout.Tab target = restoreLastTab;
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (target != null) {
                                    tabLayout.selectTab(target);
                                } else {
                                    tabLayout.selectTab(tabLayout.getTabAt(0));
                                }
                            }
                        }, 200);
                    }
                }
            }
        });


    }
}
