/*
 * Shows a device's detail screen: a tab bar that swaps one child list fragment into a container,
 * and buttons that send device commands or open other screens. Every button and the popup menu
 * route through onClick. The RF433 power and clear-scenes actions send commands through
 * sendCommand and show one shared progress dialog, whose shown flag the three command callbacks
 * clear when the result belongs to currentDevice. Tab selection reads the tab's tag, a string
 * resource id, to choose the child fragment, and each child gets queryDevice.json as arguments.
 * queryDevice and currentDevice come from the base class and are read in onViewCreated and in the
 * click handlers.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.RoomObject;

import app.command.ControllerManager;
import app.command.CommandFactory;

import app.address.DeviceBase;

import app.heatpump.DeviceState;

import app.pelriro.PelriRoHelper;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.bus.CWPConfigGuildFragment;
import com.jalrolor.app.smartlink.pelriro.bus.CWPListFragment_v2;
import com.jalrolor.app.smartlink.pelriro.bus.UartListenRuleDetailFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.DataMigrationToPelriRoDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.RF433PowerSettingDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;

import org.json.JSONException;

/**
 * 超级中继的详细信息，包含房间场景和自动化方案两个Tab
 */
public class PelriRoDetailFragment_v2 extends PelriRoBaseFragment {


    /**
     * Kept as a field so the popup menu's migration item can reuse this button's click path
     * through performClick.
     */
    private View dataMigrationButton;

    /**
     * Created on the first migration click and reused afterwards, so its listener and arguments
     * are set only once.
     */
    private DataMigrationToPelriRoDialogFragment dataMigrationFragment;
    private ImageView moreButton;

    /**
     * Built in onViewCreated and anchored to moreButton; onClick shows it for the more button.
     */
    private PopupMenu popupMenu;

    /**
     * Holds the tag of the last selected tab, which is a string resource id; stays -1 until the
     * first tab is selected.
     */
    private int selectedTabId = -1;

    private TabLayout tabLayout;

    /**
     * Reassigned on every tab selection to the fragment just placed in the container.
     */
    private Fragment currentTabFragment;
    /**
     * Created in onCreate, so it exists before any click can send a command; both command flows in
     * this class share it.
     */
    private QADKProgressDialogFragment progressDialog;

    /**
     * Created on the first RF433 click; its confirm listener forwards the chosen level to
     * setRf433Power.
     */
    private RF433PowerSettingDialogFragment rf433PowerDialog;

    /**
     * Builds a key command whose value is a fixed prefix plus a two-character level suffix, e.g.
     * level 2 appends "02". A level other than 0, 1 or 2 appends nothing, so the prefix is sent
     * alone. The command id command_type_set_rf433_power is what lets the callbacks below
     * recognise the result.
     */
    private void setRf433Power(int rf433Power) {
        //region

        DeviceKey deviceKey = new DeviceKey();
        DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
        kv.keyType = DeviceKey.KEY_TYPE;
        kv.keyCode = DeviceKey.KEY_CODE;
        kv.value = "55AA030106";

        if (rf433Power == 0) {
            kv.value +="00";
        } else if (rf433Power == 1) {
            kv.value +="01";
        } else if (rf433Power == 2) {
            kv.value +="02";
        }
        deviceKey.values.add(kv);

        CommandList.Command command = CommandFactory.buildSceneKeyCommand(deviceKey);
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        command.commandId = R.id.command_type_set_rf433_power;
        // The callbacks accept a result only when command.sid equals currentDevice.id, so the
        // command is filled from currentDevice before sending.
        command.updateFrom(currentDevice);
        boolean b = sendCommand(command);
        // The progress dialog is shown only when sendCommand reports the command was sent;
        // otherwise no result callback will clear it.
        if (b) {
            progressDialog.show2(getFragmentManager(), PelriRoDetailFragment_v2.class.getSimpleName());
        }
         //endregion
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new QADKProgressDialogFragment();
        // Cancelable, so the user can leave the wait without a command result.
        progressDialog.setCancelable(true);
        progressDialog.setMessage2(getString(R.string.command_waiting));
        progressDialog.setButtonTexts("", "", "");
    }

    /**
     * Only failures for this device and for the two commands sent here clear the progress flag and
     * reach the base handler; any other command is not passed to super here.
     */
    @Override
    public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceState) {
        //region
        if (currentDevice!=null && command.sid == currentDevice.id) {
            if (command.commandId == R.id.command_type_set_rf433_power
                    || command.commandId == R.id.command_clear
                    ) {
                progressDialog.clearShownFlag();
                super.onCommandExecuteFail(command, deviceState);
            }
        }
        //endregion
    }

    /**
     * Both branches do the same work: log, clear the progress flag, and hand the result to the
     * base class. Successes of other commands for this device are not passed to super.
     */
    @Override
    public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
        //region
        if (currentDevice!=null && command.sid == currentDevice.id) {
            if (command.commandId == R.id.command_clear) {
                DebugLog.debugPrint(PelriRoDetailFragment_v2.class.getSimpleName(), "onCommandExecuteSuccess command_clear");
                progressDialog.clearShownFlag();
                super.onCommandExecuteSuccess(command, deviceState);

            } else if (command.commandId == R.id.command_type_set_rf433_power) {
                DebugLog.debugPrint(PelriRoDetailFragment_v2.class.getSimpleName(), "onCommandExecuteSuccess command_type_set_rf433_power");
                progressDialog.clearShownFlag();
                super.onCommandExecuteSuccess(command, deviceState);
            }
        }
        //endregion
    }

    /**
     * Logs every failed command for the current device, but only set-power and clear reach the
     * base handler.
     */
    @Override
    public void onCommandFail(CommandList.Command command, DeviceState deviceState) {
        //region
        if (currentDevice!=null && command.sid == currentDevice.id) {
            DebugLog.debugPrint(PelriRoDetailFragment_v2.class.getSimpleName(), "onCommandFail " + command.tag);
            if (command.commandId == R.id.command_type_set_rf433_power
                    || command.commandId == R.id.command_clear
                    ) {
                progressDialog.clearShownFlag();
                super.onCommandFail(command, deviceState);
            }
        }
        //endregion
    }

    @Override
    public void onClick(View v) {
        // Each case that needs an account returns early when the user is not logged in, which also
        // skips super.onClick at the end; cases that break, and unmatched ids, reach it.
        switch (v.getId()) {
            //region
            case R.id.button_clear:
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.login_first));
                    return;
                }
                // The clear command is built only after the user confirms, so currentDevice is
                // read at confirm time.
                DialogHelper.showConfirm(getActivity(), getString(R.string.msg_alert_content_for_super_repeater_clear_all), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialogObject) {
                        super.onConfirm(dialogObject);
                        CommandList.Command command = CommandFactory.buildRequestClearScenesCommand();
                        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
                        command.commandId = R.id.command_clear;
                        command.updateFrom(currentDevice);
                        if (sendCommand(command)) {
                            progressDialog.show2(getFragmentManager(), PelriRoDetailFragment_v2.class.getSimpleName());
                        }
                    }
                });
                break;
            case R.id.button_data_migration:
                //region data_migration
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.login_first));
                    return;
                }

                if (dataMigrationFragment == null) {
                    dataMigrationFragment = new DataMigrationToPelriRoDialogFragment();
                    dataMigrationFragment.setResultListener(new DataMigrationToPelriRoDialogFragment.MigrationResultListener() {
                        @Override
                        public void onMigrationResult(ApiResponse apiResponse) {
                            // On success with a device result, opens a new host activity showing
                            // this same fragment class for the migrated device. The current
                            // activity finishes on any successful response, even when the result
                            // is not a DeviceControllerObject.
                            if (apiResponse.isSuccess()) {
                                Object object = apiResponse.result;
                                if (object instanceof DeviceControllerObject) {
                                    DeviceControllerObject migratedDevice = (DeviceControllerObject) object;

                                    Bundle bundle = new Bundle();
                                    // The migrated device's json goes under both the repeater key
                                    // and the query key, the same pair every child screen here
                                    // receives.
                                    bundle.putString("Intents:extra_title", migratedDevice.getDisplayName());
                                    bundle.putString("extra_super_repeater_json_string",migratedDevice.json);
                                    bundle.putString("Intents:extra_json_query", migratedDevice.json);
                                    bundle.putInt("Intents:extra_theme", R.style.AppTheme_NoActionBar);
                                    bundle.putString("extra_className", PelriRoDetailFragment_v2.class.getName());
                                    FragmentHostActivity.launch(PelriRoDetailFragment_v2.this.getActivity(), bundle);
                                }
                                PelriRoDetailFragment_v2.this.getActivity().finish();
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    // Arguments are set only when the dialog is created, so the reused dialog
                    // keeps the json queryDevice had on the first click.
                    bundle.putString("Intents:extra_json_query", queryDevice.json);
                    dataMigrationFragment.setArguments(bundle);
                }
                // The pending-show flag is set before show2 on every click, including when the
                // dialog is reused.
                dataMigrationFragment.setPendingShow(true);
                dataMigrationFragment.show2(getChildFragmentManager(), PelriRoDetailFragment_v2.class.getSimpleName()+":"+DataMigrationToPelriRoDialogFragment.class.getSimpleName());
                //endregion
                 break;
            case R.id.button_config:
                //region config
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.login_first));
                    return;
                }

                Bundle bundle =new Bundle();
                // The extra_from value tells the sync activity that it was opened for
                // command_sync_data.
                bundle.putString("extra_super_repeater_json_string", queryDevice.json);
                bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_data);
                SyncDataToPelriRoDialogActivity.launch(PelriRoDetailFragment_v2.this.getContext(), bundle);
                //endregion
                break;
            case R.id.more_button:
                popupMenu.show();
                break;
            case R.id.rf433_button:
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.login_first));
                    return;
                }

                // Built once; later clicks show the same dialog and listener again.
                if (rf433PowerDialog==null) {
                    rf433PowerDialog = new RF433PowerSettingDialogFragment();
                    rf433PowerDialog.setConfirmListener(new RF433PowerSettingDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int rf433Power) {
                            //region
                            setRf433Power(rf433Power);
                            //endregion
                        }
                    });
                }
                rf433PowerDialog.show2(getChildFragmentManager(), PelriRoDetailFragment_v2.class.getSimpleName()+RF433PowerSettingDialogFragment.class.getSimpleName());
                break;
            //endregion
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.super_repeater_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        //region
        moreButton = root.findViewById(R.id.more_button);
        moreButton.setOnClickListener(this);

        tabLayout = root.findViewById(R.id.tab_layout);

        // The listener is registered before any tab is added, so adding the first tab as selected
        // fires onTabSelected and loads the initial child fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //region
                selectedTabId = (int) tab.getTag();
                if (selectedTabId ==R.string.tab_room_scene) {
                    RoomSceneListFragment roomSceneListFragment = new RoomSceneListFragment();
                    Bundle bundle = new Bundle();
                    QueryParams queryParams = new QueryParams();
                    queryParams.includeRoomOnly=true;
                    // The room scene list is limited to the room whose name matches the device's
                    // label.
                    queryParams.room=queryDevice.getBxkLabel();
                    // toJson can throw JSONException; then no fragment is placed and
                    // currentTabFragment keeps its earlier value.
                    try {
                        bundle.putString("extra_choose_params", queryParams.toJson().toString());
                        bundle.putInt("RoomScene:extra_show_scene_mode", 3);
                        bundle.putString("Intents:extra_json_query", queryDevice.json);
                        bundle.putString("extra_super_repeater_json_string",queryDevice.json);
                        roomSceneListFragment.setArguments(bundle);
                        currentTabFragment = roomSceneListFragment;
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        // replace removes whatever child was in container_id, so at most one tab's
                        // fragment is attached at a time.
                        transaction.replace(R.id.container_id, roomSceneListFragment, PelriRoDetailFragment_v2.class.getSimpleName()+":"+RoomSceneListFragment.class.getSimpleName());
                        transaction.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (selectedTabId ==R.string.tab_scene_ofake) {
                    //region
                    PelriRoIfThenListFragment pelriRoIfThenListFragment = null;
                        Bundle bundle = new Bundle();
                        bundle.putString("Intents:extra_json_query", queryDevice.json);
                        bundle.putString("extra_super_repeater_json_string",queryDevice.json);
                        pelriRoIfThenListFragment = new PelriRoIfThenListFragment();
                        pelriRoIfThenListFragment.setArguments(bundle);
                        currentTabFragment = pelriRoIfThenListFragment;
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.container_id, pelriRoIfThenListFragment, PelriRoDetailFragment_v2.class.getSimpleName()+":"+ PelriRoIfThenListFragment.class.getSimpleName());
                        transaction.commit();
                    //endregion
                } else if (selectedTabId ==R.string.tab_cwp_controller) {
                    // Same pattern as the tab above, without query params; the transaction tag is
                    // a fixed string rather than this class's simple name.
                    CWPListFragment_v2 cwpListFragment_v2 = new CWPListFragment_v2();
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_json_query", queryDevice.json);
                    bundle.putString("extra_super_repeater_json_string",queryDevice.json);
                    cwpListFragment_v2.setArguments(bundle);
                    currentTabFragment = cwpListFragment_v2;
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container_id, cwpListFragment_v2, PelriRoDetailFragment_v2.class.getSimpleName()+":CWPListFragment");
                    transaction.commit();
                } else if (selectedTabId ==R.string.tab_uart_listen_device) {
                    // Same pattern again for the UART tag, also with a fixed transaction tag.
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_json_query", queryDevice.json);
                    bundle.putString("extra_super_repeater_json_string",queryDevice.json);
                    UartListenRuleDetailFragment fragment = new UartListenRuleDetailFragment();
                    fragment.setArguments(bundle);
                    currentTabFragment = fragment;
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container_id, fragment, PelriRoDetailFragment_v2.class.getSimpleName()+":UartListenRuleListFragment");
                    transaction.commit();
                }

                //endregion
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The room scene tab is added selected, which triggers the listener; the second tab is
        // added unselected, so its fragment is built only when the user picks it.
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.tab_room_scene);
        tab1.setTag(R.string.tab_room_scene);
        tabLayout.addTab(tab1, true);

        tab1 = tabLayout.newTab();
        tab1.setText(R.string.tab_scene_ofake);
        tab1.setTag(R.string.tab_scene_ofake);
        tabLayout.addTab(tab1, false);

        // All four buttons share this fragment as their click listener, so onClick dispatches on
        // view id.
        root.findViewById(R.id.rf433_button).setOnClickListener(this);
        dataMigrationButton = root.findViewById(R.id.button_data_migration);
        dataMigrationButton.setOnClickListener(this);
        root.findViewById(R.id.button_config).setOnClickListener(this);
        root.findViewById(R.id.button_clear).setOnClickListener(this);
        // The more button is hidden while the migration button is shown, but the popup menu is
        // still built below.
        moreButton.setVisibility(View.GONE);
        dataMigrationButton.setVisibility(View.VISIBLE);

        popupMenu = new PopupMenu(getContext(), moreButton);
        Menu menu = popupMenu.getMenu();
        // Order values 0 and 1 place the migration item above the center control item.
        menu.add(0, R.id.menu_data_migration_to_super_repeater, 0, getString(R.string.menu_data_migration_to_super_repeater));
        menu.add(0, R.id.menu_add_new_center_control_module, 1, getString(R.string.title_center_control));


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    //region
                    case R.id.menu_add_new_center_control_module:
                        //注意，这个操作，如果当前设备没有添加房间，则需要先添加房间
                        RoomObject roomObject = null;
                        // Takes the first room whose full name equals the device's label; with no
                        // match roomObject stays null.
                        for (RoomObject ro : ControllerManager.getInstance().getAllRoomObjectList()) {
                            if (ro.getFullName().equals(currentDevice.getBxkLabel())) {
                                roomObject = ro;
                                break;
                            }
                        }

                        // The center control screen opens only for a matched room with a non-empty
                        // roomId; otherwise the user is asked to add a room first and the click
                        // counts as handled.
                        if (roomObject!=null && !TextUtils.isEmpty(roomObject.roomId)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_AddSmartDeviceControllerObject_type", 1);
                            bundle.putString("Intents:extra_title", getString(R.string.title_center_control));
                            bundle.putInt("Intents:extra_theme", R.style.AppTheme_NoActionBar);
                            bundle.putString("extra_super_repeater_json_string", currentDevice.json);
                            bundle.putString("extra_className", CWPConfigGuildFragment.class.getName());
                            FragmentHostActivity.launch(getActivity(), bundle);
                        } else {
                            DialogHelper.showMessage(getActivity(), getString(R.string.please_add_room_first));
                            return true;
                        }
                        break;

                    case R.id.menu_data_migration_to_super_repeater:
                        // Goes through the button's own click path, so the login check and dialog
                        // reuse apply here too.
                        if (dataMigrationButton != null) {
                            dataMigrationButton.performClick();
                        }
                        break;
                    //endregion
                }
                // Returns false for both handled items; only the no-room case returns true.
                return false;
            }
        });

        PelriRoHelper.isValidPelriRo(queryDevice);

        //endregion
    }
}
