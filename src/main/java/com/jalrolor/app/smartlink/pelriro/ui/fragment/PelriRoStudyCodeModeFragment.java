/*
 * Study-code mode: hosts a panel fragment in panel_container and records which key the user is
 * studying. The panel calls startStudy with a slot index and a key code, which are stored in
 * pendingKey before the study command is sent. Each later result for that command hands a key
 * value (or null on failure) back through panelFragment.onStudyCodeGet and resets pendingIndex to
 * -1, meaning idle. onCreate builds the panel through the overridable createPanelFragment, and
 * onViewCreated attaches it. Device add or update events refresh the query device and start a copy
 * of the device to the remote.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import handler.BackKeyHandler;

import study.StudyController;
import study.KeyDispatcher;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;
import app.heatpump.DeviceRegistry;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import event.DeviceChangeEvent;

import java.util.Objects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;

import event.KeyHexCodec;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学习码模式,基类
 */
public class PelriRoStudyCodeModeFragment extends PelriRoBaseFragment implements StudyController, BackKeyHandler {

  /**
   * Created in onCreate by createPanelFragment, which subclasses override, and attached to
   * panel_container in onViewCreated.
   */
  protected StudyCodeModePanelFragment panelFragment;

  /**
   * pendingIndex of -1 means no key is being studied; code holds the key code sent with the study
   * command.
   */
  protected KeyHexCodec pendingKey = new KeyHexCodec();

  @Override
  public boolean isReady() {
    return currentDevice != null;
  }

  @Override
  public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceState) {
    if (command.commandId == R.id.command_id_study_code) {
      // A failed study result whose first byte is 0x00 still completes the slot, with the pending
      // code and empty text but no value. Any other status byte leaves the study pending.
      if (deviceState.rawBytes[0] == 0x00) {
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.keyCode = pendingKey.code;
        keyValue.type = DeviceKey.TYPE_STUDY_CODE;
        keyValue.text = "";
        panelFragment.onStudyCodeGet(pendingKey.pendingIndex, keyValue);
        pendingKey.pendingIndex = -1;
      }
    } else if (command.commandId == R.id.command_id_test_code) {
      DebugLog.debugPrint("PelriRoStudyCodeFragment", "onCommandExecuteSuccess 测试码执行失败");
      // A failed test-code result shows the error text for its first status byte as a toast.
      SmartLinkApplication.current().showToast(DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
    }
  }

  @Override
  public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
    if (command.commandId == R.id.command_id_study_code) {
      // Ignores results that arrive when no key is pending, such as one that arrives after a
      // failure has already reset the slot.
      if (pendingKey.pendingIndex == -1) {
        DebugLog.debugPrint("PelriRoStudyCodeFragment", "onCommandExecuteSuccess 没有在学习的按键, return " + (deviceState != null ? deviceState.fullStateHexString : ""));
        return;
      }
      DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
      // The result is accepted only when its second byte equals the pending code; this is a signed
      // byte compared with an int, so only codes from -128 to 127 can match. For example, with
      // code 5 and rawBytes[1] == 5, the full hex state becomes the key's value.
      if (deviceState.rawBytes[1] == pendingKey.code) {
        keyValue.keyCode = pendingKey.code;
        keyValue.type = DeviceKey.TYPE_STUDY_CODE;
        keyValue.value = deviceState.fullStateHexString;
        panelFragment.onStudyCodeGet(pendingKey.pendingIndex, keyValue);
        pendingKey.pendingIndex = -1;
      }
    } else if (command.commandId == R.id.command_id_test_code) {//测试码
      DebugLog.debugPrint("PelriRoStudyCodeFragment", "onCommandExecuteSuccess 测试学习码执行成功");
      SmartLinkApplication.current().showSuccessToast(R.string.success_command_execute);
    }
  }

  @Override
  public void onCommandFail(CommandList.Command command, DeviceState deviceState) {
    // The parent handler runs first; then a study-code failure clears the pending slot by handing
    // null to the panel, and shows the message for the error code held in retryDelay.
    super.onCommandFail(command, deviceState);
    //对学习码发起命令,直接处理
    if (command.commandId == R.id.command_id_study_code) {
      String errorMessage = CommandList.Command.errorMessage(getContext(), command.retryDelay);
      panelFragment.onStudyCodeGet(pendingKey.pendingIndex, null);
      pendingKey.pendingIndex = -1;
      SmartLinkApplication.current().showErrorToast(errorMessage);
    } else if (command.commandId == R.id.command_id_test_code) {//测试码
      DebugLog.debugPrint("PelriRoStudyCodeFragment", "onCommandExecuteSuccess 测试学习码命令失败");
      String errorMessage = CommandList.Command.errorMessage(getContext(), command.retryDelay);
      SmartLinkApplication.current().showErrorToast(errorMessage);
    }
  }

  /**
   * Default panel; subclasses choose a different panel type but must still assign panelFragment
   * before onViewCreated runs.
   */
  protected void createPanelFragment() {
    panelFragment = new StudyCodeModePanelFragment();
    panelFragment.setArguments(getArguments());
    panelFragment.setStudyManager(PelriRoStudyCodeModeFragment.this);
  }

  @Override
  public void sendKey(DeviceKey deviceKey) {
    KeyDispatcher.dispatchRemoteKey(PelriRoStudyCodeModeFragment.this, deviceKey);
  }

  @Override
  public boolean onDeviceSelected(DeviceControllerObject deviceModel) {
    return false;
  }

  @Override
  public void send(DeviceKey deviceKey) {
    KeyDispatcher.dispatchKeyAction(PelriRoStudyCodeModeFragment.this, deviceKey);
  }

  @Override
  public void updateDeviceController(DeviceControllerObject deviceInfo) {
    DebugLog.debugPrint("PelriRoStudyCodeFragment", "commitFinish " + getClass().getSimpleName());
    // Finishes the host activity once the device controller update is reported.
    getActivity().finish();
  }

  /**
   * With code -1, only the slot index is recorded and no command is sent. Otherwise the code is
   * sent, and a failed send resets the slot and shows a busy message. For example, startStudy(3,
   * 17) stores 17 and 3, and if sendStudyCode(17) returns false the index goes back to -1.
   */
  @Override
  public boolean startStudy(int index, int code) {
    if (currentDevice == null) {
      DialogHelper.showMessage(getContext(), getString(R.string.device_control_title_failed_no_device_selected));
      return false;
    } else if (code == -1) {// 直接学习
      pendingKey.pendingIndex = index;
      return true;
    } else {
      pendingKey.code = code;
      pendingKey.pendingIndex = index;
      boolean b = sendStudyCode(code);
      if (!b) {
        pendingKey.pendingIndex = -1;
        DialogHelper.showMessage(getContext(), getString(R.string.command_failure_busy));
      }
      return b;
    }
  }

  @Override
  public boolean onStudyKey(DeviceKey deviceKey) {
    return KeyDispatcher.dispatchStudyKey(PelriRoStudyCodeModeFragment.this, deviceKey);
  }

  @Override
  public void testKey(DeviceKey deviceKey) {
    sendTestCode(deviceKey);
  }

  @Override
  public boolean sendTestCode(DeviceKey deviceKey) {
    if (currentDevice == null) {
      DialogHelper.showMessage(getContext(), getString(R.string.device_control_title_failed_no_device_selected));
      return false;
    } else {
      // A command delay is requested before the parent sends the test code.
      delayCommand(300L);
      return super.sendTestCode(deviceKey);
    }
  }

  /** Called when an automatic study runs past its expected end time; nothing to do here. */
  protected void onTimeout(long expectedEndTimeMillis) {
  }

  @Override
  public boolean onBackPressed() {
    // Delegates to isBackHandled, which returns false here, so the host handles back unless a
    // subclass overrides it.
    return isBackHandled();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The panel is created right after super.onCreate so that it already exists when onViewCreated
    // attaches it.
    createPanelFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_super_repeater_study_code_mode_layout, container, false);
  }


  /**
   * EventBus发送给本Fragment的事件总入口
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeviceChanged(DeviceChangeEvent event) {
    if (event.eventId == R.id.model_add_device_controller ||
        event.eventId == R.id.model_update_device_controller) {
      Object object = event.data;
      if (object instanceof DeviceControllerObject) {
        DeviceControllerObject deviceModel = (DeviceControllerObject) object;
        DebugLog.debugPrint("PelriRoStudyCodeFragment", "onDeviceChanged model_add_device_controller model_update_device_controller " + deviceModel.getDisplayName());
        // Objects.equals tolerates null ids. The query device is replaced only on a match, but the
        // sync below runs for every add or update event.
        if (Objects.equals(deviceModel.deviceId, queryDevice.deviceId)) {
          queryDevice = deviceModel;
        }
        DebugLog.debugPrint("PelriRoStudyCodeFragment", "onDeviceChanged startSyncToiCLICK");
        iCLICKCopyDeviceToRemoteActivity.startSyncToICLICK(getContext(), deviceModel, null, null);
      }

    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // replace puts the panel into panel_container in the layout inflated by onCreateView.
    transaction.replace(R.id.panel_container, panelFragment);
    transaction.commit();
  }

  @Override
  public boolean onItemClick(int position, View view) {
    return false;
  }

  @Override
  public void onCloseRequested() {
    getActivity().finish();
  }

  @Override
  public boolean isBackHandled() {
    return false;
  }
}
