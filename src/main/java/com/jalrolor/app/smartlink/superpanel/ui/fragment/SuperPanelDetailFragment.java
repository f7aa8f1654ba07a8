/*
 * Shows one panel's sensor readings. onViewCreated first draws the cached state held by
 * ControllerManager. When the service connects, the panel becomes the only device to check and
 * checking is enabled. Each later query_auto result arrives through the base class hooks and calls
 * showDetail again. showDetail resets every section to the no-data state, then fills the value
 * texts with formatted readings and level strings. stopDeviceCheck clears the check list and
 * disables checking only when an argument asks for it.
 */
package com.jalrolor.app.smartlink.superpanel.ui.fragment;

import app.command.ControllerManager;
import app.command.ResponseChecker;
import app.controller.ControllerTcpService;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.heatpump.ControllerHelper;
import app.heatpump.DeviceState;
import app.heatpump.SensorReadings;
import app.util.DebugLog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import account.Account;
import account.AccountManager;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import java.util.ArrayList;
import com.jalrolor.app.smartlink.R;

public class SuperPanelDetailFragment extends SuperPanelBaseFragment {

  private QADKProgressDialogFragment progressDialog;

  private LinearLayout contentLayout;
  private TextView modeText;
  private TextView statusText;
  private TextView currentText;
  private TextView energyText;
  private TextView dateText;
  private TextView powerText;
  private TableRow detailRow;
  private TextView summaryText;
  private LinearLayout section1Layout;
  private FrameLayout section1Frame;
  private LinearLayout section2Layout;
  private FrameLayout section2Frame;
  private LinearLayout section3Layout;
  private FrameLayout section3Frame;
  private TextView errorText;
  private LayoutInflater inflater;
  private Account configStore;

  /**
   * A null bundle is replaced with a new one; the query JSON and this class name are added so
   * FragmentHostActivity can create this fragment.
   */
  public static void launch(Context context, DeviceControllerObject query, Bundle args) {
    if (args == null) {
      args = new Bundle();
    }
    args.putString("Intents:extra_json_query", query.json);
    args.putString("extra_className", SuperPanelDetailFragment.class.getName());
    FragmentHostActivity.startFragment(context, args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    progressDialog = new QADKProgressDialogFragment();
    progressDialog.setCancelable(true);
    progressDialog.setMessage2(getString(R.string.msg_progressdialog_wait));
    progressDialog.setButtonTexts("", "", "");

    inflater = LayoutInflater.from(getContext());
    configStore = AccountManager.getInstance().getCurrentAccount();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    MenuItem item = menu.add(0, R.string.core_superpanel_menu_refresh, 1, R.string.core_superpanel_menu_refresh);
    item.setIcon(R.drawable.core_ic_menu_refresh);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.super_panel_detail_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // View ids do not match field names: modeText is bound to indoor_temp_input and later shows
    // temperature, and statusText is bound to indoor_humidity_input and later shows humidity.
    errorText = (TextView) view.findViewById(R.id.device_status);
    contentLayout = (LinearLayout) view.findViewById(R.id.modbus485_066_module_1);
    modeText = (TextView) view.findViewById(R.id.indoor_temp_input);
    statusText = (TextView) view.findViewById(R.id.indoor_humidity_input);
    currentText = (TextView) view.findViewById(R.id.jiaquan_value);
    energyText = (TextView) view.findViewById(R.id.co2_value);
    dateText = (TextView) view.findViewById(R.id.tvoc_value);
    powerText = (TextView) view.findViewById(R.id.pm_2_5_value);
    detailRow = (TableRow) view.findViewById(R.id.row5);
    summaryText = (TextView) view.findViewById(R.id.pm_10_value);
    section1Layout = (LinearLayout) view.findViewById(R.id.modbus485_066_module_2);
    section1Frame = (FrameLayout) view.findViewById(R.id.modbus485_066_module_2_content);
    section2Layout = (LinearLayout) view.findViewById(R.id.modbus485_066_module_3);
    section2Frame = (FrameLayout) view.findViewById(R.id.modbus485_066_module_3_content);
    section3Layout = (LinearLayout) view.findViewById(R.id.modbus485_066_module_4);
    section3Frame = (FrameLayout) view.findViewById(R.id.modbus485_066_module_4_content);

    // The cached state is drawn at once; if it fails the checks in showDetail, the no-data text
    // stays visible.
    DeviceState deviceState = ControllerManager.getInstance().getControllerByKey(query.getIdString());
    showDetail(deviceState);
  }

  @Override
  protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
    super.onCenterServiceConnected(controllerTcpService);
    // The check list holds exactly one entry, this panel.
    ArrayList<DeviceControllerObject> panels = new ArrayList<DeviceControllerObject>(1);
    panels.add(query);
    centerControlService.requestCheckDeviceList2(panels);
    centerControlService.requestEnableCheckDevice2();
  }


  @Override
  protected void stopDeviceCheck() {
    if (centerControlService != null) {
      //只有必须移除检查，才移除，否则仅清空检查
      if (getArguments().getBoolean("SuperPanel:device_check_service_disable", false)) {
        DebugLog.logMessage("SuperPanelDetailFragment","unbindService() requestDisableCheckDevice");
        centerControlService.requestDisableCheckDevice2();
      }
      centerControlService.requestCheckDeviceList2(new ArrayList<DeviceControllerObject>());
    }
    super.stopDeviceCheck();
  }

  @Override
  public void onRequestFailed(Command command, DeviceState deviceState) {
    super.onRequestFailed(command, deviceState);
    // Only auto-query results redraw the readings.
    if (command.commandId == R.id.command_query_auto) {
      showDetail(deviceState);
    }
  }


  @Override
  public void onDeviceUnavailable(Command command, DeviceState deviceState) {
    super.onDeviceUnavailable(command, deviceState);
    if (command.commandId == R.id.command_query_auto) {
      showDetail(deviceState);
    }
  }

  @Override
  public void showErrorType(Command command, DeviceState deviceState) {
    DebugLog.debugPrint("SuperPanelDetailFragment", "onCommandFail " + command.tag);
    super.showErrorType(command, deviceState);
    if (command.commandId == R.id.command_query_auto) {
      // errorText also shows the no-data text, and here it is reused for the query error message.
      errorText.setVisibility(View.VISIBLE);
      errorText.setText(Command.errorMessage(getContext(), command.retryDelay));
    }
  }


  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
    }
    super.onClick(v);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.string.core_superpanel_menu_refresh) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void showDetail(DeviceState deviceState) {

    // Every call starts from the same state: all sections hidden and the no-data text shown.
    contentLayout.setVisibility(View.GONE);
    section1Layout.setVisibility(View.GONE);
    section2Layout.setVisibility(View.GONE);
    section3Layout.setVisibility(View.GONE);

    errorText.setVisibility(View.VISIBLE);
    errorText.setText(R.string.core_superpanel_detail_no_data);
    StringBuilder sb = new StringBuilder();

    // Only a valid SensorReadings response hides the no-data text and shows sections 2 and 3.
    if (ResponseChecker.isValidResponse(deviceState) && deviceState instanceof SensorReadings) {

      errorText.setVisibility(View.GONE);
      section2Layout.setVisibility(View.VISIBLE);
      section3Layout.setVisibility(View.VISIBLE);
      SensorReadings readings = (SensorReadings) deviceState;
      // If dataValid is false, sections 2 and 3 stay visible but the reading rows stay hidden.
      if(readings.dataValid) {
        contentLayout.setVisibility(View.VISIBLE);

        // Each reading is followed by a level string; sb is reused and emptied with setLength(0)
        // after every text.
        sb.append(readings.formatPm25(true));
        // pm25 is mapped to a level by getFlowRateLevel, and that level becomes a string id
        // through getTimerStringId.
        sb.append(getString(ControllerHelper.getTimerStringId(ControllerHelper.getFlowRateLevel(readings.pm25))));
        powerText.setText(sb.toString());
        sb.setLength(0);

        sb.append(readings.formatTvoc(true));
        sb.append(getString(ControllerHelper.getTimerStringId(ControllerHelper.getPressureLevel(readings.tvoc))));
        currentText.setText(sb.toString());
        sb.setLength(0);

        sb.append(readings.formatPpm(true));
        // The ppm level is taken from the scaled value returned by getPpmScaled.
        sb.append(getString(ControllerHelper.getTimerStringId(ControllerHelper.getCurrentLevel(readings.getPpmScaled()))));
        energyText.setText(sb.toString());
        sb.setLength(0);

        // Formaldehyde is shown without a level string.
        sb.append(readings.formatFormaldehyde(true));
        dateText.setText(sb.toString());
        sb.setLength(0);

        sb.append(readings.formatDisplayTemperature(true));
        modeText.setText(sb.toString());
        sb.setLength(0);

        sb.append(readings.formatHumidity(true));
        statusText.setText(sb.toString());
      }

      // Section 1 is shown only when level is above zero.
      if (readings.level > 0) {
        section1Layout.setVisibility(View.VISIBLE);
      }
    }
  }


}
