/*
 * Lists the superpanel's sub-devices and lets the user rename, delete, upgrade or open each one,
 * with a final row that starts adding a new device. onCreate registers for bus events, builds the
 * adapter and fills it from ControllerManager, and onViewCreated attaches that adapter to the
 * RecyclerView. Row taps go through one shared listener that picks the action by view id. Deletion
 * is confirmed, sent as a gateway request, and then applied to both ControllerManager and the
 * adapter. Bus events keep the list in step when devices are added or changed elsewhere, and the
 * add row is kept at the end throughout.
 */
package com.jalrolor.app.smartlink.superpanel.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;
import app.util.SessionManager;

import app.device.command.DeviceControllerObject;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;


import app.command.ControllerManager;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RenameAndRoomFragment;
import app.command.GatewayRequestHelper;

import dialog.DialogHelper;

import account.AccountManager;

import account.AccountInfo;

import event.DeviceChangeEvent;


import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.superpanel.ota.dfu.SuperPanelDfuWrapperFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理超级面板子设备
 */
public class SuperPanelManageFragment extends QADKFragment {
    /**
     * Assigned in onViewCreated and null before then, which is why setMenuVisibility checks it
     * before use.
     */
    protected QADKRecyclerView recyclerView;
    /**
     * Built in onCreate. Its last item is always the synthetic add entry, which getItemViewType
     * turns into the footer row.
     */
    protected RecyclerBaseAdapter<DeviceControllerObject> adapter;
    /**
     * The screen's own arguments, never null after onCreate. Each child screen gets a copy of this
     * bundle with its own keys added, so this bundle itself is never changed.
     */
    private Bundle arguments;
    /**
     * Cleared by onQADKDialogFragmentDismissEvent when the dialog it refers to is dismissed.
     */
    private QADKDialogFragment dialogFragment;

    /**
     * Fills in defaults before opening the host activity. The title is added only when the caller
     * gave none, and the theme only when it is positive. The class name is always overwritten, so
     * the host always shows this fragment.
     */
    public static void start(Context context, Bundle arguments, int theme) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        if (!arguments.containsKey("Intents:extra_title")) {
            arguments.putString("Intents:extra_title", context.getString(R.string.superpanel_manage_title));
        }
        arguments.putString("extra_className", SuperPanelManageFragment.class.getName());
        if (theme > 0) {
            arguments.putInt("Intents:extra_theme", theme);
        }
        FragmentHostActivity.start(context, arguments);
    }

    /**
     * Shared by every device row. Rename, delete and upgrade read the row's holder from the
     * clicked view's tag and use its adapter position to find the device.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.button_rename) {
                RecyclerView.ViewHolder baseHolder = (app.ui.holder.DeviceViewHolder) v.getTag();
                DebugLog.debugPrint("SuperPanelManageFragment", "onClick button_rename adapterPosition=" + baseHolder.getAdapterPosition() + ", LayoutPosition=" + baseHolder.getLayoutPosition());
                DeviceControllerObject object = adapter.getItem(baseHolder.getAdapterPosition());
                // The rename dialog of the device lists (name and room), as the hub list opens it.
                Bundle renameArgs = new Bundle(arguments);
                // The selected device's JSON goes under the query key, so the dialog knows which
                // device to edit.
                renameArgs.putString("Intents:extra_json_query", object.json);
                RenameAndRoomFragment renameFragment = new RenameAndRoomFragment();
                renameFragment.setArguments(renameArgs);
                renameFragment.show2(getChildFragmentManager(), "SuperPanelManageFragment:RenameAndRoomFragment");
            } else if (id == R.id.button_delete) {
                RecyclerView.ViewHolder baseHolder = (app.ui.holder.DeviceViewHolder) v.getTag();
                DebugLog.debugPrint("SuperPanelManageFragment", "onClick button_delete adapterPosition=" + baseHolder.getAdapterPosition() + ", LayoutPosition=" + baseHolder.getLayoutPosition());
                DeviceControllerObject object = adapter.getItem(baseHolder.getAdapterPosition());
                deleteDevice(object);
            } else if (id == R.id.deviceupgrade_view) {
                RecyclerView.ViewHolder baseHolder = (app.ui.holder.DeviceViewHolder) v.getTag();
                // The item is taken as a DeviceBase because only its json is needed for the
                // upgrade screen.
                DeviceBase deviceBase = adapter.getItem(baseHolder.getAdapterPosition());
                Bundle arg = new Bundle(arguments);
                arg.putString("Intents:extra_title", getString(R.string.title_device_upgrade));
                arg.putString("Intents:extra_json_query", deviceBase.json);
                // The upgrade screen runs in the same host activity under its own theme and class
                // name, which override any values copied from this screen.
                arg.putInt("Intents:extra_theme", R.style.Theme_Firmware_Upgrade_Dfu);
                arg.putString("extra_className", SuperPanelDfuWrapperFragment.class.getName());
                FragmentHostActivity.start(SuperPanelManageFragment.this.getActivity(), arg);
            } else if (id == R.id.subdevice_view) {
                //这里必须设置动画效果无效
                animateFirstLoad = false;
                // For this view the tag holds the device object itself, which the type-0 holder's
                // bindData sets on itemView.
                DeviceControllerObject object = (DeviceControllerObject) v.getTag();
                Bundle bundle = new Bundle(arguments);
                // Passed so the detail screen opens with this flag set to true.
                bundle.putBoolean("SuperPanel:device_check_service_disable", true);
                bundle.putString("Intents:extra_title", object.getDisplayName());
                SuperPanelDetailFragment.launch(getActivity(), object, bundle);
            }
        }
    };

    /**
     * Runs on the main thread for any dialog's dismissal, but clears the field only when the
     * dismissed dialog is the one this fragment holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissEvent(BaseDialogFragment.DismissEvent event) {
        if (event.dialogFragment == dialogFragment) {
            //自己控制对话框显示和销毁
            dialogFragment = null;
        }
    }

    /**
     * Stops at the login check when signed out. Otherwise it asks for confirmation, sends the
     * delete request, updates ControllerManager in onResult and then updates the list in
     * onComplete.
     */
    private void deleteDevice(final DeviceControllerObject object) {
        //未登录，就提示
        if (!SessionManager.getInstance().isLoggedIn()) {
            SmartLinkApplication.current().buildMessage(getActivity()).show();
            return;
        }
        // No request goes out until the user confirms. Cancelling leaves both the list and the
        // model untouched.
        DialogHelper.showConfirmDialog(getActivity(), null, getString(R.string.addroom_msg_delete_device_confirm), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                // The same id, 10008, is used by dismissDialog in onComplete to close this
                // loading dialog.
                SuperPanelManageFragment.this.showDialog(10008);
                try {
                    AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                    JSONObject jsonObject = new JSONObject();
                    // The request names the device by its deviceId and carries the current
                    // account's uid and pwd.
                    jsonObject.put("deviceinfo_userinfo_id", object.deviceId);
                    jsonObject.put("uid", accountInfo.uid);
                    jsonObject.put("pwd", accountInfo.pwd);
                    // The request runs asynchronously. The model is updated in onResult, while the
                    // adapter and the UI are changed only in onComplete.
                    GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.delete", jsonObject),
                            new RequestHelper.RequestCallback() {

                                @Override
                                public void onResult(ApiResponse apiResp) {
                                    DebugLog.debugPrint("SuperPanelManageFragment", "deleteDevice deviceChangeEvent serviceResultObject=" + apiResp.json);
                                    if (apiResp.isSuccess()) {
                                        DebugLog.debugPrint("SuperPanelManageFragment", "deleteDevice deviceChangeEvent 删除设备");
                                        //删除用户管理的设备
                                        ControllerManager.getInstance().removeSmartDeviceControllerObject(object);
                                        //通知其他地方做更新
                                        ControllerManager.getInstance().postDeleteController(object);

                                        //找到被删除设备在列表中的位置
                                        int count = adapter.getItemCount();
                                        // A position of -1 means the deleted device was not found
                                        // in the list. In that case apiResp.result is left as is,
                                        // and onComplete rebuilds the whole list instead of
                                        // removing a single row.
                                        int position = -1;
                                        // Example: with the list [A, B, add] and B deleted,
                                        // position becomes 1, and onComplete's removeItem(1)
                                        // leaves [A, add].
                                        for (int i = 0; i < count; i++) {
                                            if (adapter.getItem(i).deviceId == object.deviceId) {
                                                position = i;
                                                break;
                                            }
                                        }
                                        if (position >= 0) {
                                            // The found position is carried from onResult to
                                            // onComplete in apiResp.result. onComplete treats only
                                            // an Integer there as a row index to remove.
                                            apiResp.result = position;
                                        }
                                    }
                                }

                                @Override
                                public void onComplete(ApiResponse apiResp) {
                                    // The loading dialog is closed before the outcome is shown,
                                    // whether the request succeeded or failed.
                                    SuperPanelManageFragment.this.dismissDialog(10008);

                                    if (apiResp.isSuccess()) {
                                        // On success the server's message is shown as a toast. On
                                        // failure the same field is shown in a message dialog
                                        // instead.
                                        SmartLinkApplication.current().showToast(apiResp.message);
                                        if (apiResp.result != null && apiResp.result instanceof Integer) {
                                            adapter.removeItem((Integer) apiResp.result);
                                            DebugLog.logMessage("SuperPanelManageFragment", "deleteDevice complete remove position " + (Integer) apiResp.result);
                                        } else {
                                            //更新子设备列表，不管原来的什么设备都重新从设备列表中过滤一遍
                                            DebugLog.logMessage("SuperPanelManageFragment", "deleteDevice complete re-changeData()");
                                            // When no row index was found, the whole list is
                                            // replaced with ControllerManager's current sub-device
                                            // list.
                                            List<DeviceControllerObject> rooms = ControllerManager.getInstance().getSubDeviceList();
                                            adapter.replaceItems(rooms);
                                        }
                                    } else {
                                        DialogHelper.showMessage((SuperPanelManageFragment.this.getActivity()), apiResp.message);
                                    }
                                }
                            }
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Used for the footer row (view type 1). Its bindData shows getAliasOrName, while device rows
     * use getDisplayName.
     */
    private class DeviceViewHolder extends QADKRecyclerView.BaseViewHolder<DeviceControllerObject> {

        public DeviceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(DeviceControllerObject deviceControllerObject) {
            super.bindData(deviceControllerObject);
            textView.setText(deviceControllerObject.getAliasOrName());
        }
    }

    /**
     * The list is filtered and sorted by ControllerManager, and then the add entry is appended, so
     * it is always the last item and the footer row.
     */
    private void loadDevices() {
        List<DeviceControllerObject> p1DeviceControllerObjects = ControllerManager.getInstance().getDevicesByProtocol("15", 2, 66);
        ControllerManager.sortDevicesByType(p1DeviceControllerObjects, 2);
        // The entry's deviceId is "-1" and its name is the add-title string.
        DeviceControllerObject addObject = new DeviceControllerObject();
        addObject.deviceId = "-1";
        addObject.setName = getString(R.string.superpanel_manage_add_self_title_name);
        p1DeviceControllerObjects.add(addObject);
        adapter.replaceItems(p1DeviceControllerObjects);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        // Only add and update events that carry a DeviceControllerObject are handled. Every other
        // event is ignored.
        final int code = event.eventId;
        if ((code == R.id.model_add_self_device_controller || code == R.id.model_update_device_controller)
                && event.data instanceof DeviceControllerObject) {
            DebugLog.debugPrint("SuperPanelManageFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
            DeviceControllerObject itemObject = (DeviceControllerObject) event.data;
            if (event.eventId == R.id.model_add_self_device_controller) {
                // New devices go in at index 0, so the add entry stays last and keeps its footer
                // view type.
                adapter.addItem(0, itemObject);
            } else if (event.eventId == R.id.model_update_device_controller) {
                // The row is matched by deviceId using TextUtils.equals, and only the first match
                // is replaced. If no row matches, nothing changes.
                int i = 0;
                for (DeviceControllerObject deviceObject : adapter.getItems()) {
                    if (TextUtils.equals(deviceObject.deviceId, itemObject.deviceId)) {
                        adapter.replaceItem(i, itemObject);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists. They then update only the adapter, which lives from here on.
        EventBus.getDefault().register(this);

        setHasOptionsMenu(false);
        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        // Starts with null items and is filled by loadDevices at the end of onCreate.
        adapter = new RecyclerBaseAdapter<DeviceControllerObject>(null) {
            @Override
            public int getItemViewType(int position) {
                // The last position is type 1 and every other position is type 0. Example: with
                // three items, positions 0 and 1 are devices and position 2 is the add row.
                if (position == getItemCount() - 1) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final int type = getItemViewType(position);
                if (type == 1) {
                    //这里重新为itemView设置点击监听器，覆盖父类的点击监听器
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Signed-out users get a message and no chooser screen.
                            if (!AccountManager.getInstance().isLoggedIn()) {
                                DialogHelper.showMessage(SuperPanelManageFragment.this.getActivity(), SuperPanelManageFragment.this.getString(R.string.action_not_logined_in_msg));
                                return;
                            }
                            SupportedSmartDeviceControllerChooseFragment.launch(SuperPanelManageFragment.this.getContext(), new Bundle());
                        }
                    });
                } else if (type == 0) {
                    // Device rows get the shared listener here, and the type-0 holder's bindData
                    // sets it again.
                    holder.itemView.setOnClickListener(itemClickListener);
                }
            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                QADKRecyclerView.BaseViewHolder holder = null;
                if (viewType == 0) {
                    // The device row layout. Its bindData sets the shared listener and tags
                    // itemView with the device, which the subdevice_view branch reads back.
                    holder = new app.ui.holder.DeviceViewHolder(LayoutInflater.from(SuperPanelManageFragment.this.getContext()).inflate(R.layout.list_item_superpanel_manage, parent, false)) {
                        @Override
                        public void bindData(DeviceControllerObject deviceControllerObject) {
                            super.bindData(deviceControllerObject);
                            itemView.setOnClickListener(itemClickListener);
                            itemView.setTag(deviceControllerObject);
                            final String deviceDisplayName = deviceControllerObject.getDisplayName();
                            textView.setText(deviceDisplayName);
                        }
                    };
                    ((app.ui.holder.DeviceViewHolder) holder).setClickListener(itemClickListener);

                } else if (viewType == 1) {
                    // The footer row uses its own layout and the private DeviceViewHolder above.
                    holder = new DeviceViewHolder(LayoutInflater.from(SuperPanelManageFragment.this.getContext()).inflate(R.layout.list_item_no_layout_layout_mixed, parent, false));
                }
                return holder;
            }
        };

        // Filled in onCreate, so the data is ready before onViewCreated attaches the adapter.
        loadDevices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.superpanel_manage_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no bus events reach this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.recyclerview);
        // Adds a 1dp transparent divider, which spaces the rows without drawing a line.
        recyclerView.addItemDecoration(new QADKRecyclerView.DividerItemDecoration(recyclerView.getContext(), 1,
                DensityUtil.dp2px(getContext(), 1.0F), getContext().getResources().getColor(android.R.color.transparent)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // When true, the adapter is attached 200 ms later with a layout animation. When false, for
        // example after opening a sub-device, it is attached at once with no animation.
        if (animateFirstLoad) {
            LayoutAnimationController controller = AnimationUtils
                    .loadLayoutAnimation(getActivity(), R.anim.layout_controller);
            recyclerView.setLayoutAnimation(controller);
            // The recyclerView field is read when the delayed task runs, not when it is posted.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SuperPanelManageFragment.this.recyclerView.setAdapter(adapter);
                    recyclerView.scheduleLayoutAnimation();
                }
            }, 200);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Starts true, and the subdevice_view tap sets it to false. It is read only in onViewCreated.
     */
    private boolean animateFirstLoad = true;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The layout animation is replayed each time the fragment becomes visible, but only once
        // the view exists.
        if (menuVisible) {
            if (recyclerView != null) {
                recyclerView.scheduleLayoutAnimation();
                recyclerView.requestLayout();
            }
        }
        DebugLog.debugPrint("SuperPanelManageFragment", "setMenuVisibility() " + menuVisible);
    }
}
