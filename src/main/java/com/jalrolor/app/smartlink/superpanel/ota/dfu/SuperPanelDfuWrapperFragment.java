/*
 * Hosts the firmware update screen for a panel. It first asks the panel for its model and version
 * with a gateway query command, then builds a DeviceInfo and places SuperPanelDfuFragment in
 * content_frame. checkForUpdate starts from onViewCreated or onCenterServiceConnected, whichever
 * finds both the view and the service ready. It also starts from a retry menu item that is shown
 * only after the query could not be sent or failed. Query results arrive through the command
 * callbacks, which clear the waiting dialog, and the back key is blocked while the child fragment
 * is installing.
 */
package com.jalrolor.app.smartlink.superpanel.ota.dfu;

import handler.BackKeyHandler;

import app.common.toast.SmartLinkApplication;
import app.controller.ControllerTcpService;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command2.StatusCommandBuilder;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import dialog.DialogHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import org.json.JSONException;
import com.jalrolor.app.smartlink.R;

public class SuperPanelDfuWrapperFragment extends PelriRoBaseFragment implements BackKeyHandler {

  private SuperPanelDfuFragment dfuFragment;

  /**
   * Drives visibility of the retry menu item: set true when the query cannot be sent or fails, and
   * false once device info has been received.
   */
  private boolean upgradeAvailable = false;

  private QADKProgressDialogFragment progressDialog;

  /**
   * Built in onCreate and rebuilt in checkForUpdate only if null, so every retry resends the same
   * command.
   */
  private Command pendingRequest;
  /**
   * Null until the query succeeds; once it is set, checkForUpdate skips the query and shows the
   * update screen directly.
   */
  private DeviceInfo dfuInfo;

  /**
   * The mac, display name and id come from queryDevice, and zt is stored as the version code.
   */
  private void prepareDfuInfo(String deviceModel, String version, int zt) {
    dfuInfo = new DeviceInfo();
    dfuInfo.mac = queryDevice.mac;
    dfuInfo.name = queryDevice.getDisplayName();
    dfuInfo.sid = queryDevice.id;
    dfuInfo.versionCode = zt;
    dfuInfo.versionName = version;
    dfuInfo.model = deviceModel;
    upgradeAvailable = false;
    refreshOptionsMenu();
  }

  private void checkForUpdate() {
    // While the waiting dialog is visible a query is already pending, so a second tap does not
    // send a duplicate.
    if (progressDialog != null && progressDialog.isVisible()) {
      return;
    }
    if (null != dfuInfo) {
      showDfuFragment();
      return;
    }
    if (pendingRequest == null) {
      pendingRequest = StatusCommandBuilder.createDisplayCommand();
      pendingRequest.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
      pendingRequest.commandId = R.id.command_query_device_info;
      pendingRequest.expiryOffset = 5000L;
      pendingRequest.updateFrom(currentDevice);
    }
    // The send happens on the UI thread after 800 ms, and the isAdded check skips it if the
    // fragment was removed in the meantime.
    SmartLinkApplication.current().postToUiDelayed(new Runnable() {
      @Override
      public void run() {
        if (isAdded()) {
          // When sendCommand returns true the waiting dialog is shown; when it returns false a
          // toast appears and the retry item becomes visible.
          if (sendCommand(pendingRequest)) {
            if (progressDialog.isAdded()) {
              progressDialog.clearShownFlag();
            }
            progressDialog.setMessage2(getString(R.string.cc_panel_show_progress_dialog_1));
            progressDialog.show2(getFragmentManager(), "SuperPanelDfuWrapperFragment");
          } else {
            if (progressDialog.isAdded()) {
              progressDialog.clearShownFlag();
            }
            SmartLinkApplication.current().showToast(R.string.iclick_remote_config_text_07fe);
            upgradeAvailable = true;
            refreshOptionsMenu();
          }
        }
      }
    }, 800);
  }

  private void showDfuFragment() {
    try {
      dfuFragment = new SuperPanelDfuFragment();
      Bundle args = new Bundle();
      // The DeviceInfo travels as JSON under the same key SuperPanelDfuFragment.onCreate reads; if
      // toJson throws JSONException, the replace transaction is skipped.
      args.putString("OtaDeviceInfo:extra_json_string", dfuInfo.toJson().toString());
      dfuFragment.setArguments(args);

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      getChildFragmentManager().beginTransaction().replace(R.id.content_frame, dfuFragment).commit();

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCommandExecuteFail(Command command, DeviceState deviceState) {
    // Only the device-info query is handled; the error text comes from the first raw byte of the
    // response, and the retry item is shown.
    if (command.commandId == R.id.command_query_device_info) {
      progressDialog.clearShownFlag();
      upgradeAvailable = true;
      refreshOptionsMenu();
      DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
    }
  }

  @Override
  public void onCommandExecuteSuccess(Command command, DeviceState deviceState) {
    if (command.commandId == R.id.command_query_device_info) {
      progressDialog.clearShownFlag();
      DeviceRegistry dr = (DeviceRegistry) deviceState;
      // extraInfo must hold three comma-separated numbers: model suffix, version in tenths, and
      // the version code. For example "12,15,3" gives model "uf12", name "V1.5" and code 3,
      // because 15/10 is 1 and 15%10 is 5.
      String splitS[] = dr.extraInfo.split(",");
      int tenths = Integer.valueOf(splitS[1]);
      prepareDfuInfo("uf" + splitS[0], "V" + tenths / 10 + "." + tenths % 10, Integer.valueOf(splitS[2]));
      showDfuFragment();
    }
  }

  @Override
  public void onCommandFail(Command command, DeviceState deviceState) {
    if (command.commandId == R.id.command_query_device_info) {
      progressDialog.clearShownFlag();
      upgradeAvailable = true;
      refreshOptionsMenu();
      // The message is looked up from the command's retryDelay field.
      DialogHelper.showMessage(getContext(), Command.errorMessage(getContext(), command.retryDelay));
    }
  }

  @Override
  public boolean isBlockingBack() {
    // Back is blocked only while the child update fragment reports an install in progress.
    return isUpdating();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    DeviceControllerObject tmp = new DeviceControllerObject();
    tmp.setName = "Hello";
    deviceList.clear();
    deviceList.add(tmp);

    pendingRequest = StatusCommandBuilder.createDisplayCommand();
    pendingRequest.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
    pendingRequest.commandId = R.id.command_query_device_info;
    pendingRequest.expiryOffset = 5000L;
    pendingRequest.updateFrom(currentDevice);

    progressDialog = new QADKProgressDialogFragment();
    // Not cancelable, so it stays open until one of the command callbacks clears it.
    progressDialog.setCancelable(false);
    progressDialog.setButtonTexts("", "", "");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The string resource id is also used as the item id, and onOptionsItemSelected and
    // onPrepareOptionsMenu look it up by that id.
    MenuItem item = menu.add(0, R.string.menu_retry,
        1, R.string.menu_retry);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.content_frame, container, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.string.menu_retry) {
      checkForUpdate();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(R.string.menu_retry);
    // The item stays hidden until upgradeAvailable is true.
    item.setVisible(upgradeAvailable);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.content_frame).setBackgroundResource(R.color.wt);
    // The update check starts here only if the service is already bound; otherwise onCenterServiceConnected
    // starts it once the view exists.
    if (centerControlService != null) {
      checkForUpdate();
    }
  }

  public boolean isUpdating() {
    // Before any update fragment has been created, nothing counts as updating.
    if (dfuFragment != null)
      return dfuFragment.isInstalling();
    return false;
  }

  @Override
  protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
    super.onCenterServiceConnected(controllerTcpService);
    // onViewCreated covers the case where the service was bound first; this covers the service
    // connecting after the view exists.
    if (getView() != null)
      checkForUpdate();
  }
}
