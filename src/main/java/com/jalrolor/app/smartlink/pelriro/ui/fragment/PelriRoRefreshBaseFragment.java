/*
 * Base fragment that connects to the controller TCP service, waits for its LAN configuration to
 * load, turns command results arriving over EventBus into toasts or dialogs, and sends commands
 * for a chosen device. onCreate registers with EventBus and reads the query model and current
 * device from the arguments, falling back to a lookup by label. It also builds the progress dialog
 * that onCenterConnected shows and that LanConfigSyncEvent or onDestroy dismisses. Binding goes
 * through bindCenterService, which sets centerControl once connected. onDestroy unregisters from
 * EventBus and unbinds.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.BeepVibrator;
import app.util.DebugLog;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import app.controller.ControllerTcpService;
import app.controller.CommandException;

import app.command.ControllerManager;

import app.common.toast.SmartLinkApplication;

import dialog.DialogHelper;

import callback.DeviceCallback;

import account.AccountManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.ui.fragment.QADKSimpleProgressDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;

import event.ControllerResultEvent;
import event.LanConfigSyncEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PelriRoRefreshBaseFragment extends AbstractSimpleRecyclerViewRefreshFragment {

  /**
   * Replaced in onCreate by the controller manager's sub-device list; selectDevice reads it when
   * no current device is set.
   */
  protected List<DeviceControllerObject> devices = new ArrayList<>();
  /**
   * Null means no device chosen, which makes sendToCurrentDevice show a "no device selected"
   * message and return false. Set in onCreate or through setCurrentDevice.
   */
  protected DeviceControllerObject currentDevice = null;

  /**
   * Filled in onCreate from the "Intents:extra_json_query" argument; its label is the fallback key
   * for finding currentDevice.
   */
  protected DeviceControllerObject qeuryModel;

  protected BeepVibrator vibrator;
  protected SharedPreferences preferences;

  /**
   * Created in onCreate, so every method that touches it relies on onCreate having run first.
   */
  private QADKSimpleProgressDialogFragment progressDialog;

  /**
   * Non-null only between onServiceConnected and a disconnect or unbind; sendCommand returns false
   * while it is null.
   */
  protected ControllerTcpService centerControl;

  /**
   * Records that a bindService call returned true, so unbindCenterService only unbinds a
   * connection that exists.
   */
  private boolean centerBound;

  @Override
  protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
  }

  @Override
  protected Object loadDataInBackground() {
    return null;
  }

  @Override
  protected void onRefreshResult(Object data) {

  }

  /**
   * The binder is cast to ControllerTcpService.LocalBinder, so this connection only works with a
   * service that returns that binder type.
   */
  protected ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      ControllerTcpService.LocalBinder binder = (ControllerTcpService.LocalBinder) service;
      centerControl = binder.getService();
      // Runs after centerControl is assigned, so an override of onCenterConnected can already use
      // the field.
      onCenterConnected(centerControl);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the reference is dropped; centerBound stays true so onDestroy still unbinds.
      centerControl = null;
    }
  };


  protected boolean bindCenterService() {
    // The explicit class set on the next line is what chooses the service; the action string only
    // labels the intent.
    Intent intent = new Intent(getContext().getPackageName() + ".intent.action.BindCenterService");
    intent.setClass(getContext(), JalrolorCenterControlService.class);
    boolean bindResult = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    // OR keeps an earlier successful bind recorded; a true result followed by a false one leaves
    // the flag true.
    centerBound = centerBound || bindResult;
    DebugLog.logMessage("PelriRoRefreshBaseFragment", "onCreate() bindService ControlCenterService " + bindResult);
    return bindResult;
  }

  /**
   * Does nothing when the LAN config is already loaded. Otherwise it asks the service to start
   * loading, and the LanConfigSyncEvent that follows closes the dialog.
   */
  protected void onCenterConnected(final ControllerTcpService controlService) {
    if (!controlService.isLanConfigReady2()) {
      if (isWaitDialogEnabled()) {
        progressDialog.show2(getChildFragmentManager(), "PelriRoRefreshBaseFragment:waitLoadLanConfigDialog");
      }
      DebugLog.debugPrint("PelriRoRefreshBaseFragment", "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
      controlService.startLoadLanConfigPlan2(250L);
    }
  }


  /**
   * Subclasses return false to start the config load without showing the wait dialog.
   */
  protected boolean isWaitDialogEnabled() {
    return true;
  }

  /**
   * EventBus发送给本fragment的事件总入口
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
    DebugLog.debugPrint("PelriRoRefreshBaseFragment", "lanTcpConfigSyncFinishEvent");
    // The dialog may never have been shown, for example when the config was already ready or the
    // wait dialog is disabled, so it is only dismissed when attached.
    if (progressDialog.isAdded()) {
      progressDialog.dismissIfShown();
    }
    // A non-empty event name is shown as a toast even when no dialog was open.
    if (!TextUtils.isEmpty(event.name)) {
      SmartLinkApplication.current().showToast(event.name);
    }
  }

  /**
   * EventBus发送给本Fragment的事件总入口
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void controllerResultReceiveEvent(ControllerResultEvent event) {
    CommandList.Command command = event.command;
    // Only results tagged with the command edit icon and one of the listed command ids are handled
    // here; all other results are ignored by this handler.
    if (command.iconResId == R.id.ic_gateway_command_edit) {
      // Ten command ids qualify; results for any other id are dropped.
      boolean queryResult = command.commandId == R.id.command_id_study_code
          || command.commandId == R.id.command_clear
          || command.commandId == R.id.command_scene_delete
          || command.commandId == R.id.command_query_device_info
          || command.commandId == R.id.command_query_auto
          || command.commandId == R.id.command_auto_rule_enable
          || command.commandId == R.id.command_type_set_rf433_power
          || command.commandId == R.id.command_id_test_code
          || command.commandId == R.id.command_auto_rule_delete
          || command.commandId == R.id.command_bus_listen_delete;
      if (queryResult) {
        // A retryDelay of -1 marks a completed command whose response is checked. Any other value
        // is treated as an error code, so a retryDelay of 3 reaches onCommandError and shows the
        // message for code 3.
        if (command.retryDelay == -1) {
          // Responses that are not a DeviceRegistry are dropped without any message.
          if (event.response instanceof DeviceRegistry) {
            // The response must have at least one raw byte. 0x01 counts as success; any other
            // first byte, such as 0x00, is passed to onCommandFailed as the error state.
            if (event.response.rawBytes[0] == 0x01) {
              onCommandSucceeded(command, event.response);
            } else {
              onCommandFailed(command, event.response);
            }
          }
        } else {//命令执行失败
          onCommandError(command, event.response);
        }
      }
    }
  }

  /**
   * Only set commands are reported. The running flag is set before the dialog is shown, so a later
   * result for the same command object is skipped unless something clears the flag.
   */
  public void onCommandFailed(CommandList.Command command, DeviceState deviceState) {
    //只有设置命令需要提示用户是否执行成功
    if (command.isSetCommand && !command.isRunning()) {
      command.setRunning(true);

      // The byte is widened with its sign, so a status of 0x80 reaches getErrorText as -128.
      final int state = deviceState.rawBytes[0];
      DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), state));
    }
  }

  public void onCommandSucceeded(CommandList.Command command, DeviceState state) {
    //只有设置命令需要提示用户是否执行成功
    if (command.isSetCommand && !command.isRunning()) {
      command.setRunning(true);

      SmartLinkApplication.current().showToast(R.string.success_command_execute);
    }
  }

  /**
   * Uses the same running-flag guard as onCommandFailed, but the error text comes from the
   * command's retryDelay and not from the device state.
   */
  public void onCommandError(CommandList.Command command, DeviceState state) {

    //只有设置命令需要提示用户是否执行成功
    if (command.isSetCommand && !command.isRunning()) {
      command.setRunning(true);

      int errorCode = command.retryDelay;
      DialogHelper.showMessage(getContext(), CommandList.Command.errorMessage(getContext(), errorCode));
    }
  }

  /**
   * Always uses currentDevice, so a null current device produces the "no device selected" message.
   */
  public boolean sendToCurrentDevice(CommandList.Command command) {
    return sendCommand(currentDevice, command);
  }

  /**
   * Returns false when no device is chosen, when the service is not bound yet, or when the send
   * throws. A failed send is shown as a toast and never propagates.
   */
  public boolean sendCommand(DeviceControllerObject device, CommandList.Command command) {
    if (device == null) {
      DialogHelper.showMessage(getContext(), getString(R.string.device_control_title_failed_no_device_selected));
      return false;
    }
    try {
      // The device argument is only checked for null; the service call receives the command alone.
      // With no service connected, the method falls through to return false without any message.
      if (centerControl != null) {
        return centerControl.sendCommand2(command);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      // When the exception has no message text, the toast falls back to the text looked up from
      // the "command failed" code.
      if (TextUtils.isEmpty(e.getMessage())) {
        SmartLinkApplication.current().showToast(CommandList.Command.errorMessage(getContext(), CommandException.COMMAND_FAILED));
      } else {
        SmartLinkApplication.current().showToast(e.getMessage());
      }
    }
    return false;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here pairs with the unregister in onDestroy; subscriber methods declared in
    // subclasses are registered through this same call.
    EventBus.getDefault().register(this);
    devices = ControllerManager.getInstance().getSubDeviceList();
    vibrator = BeepVibrator.getInstance();
    preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    // The dialog is built once and reused for every LAN config wait during this fragment's life.
    progressDialog = new QADKSimpleProgressDialogFragment();
    progressDialog.setCancelable(true);
    progressDialog.setMessage3(getString(R.string.info_controller_load_plan_waiting));

    qeuryModel = new DeviceControllerObject();
    //包含查询数据并且被序列化成Json字符串
    Bundle argument = getArguments();
    if (argument != null) {
      // A missing key passes the "" default to readFromJsonString.
      qeuryModel.readFromJsonString(argument.getString("Intents:extra_json_query", ""));

      String pelriRoJsonString = argument.getString("extra_super_repeater_json_string", "");
      // A device passed in the arguments takes priority over the label lookup below.
      if (!TextUtils.isEmpty(pelriRoJsonString)) {
        currentDevice = new DeviceControllerObject();
        currentDevice.readFromJsonString(pelriRoJsonString);
      }
    }
    // Runs only when the arguments carried no device JSON, or when there were no arguments at all.
    if (currentDevice == null) {
      currentDevice = ControllerManager.getInstance().findSmartDeviceByCode(qeuryModel.getBxkLabel());
    }

  }

  /**
   * Picks a device in this order: the current device if set; otherwise a message when the list is
   * empty (the callback is not called); the single device when there is one; otherwise a
   * non-cancelable list dialog. In that dialog, the cancel button reports null to the callback.
   */
  protected void selectDevice(DeviceCallback deviceCallback) {
    if (currentDevice != null) {
      if (deviceCallback != null) {
        deviceCallback.onDeviceSelected(currentDevice);
      }
      return;
    }
    if (devices.size() == 0) {
      DialogHelper.showMessage(getContext(), getResources().getString(R.string.device_dialog_title_no_device_found));
    } else if (devices.size() == 1) {
      if (deviceCallback != null) {
        deviceCallback.onDeviceSelected(devices.get(0));
      }
    } else {
      // Names are filled in list order, so a click at position posi maps back to
      // devices.get(posi).
      final String[] devicesName = new String[devices.size()];
      int i = 0;
      for (DeviceControllerObject d : devices) {
        devicesName[i++] = d.getDisplayName();
      }
      new AlertDialog.Builder(getContext()).setTitle(R.string.device_dialog_title_select_device).setCancelable(false)
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int posi) {
              if (deviceCallback != null) {
                deviceCallback.onDeviceSelected(null);
              }
            }
          })
          .setItems(devicesName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int posi) {
              DeviceControllerObject device = devices.get(posi);
              if (deviceCallback != null) {
                deviceCallback.onDeviceSelected(device);
              }
            }
          }).show();
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Unbinds whenever a bind succeeded, whether or not the user is signed in now.
    unbindCenterService();
    // Guards against dismissing a dialog that was never shown or is already detached.
    if (progressDialog.isAdded()) {
      progressDialog.dismissIfShown();
    }
  }

  /**
   * When the user is not signed in, no bind happens, centerControl stays null, and sendCommand
   * returns false.
   */
  protected void bindCenterServiceIfSignedIn() {
    if (AccountManager.getInstance().isSignedIn()) {
      bindCenterService();
    }
  }

  /**
   * If sign-in state changed after binding, this skips the unbind; onDestroy still unbinds through
   * unbindCenterService.
   */
  protected void unbindCenterServiceIfSignedIn() {
    if (AccountManager.getInstance().isSignedIn()) {
      unbindCenterService();
    }
  }

  protected void unbindCenterService() {
    // unbindService is only called after a successful bind, because unbinding a connection that
    // is not bound throws. A bind that has not connected yet is still released.
    if (centerBound) {
      getActivity().unbindService(serviceConnection);
      centerBound = false;
    }
    // Cleared even when no bind was recorded, so sendCommand stops using the service immediately.
    centerControl = null;
  }

  protected void vibrate(long time) {
    // Vibration is on by default when the preference key has never been written.
    if (preferences.getBoolean("key_vibrate_enable", true)) {
      vibrator.vibrate(time);
    }
  }

  /**
   * Replaces the device that sendToCurrentDevice and the subclasses' readiness checks use.
   */
  public void setCurrentDevice(DeviceControllerObject currentDevice) {
    this.currentDevice = currentDevice;
  }

}
