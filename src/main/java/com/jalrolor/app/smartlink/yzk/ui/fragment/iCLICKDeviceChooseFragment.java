/*
 * Builds a pickable list of device controllers from the controller manager's copy of all devices,
 * filtered by the type list and room carried in the choose-params JSON argument. The list is shown
 * in a recycler list, with a search box in the options menu. Tapping a row either posts the chosen
 * device on the event bus or opens the key chooser for it. Two event-bus subscribers keep the
 * screen in step: one puts a newly added device at the top when the screen was opened from rule
 * adding, and the other finishes the activity once a key has been picked in single-choose mode.
 * The devices field holds the full filtered list that search reads and that an empty query
 * restores.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.QueryParams;

import event.DeviceChangeEvent;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import app.device.edit.ICLICKAddDeviceHelper;

import app.ui.holder.ActionViewHolder;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class iCLICKDeviceChooseFragment extends QADKFragment implements View.OnClickListener {

    protected QADKRecyclerView recyclerView;
    protected RecyclerBaseAdapter<DeviceControllerObject> adapter;
    /**
     * Parsed from the extra_choose_params argument in onCreate; the filters, row labels and both
     * event handlers read it afterwards.
     */
    protected QueryParams chooseParams = null;
    protected String actionType;

    /**
     * Replaced in onCreate with the filtered list; search tasks read it from their background
     * thread and an empty query puts it back into the adapter.
     */
    List<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>(100);
    private SearchTask searchTask;

    private void searchDevices(String keyword) {
        // The previous task goes through TaskCanceller.cancelIfRunning before a new one is
        // started, so the latest keystroke starts the newest search.
        TaskCanceller.cancelIfRunning(searchTask);
        searchTask = new SearchTask();
        searchTask.execute(keyword);
    }

    /**
     * Filters the devices snapshot by keyword on a worker thread and hands the matches to the
     * adapter on completion.
     */
    private class SearchTask extends BaseAsyncTask<String, Void, List<DeviceControllerObject>> {

        @Override
        protected List<DeviceControllerObject> doInBackground(String... strings) {
            String keyword = strings[0];
            List<DeviceControllerObject> list = new ArrayList<>(devices.size());
            for (DeviceControllerObject bean : devices) {
                // The match is a case-insensitive substring test on the display name, so the
                // keyword "liv" matches a device shown as "Living Room Light".
                if (bean.getDisplayName().toLowerCase().contains(keyword.toLowerCase())) {
                    list.add(bean);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<DeviceControllerObject> deviceControllerObjects) {
            super.onPostExecute(deviceControllerObjects);
            adapter.replaceItems(deviceControllerObjects);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        // Only reacts when this screen was opened from rule adding and the event reports a device
        // added by hand; other events and data types are ignored.
        if (chooseParams.from == R.id.auto_rule_add && event.eventId == R.id.model_add_device_controller) {
            //手动添加了设备, 插入到列表顶部
            Object device = event.data;
            if (device instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) device;
                DebugLog.debugPrint("iCLICKDeviceChooseFragment", "deviceChangeEvent auto_rule_add model_add_device_controller " + deviceControllerObject.getDisplayName());
                // The device goes into the adapter at index 0 only; the devices field is left as
                // it was.
                adapter.addItem(0, deviceControllerObject);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.item_view_0: {
                // The row position comes from the recycler view, so it indexes the adapter's
                // current items, which may be a search result rather than the full list.
                int pos = recyclerView.getChildAdapterPosition(v);
                DeviceControllerObject bean = adapter.getItem(pos);
                // In picker mode the choice is posted as a model_choose_device_controller event
                // for whichever screen is listening; otherwise the fragment's arguments and the
                // device are passed on to the key chooser.
                if (actionType.equals("iCLICKDeviceChooseFragment:ACTION_PICKER")) {
                    DebugLog.debugPrint("iCLICKDeviceChooseFragment", "选择了设备 " + bean.getAliasOrName());
                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();

                    deviceChangeEvent.data = bean;
                    deviceChangeEvent.eventId = R.id.model_choose_device_controller;
                    EventBus.getDefault().post(deviceChangeEvent);
                } else {
                    iCLICKDeviceKeyChooseFragment.start(getContext(), getArguments(), bean);
                }
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration here is paired with the unregister in onDestroy; both subscriber methods
        // below depend on it.
        EventBus.getDefault().register(this);
        actionType = getArguments().getString("iCLICKDeviceChooseFragment:ACTION_PICKER", "");
        chooseParams = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        List<DeviceControllerObject> deviceList = ControllerManager.getInstance().getAllDevicesCopy();
        List<DeviceControllerObject> listOutRoom = new ArrayList<>(deviceList.size());

        List<DeviceControllerObject> list = new ArrayList<>(deviceList.size());
        for (DeviceControllerObject device : deviceList) {
            if (!isDeviceSelectable(device)) {
                continue;
            }
            //这里需要过滤设备的类型
            if (!TextUtils.isEmpty(device.protocolType)) {
                int controllerType = Integer.valueOf(device.protocolType);
                boolean isShowMath = false;
                // A dalei of -1 means the accepted types come from the comma-separated daleiList:
                // with "3,5", a device of type 5 is kept and one of type 4 is skipped, and an
                // empty list accepts every type.
                if (chooseParams.dalei == -1) { //用逗号来分开的多种类型
                    if (!TextUtils.isEmpty(chooseParams.daleiList)) {
                        String[] daleiArray = chooseParams.daleiList.split(",");
                        for (String daleiTemp : daleiArray) {
                            if (Integer.valueOf(daleiTemp).intValue() == controllerType) {
                                isShowMath = true;
                                break;
                            }
                        }
                    } else {
                        isShowMath = true;
                    }
                } else if (controllerType == chooseParams.dalei) { //只用了单一的类型
                    isShowMath = true;
                }
                if (!isShowMath) {
                    continue;//跳出当前循环，如果不满足，不显示
                }
            }


            //当属于某个房间是，过滤不在该房间的设备
            if (!TextUtils.isEmpty(chooseParams.room)) {
                String bxkLabel = device.getBxkLabel();
                //如果是房间的设备才展示
                if (chooseParams.room.equals(bxkLabel)) {
                    list.add(device);
                } else {//其他房间的设备需要等选完同一个房间的设备后再追加进来
                    DebugLog.debugPrint("iCLICKDeviceChooseFragment", "onCreate 跳过非指定房间的设备 " + device.getDisplayName());
                    listOutRoom.add(device);
                }
            } else {
                list.add(device);
            }
        }
        // Devices outside the room are appended after the room's devices unless includeRoomOnly
        // asks for the room's devices alone.
        if (!chooseParams.includeRoomOnly && listOutRoom.size() > 0) {
            list.addAll(listOutRoom);
        }

        // The adapter is created here, before the view exists, because onViewCreated attaches it
        // to the recycler view.
        adapter = new RecyclerBaseAdapter<DeviceControllerObject>() {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                ActionViewHolder holder = new ActionViewHolder(LayoutInflater.from(iCLICKDeviceChooseFragment.this.getContext()).inflate(R.layout.item_action_view, viewGroup, false)) {
                    @Override
                    public void bind(DeviceControllerObject deviceControllerObject) {
                        super.bind(deviceControllerObject);
                        // The shared action row layout has extra icons that this list never uses,
                        // so they are hidden on every bind.
                        primaryIcon.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.GONE);
                        deleteIcon.setVisibility(View.GONE);
                        if (chooseParams.includeRoomOnly) {//如果是房间 只显示设备名字
                            textView.setText(deviceControllerObject.getAliasOrName());
                        } else {
                            textView.setText(deviceControllerObject.getDisplayName());
                        }
                    }
                };
                // Every row uses the fragment as its click listener, which routes taps to onClick
                // as item_view_0.
                holder.setClickListener(iCLICKDeviceChooseFragment.this);
                return holder;
            }

        };


        devices = list;
        adapter.replaceItems(list);

        // When a rule is being added for a room and the extra JSON identifier is
        // RalviMexConditionItemObject, the list is checked for a device of protocol type 4000.
        if (chooseParams.from == R.id.auto_rule_add && !TextUtils.isEmpty(chooseParams.room)) {
            JSONObject extra = chooseParams.extraJson;
            if (extra != null) {
                String identifier = extra.optString("identifier", "");
                if ("RalviMexConditionItemObject".equals(identifier)) {
                    //该房间没有流明检测仪时, 给出添加流明检测仪的提示
                    DeviceControllerObject can2IPLight = null;
                    // Only whether a match exists matters; the loop keeps the last match and does
                    // not stop at the first.
                    for (DeviceControllerObject item : list) {
                        int protocolType = StudyCodeCodec.parseProtocolType(item.protocolType);
                        if (protocolType == 4000) {
                            can2IPLight = item;
                        }
                    }
                    if (can2IPLight == null) {
                        // Confirming the dialog opens the RF panel with a new brand record for a
                        // protocol type 4000 device, labelled with the current room.
                        DialogHelper.showDialog(getActivity(), getString(R.string.text_no_lmjcy_dialog), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                BrandRecord brandRecord = new BrandRecord();
                                brandRecord.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(4000);
                                brandRecord.bxkLabel = chooseParams.room;
                                brandRecord.deviceName = getString(com.jalrolor.app.smartlink.R.string.text_lmjcy);
                                brandRecord.setName = getString(com.jalrolor.app.smartlink.R.string.text_lmjcy);
                                brandRecord.protocolType = String.valueOf(4000);
                                ICLICKAddDeviceHelper.goToRfPanel(getActivity(), brandRecord);
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.add(0, R.string.menu_search, 0, R.string.menu_search);
        // The search view is inflated by hand and set as the menu item's action view further down,
        // collapsed behind the search icon.
        final SearchView searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null);
        searchView.setIconifiedByDefault(true);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setQueryHint(getString(R.string.hint_search));


        // The inner text field is reached through reflection so its suggestion threshold can be
        // set to one character; if the field cannot be read, the error is only printed and the
        // search view works without it.
        try {
            Field field = SearchView.class.getDeclaredField("mSearchSrcTextView");
            field.setAccessible(true);
            SearchView.SearchAutoComplete mSearchAutoComplete = (SearchView.SearchAutoComplete) field.get(searchView);
            mSearchAutoComplete.setThreshold(1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Single quotes are removed from the query; an empty result restores the full list
                // at once without starting a task.
                String searchKeyword = text.replaceAll("[\']", "");
                if (searchKeyword.length() == 0) {
                    adapter.replaceItems(devices);
                } else {
                    searchDevices(searchKeyword);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting the query does nothing more, since filtering already follows every
                // text change.
                return true;
            }
        });
        searchItem.setActionView(searchView);
        searchItem.collapseActionView();
        searchItem.setIcon(R.drawable.ic_action_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending search so it does not post into the adapter of a destroyed fragment,
        // and ends the event-bus registration made in onCreate.
        TaskCanceller.cancelIfRunning(searchTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // Events carrying a device are left to deviceChangeEvent; this handler only looks at
        // key-choice events.
        if (event.data instanceof DeviceControllerObject) {
            return;
        }
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            if (chooseParams.from == R.id.auto_rule_add) {
                // In single-choose mode the key picked for a rule finishes the whole choice, so
                // the hosting activity is closed.
                if (chooseParams.chooseMode == 1) { //当是单一模式，并且已经获取了按键，肯定已经结束了
                    DebugLog.debugPrint("iCLICKDeviceChooseFragment", "onKeyGet CHOOSE_MODE_SINGLE finish self");
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.list_view);
        // The adapter already holds the filtered list from onCreate, so the list is filled as soon
        // as it is attached.
        recyclerView.setAdapter(adapter);
        recyclerView.initLinearLayout(QADKRecyclerView.VERTICAL, QADKRecyclerView.LayoutParams.MATCH_PARENT, 2, Color.parseColor("#404040"));
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * A device is offered only when StudyCodeCodec does not flag it as special mode six and
     * reports that it needs an extra payload; subclasses may override this test.
     */
    protected boolean isDeviceSelectable(DeviceControllerObject device) {
        if (StudyCodeCodec.isSpecialModeSix(device)) {
            return false;
        }
        if (!StudyCodeCodec.needsExtraPayload(device)) {
            return false;
        }

        return true;
    }

}
