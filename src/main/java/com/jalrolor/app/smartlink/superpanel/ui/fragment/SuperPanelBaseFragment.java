/*
 * Base for the panel screens. onCreate reads the panel query and its repeater from the arguments,
 * or finds the repeater by the panel's code. controllerResultReceiveEvent filters result events by
 * command type and device id and routes them to three overridable hooks. A retryDelay of -1 marks
 * success; any other value goes to showErrorType. sendCommand refuses to send while no repeater is
 * known.
 */
package com.jalrolor.app.smartlink.superpanel.ui.fragment;

import app.common.toast.SmartLinkApplication;
import app.controller.CommandException;
import app.command.ControllerManager;
import app.controller.ControllerTcpService;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.util.DebugLog;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;

import event.ControllerResultEvent;
import com.jalrolor.app.smartlink.R;

public class SuperPanelBaseFragment extends HomeDevicesCheckFragment {
  protected DeviceControllerObject query;
  /**
   * Read from the arguments or looked up by the query's getBxkLabel code; while it is null,
   * sendCommand shows a message and sends nothing.
   */
  protected DeviceControllerObject repeaterQuery = null;

  public void onRequestFailed(final Command command, DeviceState deviceState) {
    // Shows a dialog only for set commands and only while this screen is resumed and visible.
    if (command.isSetCommand && isResumed() && getView().getVisibility() == View.VISIBLE) {
      DialogHelper.showMessage(getContext(), DeviceRegistry.getErrorText(getContext(), deviceState.rawBytes[0]));
    }
  }

  @Override
  public boolean sendCommand(Command command) {
    if (repeaterQuery == null) {
      DialogHelper.showMessage(getContext(), getString(R.string.yzk_scene_buttons_message_05a5));
      return false;
    }
    try {
      return super.sendCommand(command);
    } catch (CommandException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * For set commands it shows the msg_execute_successed toast; subclasses extend it to redraw from
   * the response.
   */
  public void onDeviceUnavailable(Command command, DeviceState deviceState) {
    if (command.isSetCommand) {
      SmartLinkApplication.current().showToast(R.string.msg_execute_successed);
    }
  }

  public void showErrorType(Command command, DeviceState deviceState) {
    if (command.isSetCommand) {
      DialogHelper.showMessage(getContext(), Command.errorMessage(getContext(), command.retryDelay));
    }
  }

  /**
   * 在这里做一些通用的处理，继承者需要做一些事情，请覆盖onRequestFailed()，onDeviceUnavailable()，showErrorType()
   */
  @Override
  public void controllerResultReceiveEvent(ControllerResultEvent event) {
    super.controllerResultReceiveEvent(event);
    Command command = event.command;
    if (command.iconResId == R.id.command_type_send_to_super_panel || command.iconResId == R.id.command_type_check_devices) {
      // Panel-type events for any device other than this query's id are ignored.
      if (query.id != command.sid) {
        return;
      }
      if (command.isSetCommand) {
        // Any retryDelay other than -1 is treated as an error and passed to showErrorType.
        if (command.retryDelay != -1) {
          DebugLog.logError("SuperPanelBaseFragment","controllerResultReceiveEvent 设置失败");
          showErrorType(event.command, event.response);
        }
      } else {
        if (command.retryDelay != -1) {
          DebugLog.logError("SuperPanelBaseFragment","controllerResultReceiveEvent 查询失败, errorType="+ Command.errorMessage(getContext(), event.command.retryDelay));
          showErrorType(event.command, event.response);
        } else {
          // A successful query_auto with a valid state is passed on to onDeviceUnavailable, where
          // subclasses redraw.
          if (command.commandId == R.id.command_query_auto && event.response.stateValid) {
            DebugLog.debugPrint("SuperPanelBaseFragment","controllerResultReceiveEvent 返回全状态 updateOtherPanelViews "+ event.command.tag);
            onDeviceUnavailable(event.command, event.response);
          }
        }
      }
    } else if (command.iconResId == R.id.command_type_ir_or_rf433_to_gateway) {
      // Gateway-type events count only when they carry the repeater's id.
      if (repeaterQuery != null && repeaterQuery.id == command.sid) {
        if (command.retryDelay == -1) {
          if (event.response instanceof DeviceRegistry) {
            DeviceRegistry rdl = (DeviceRegistry) event.response;
            // A first raw byte of 1 goes to onDeviceUnavailable; any other value goes to
            // onRequestFailed.
            if (rdl.rawBytes[0] == 1) {
              onDeviceUnavailable(command, event.response);
            } else {
              onRequestFailed(command, event.response);
            }
          }
        } else {
          showErrorType(event.command, event.response);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    query = new DeviceControllerObject();
    // A missing query key reads as "".
    query.readFromJsonString(getArguments().getString("Intents:extra_json_query", ""));
    Bundle args = getArguments();
    if (args != null) {
      String json = args.getString("extra_super_repeater_json_string", "");
      if (!TextUtils.isEmpty(json)) {
        repeaterQuery = new DeviceControllerObject();
        repeaterQuery.readFromJsonString(json);
      }
    }
    if (repeaterQuery == null) {
      repeaterQuery = ControllerManager.getInstance().findSmartDeviceByCode(query.getBxkLabel());
    }
  }

  @Override
  protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
    // Device checking is disabled before the base class handles the connection.
    controllerTcpService.requestDisableCheckDevice2();
    super.onCenterServiceConnected(controllerTcpService);
  }

}
