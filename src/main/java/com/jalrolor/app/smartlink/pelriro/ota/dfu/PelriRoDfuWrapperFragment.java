/*
 * Top-level update page that first asks the device for its firmware identity and then embeds a
 * PelriRoDfuFragment for it. checkUpdate sends a query-device-info command once both the view and
 * the controller service exist, whichever comes second. Its success callback parses the reply into
 * model, version name and code, builds firmwareInfo and shows the child update page. Failure
 * callbacks re-enable the single update menu item so the user can retry. Back presses report the
 * child's install state.
 */
package com.jalrolor.app.smartlink.pelriro.ota.dfu;

import handler.BackKeyHandler;

import app.device.command.CommandList;
import app.device.command.DeviceInfo;
import app.device.command.DeviceControllerObject;

import app.device.command2.StatusCommandBuilder;

import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import app.controller.ControllerTcpService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import org.json.JSONException;

/**
 * 产品升级顶层页面
 */
public class PelriRoDfuWrapperFragment extends PelriRoBaseFragment implements BackKeyHandler {
    /**
     * Null until a query succeeds; once it is set, checkUpdate skips the query and shows the
     * update page directly.
     */
    private DeviceInfo firmwareInfo;
    /**
     * Drives the update item's visibility in onPrepareOptionsMenu; it is false while a query is
     * pending and after firmware info arrives.
     */
    private boolean updateEnabled = false;
    /**
     * onCreate builds this command with a 10000 expiry offset; checkUpdate rebuilds it with 5000
     * only if it is still null.
     */
    private CommandList.Command dialogConfig;
    private QADKProgressDialogFragment progressDialog;
    private PelriRoDfuFragment dfuFragment;

    /**
     * Identity comes from queryDevice and the version fields from the device's reply; the menu
     * item is hidden again afterwards.
     */
    private void setFirmwareInfo(String modelId, String versionName, int versionCode) {
        firmwareInfo = new DeviceInfo();
        firmwareInfo.mac = queryDevice.mac;
        firmwareInfo.name = queryDevice.getDisplayName();
        firmwareInfo.sid = queryDevice.id;
        firmwareInfo.versionCode = versionCode;
        firmwareInfo.versionName = versionName;
        firmwareInfo.model = modelId;
        updateEnabled = false;
        refreshOptionsMenu();
    }

    private void checkUpdate() {
        // A visible progress dialog means a query is already waiting, so no second one is sent.
        if (progressDialog != null && progressDialog.isVisible()) {
            return;
        }

        if (firmwareInfo != null) {
            showDfuFragment();
        } else {
            if (dialogConfig == null) {
                dialogConfig = StatusCommandBuilder.createDisplayCommand();
                dialogConfig.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
                dialogConfig.commandId = R.id.command_query_device_info;
                dialogConfig.expiryOffset = 5000;
                dialogConfig.updateFrom(currentDevice);
            }
            // The send is delayed 800 ms, and isAdded is checked again because the fragment may be
            // gone by then.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // A sent command shows the waiting dialog; a failed send shows a toast and
                        // re-enables the menu item so the user can retry.
                        if (sendCommand(dialogConfig)) {
                            if (progressDialog.isAdded()) {
                                progressDialog.clearShownFlag();
                            }
                            progressDialog.setMessage2(getString(R.string.message_ota_command_send_success_and_wait));
                            progressDialog.show2(getFragmentManager(), "PelriRoDfuWrapperFragment");
                        } else {
                            if (progressDialog.isAdded()) {
                                progressDialog.clearShownFlag();
                            }
                            SmartLinkApplication.current().showToast(R.string.message_send_command_error);
                            updateEnabled = true;
                            refreshOptionsMenu();
                        }
                    }
                }
            }, 800);
        }
    }

    @Override
    public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceRegistry) {
        if (command.commandId == R.id.command_query_device_info) {
            progressDialog.clearShownFlag();
            updateEnabled = true;
            refreshOptionsMenu();
            // The first raw byte of the device state is mapped to the error text shown.
            DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), deviceRegistry.rawBytes[0]));
        }
    }

    @Override
    public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceRegistry) {
        if (command.commandId == R.id.command_query_device_info) {
            // 显示固件版本
            progressDialog.clearShownFlag();
            DeviceRegistry registry = (DeviceRegistry) deviceRegistry;
            // extraInfo is split on commas into model, version in tenths and code; for example
            // "12,15,3" gives model "uf12", version "V1.5" and code 3.
            String[] values = registry.extraInfo.split(",");
            setFirmwareInfo(
                    "uf" + values[0],
                    String.format("V%.1f", Integer.valueOf(values[1]) * 0.1f),
                    Integer.valueOf(values[2])
            );
            // 显示更新页面
            showDfuFragment();
        }
    }

    @Override
    public void onCommandFail(CommandList.Command command, DeviceState deviceRegistry) {
        if (command.commandId == R.id.command_query_device_info) {
            progressDialog.clearShownFlag();
            updateEnabled = true;
            refreshOptionsMenu();
            // The message text is derived from the command's retryDelay value.
            DialogHelper.showMessage(getContext(), CommandList.Command.errorMessage(getContext(), command.retryDelay));
        }
    }

    private void showDfuFragment() {
        try {
            dfuFragment = new PelriRoDfuFragment();
            // The child gets a copy of this fragment's arguments plus the firmware JSON under the
            // key PelriRoDfuFragment.onCreate reads.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("OtaDeviceInfo:extra_json_string", firmwareInfo.toJson().toString());
            dfuFragment.setArguments(bundle);
            try {
                // The calling thread is held for one second before the child replaces the content
                // container.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_cotent_layout, dfuFragment).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // The back-key result is true only while the child fragment is installing.
        return isInstalling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // 重置构造UI需要的设备
        DeviceControllerObject dummy = new DeviceControllerObject();
        dummy.setName = "Hello";
        checkDeviceList.clear();
        checkDeviceList.add(dummy);

        dialogConfig = StatusCommandBuilder.createDisplayCommand();
        dialogConfig.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        dialogConfig.commandId = R.id.command_query_device_info;
        dialogConfig.expiryOffset = 10000;
        dialogConfig.updateFrom(currentDevice);

        // The progress dialog cannot be cancelled and gets empty texts for its three buttons.
        progressDialog = new QADKProgressDialogFragment();
        progressDialog.setCancelable(false);
        progressDialog.setButtonTexts("", "", "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id is the string resource id, and onOptionsItemSelected and
        // onPrepareOptionsMenu look it up by that same id.
        menu.add(0, R.string.menu_pelriro_update, 1, R.string.menu_pelriro_update).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qadk_fragment_layout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_pelriro_update) {
            checkUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.string.menu_pelriro_update);
        // The item stays hidden until a failure path sets updateEnabled to true.
        item.setVisible(updateEnabled);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        View container = root.findViewById(R.id.fragment_cotent_layout);
        container.setBackgroundResource(R.color.wt);
        // The query starts here when the configuration is already there; otherwise
        // onCenterServiceConnected starts it once the service connects.
        if (centerControlService != null) {
            checkUpdate();
        }
    }

    public boolean isInstalling() {
        // Before the child fragment exists, nothing counts as installing.
        if (dfuFragment != null) {
            return dfuFragment.isInstalling();
        }
        return false;
    }

    @Override
    protected void onCenterServiceConnected(ControllerTcpService tcpController) {
        super.onCenterServiceConnected(tcpController);
        // Starts the query only if the view already exists; otherwise onViewCreated starts it, so
        // the two together cover either order.
        if (getView() != null) {
            checkUpdate();
        }
    }
}
