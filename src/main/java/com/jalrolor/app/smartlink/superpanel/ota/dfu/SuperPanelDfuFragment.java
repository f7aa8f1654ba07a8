/*
 * Runs a firmware update for one panel over the local network. onCreate parses the device info
 * JSON from the arguments. createChecker turns it into an update request and a VersionChecker, and
 * onViewCreated shows the model and version in the title. installFile works on a worker thread: it
 * looks up the panel's LAN address by MAC, opens a transfer client, streams the file, and gets
 * progress and the result through a PanelCallback that posts every UI change to the UI thread.
 * onDestroy sets the cancelled flag so later callbacks return early, then detaches and closes the
 * client on another thread.
 */
package com.jalrolor.app.smartlink.superpanel.ota.dfu;

import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceInfo;
import app.device.edit.BigFileTransmissionTCPClient;
import app.device.edit.ErrorCodeException;
import app.device.edit.PanelCallback;
import app.transport.LocalTcpServerConfig;
import app.util.DebugLog;
import util.UpdateRequest;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;

import android.view.View;
import android.widget.TextView;

import app.update.VersionChecker;

import com.melritor.app.kit.update.QADKMultiChannelOTAFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import com.jalrolor.app.smartlink.R;

public class SuperPanelDfuFragment extends QADKMultiChannelOTAFragment {

  /**
   * Parsed in onCreate from the argument JSON and left null when that argument is missing or
   * empty; buildUpdateRequest, showDeviceTitle and installFile all read its fields.
   */
  private DeviceInfo deviceInfo;

  /**
   * Assigned on the install worker thread and read by onDestroy and the callbacks; it stays null
   * until installFile finds a usable LAN address.
   */
  private BigFileTransmissionTCPClient otaController;
  /**
   * Set only in onDestroy; the progress and finish callbacks check it so results that arrive later
   * do not touch the views.
   */
  private boolean cancelled = false;
  /**
   * Built in createChecker; showDeviceTitle and the success path read its versionName, so
   * createChecker must have run before either of them.
   */
  private UpdateRequest currentRequest;
  private TextView deviceTitleView;

  @Override
  protected VersionChecker createChecker() {
    // Stored in a field so the title and the success handler reuse the same request the checker
    // was built from.
    currentRequest = buildUpdateRequest();
    VersionChecker checker = new VersionChecker(getContext(), currentRequest.key);
    checker.customUrl = currentRequest.updateUrl;
    return checker;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The base class's current-version view is reused as the device title.
    deviceTitleView = currentVersionView;
    showDeviceTitle();
  }

  /**
   * The request key and the update URL both end with the device model, and the version name,
   * version code and model are copied unchanged from deviceInfo.
   */
  protected UpdateRequest buildUpdateRequest() {
    UpdateRequest updateRequest = new UpdateRequest(getContext(), "com.jalrolor.app.smartlink.aym.uf_" + deviceInfo.model);
    updateRequest.versionName = deviceInfo.versionName;
    updateRequest.updateUrl = "https://ota-server.example/ota/getVersion.ashx?app=uf__" + deviceInfo.model;
    updateRequest.versionCode = deviceInfo.versionCode;
    updateRequest.model = deviceInfo.model;
    return updateRequest;
  }

  @Override
  protected void setupProgress() {
    super.setupProgress();
    // Indeterminate until an install starts; installFile switches the bar to a 0..100
    // determinate range.
    progressBar.setIndeterminate(true);
    progressBar.setMax(100);
  }

  protected void showDeviceTitle() {
    // Model and version name are joined by two spaces, e.g. "uf12  V1.5".
    deviceTitleView.setText(deviceInfo.model + "  " + currentRequest.versionName);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // A missing key reads as "", and that leaves deviceInfo null.
    String json = args.getString("OtaDeviceInfo:extra_json_string", "");
    if (!TextUtils.isEmpty(json)) {
      deviceInfo = DeviceInfo.parse(json);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Set before the close starts so any callback still arriving on the transfer thread returns
    // early.
    cancelled = true;
    if (otaController != null) {
      // The listener is detached before close so closing cannot call back into this fragment, and
      // the close runs on a new thread instead of the caller's.
      new Thread(new Runnable() {
        @Override
        public void run() {
          otaController.setListener((PanelCallback) null);
          otaController.close();
        }
      }).start();
    }
  }

  @Override
  protected void installFile(final File mOtaFile) {
    DebugLog.debugPrint("SuperPanelDfuFragment", "doInstall");
    // Switches from the indeterminate bar set in setupProgress to a determinate 0..100 bar that
    // starts at zero.
    progressBar.setIndeterminate(false);
    progressBar.setProgress(0);
    progressBar.setMax(100);
    new Thread(new Runnable() {
      @Override
      public void run() {
        DebugLog.debugPrint("SuperPanelDfuFragment", "Thread doInstall...");
        // Runs on a worker thread; the UI is touched only through postToUi.
        LocalTcpServerConfig tcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(deviceInfo.mac);

        // A transfer is tried only with a known config that is flagged as in the LAN and has a
        // non-empty local IP; any other case shows the LAN-required message and marks the install
        // failed.
        if (tcpServerConfig != null && tcpServerConfig.isInLan && !TextUtils.isEmpty(tcpServerConfig.localIp)) {
          // The panel is always reached on TCP port 9999 at its local IP.
          otaController = new BigFileTransmissionTCPClient(tcpServerConfig.localIp, 9999);

          PanelCallback licensePanelControlCallback = new PanelCallback() {
            @Override
            public void onProgressChanged(final int progress) {
              DebugLog.debugPrint("SuperPanelDfuFragment", "doInstall OTA progressChanged " + progress);
              // Progress that arrives after onDestroy is dropped before anything is posted.
              if (cancelled) {
                return;
              }
              SmartLinkApplication.current().postToUi(new Runnable() {
                @Override
                public void run() {
                  progressBar.setIndeterminate(false);
                  // The callback value goes straight to updateProgress on the 0..100 bar.
                  updateProgress(progress);
                }
              });
            }

            @Override
            public void onConnectionChanged(final boolean connected) {
              System.out.println("doInstall OTA onConnect " + connected);
            }

            @Override
            public void onTransferFinished(final int resultCode) {
              if (cancelled) {
                return;
              }

              // The listener is detached and the client closed on the callback's own thread before
              // the result is posted, so no further callbacks reach this fragment.
              otaController.setListener((PanelCallback) null);
              otaController.close();

              SmartLinkApplication.current().postToUi(new Runnable() {
                @Override
                public void run() {
                  // The fragment may have been detached between the post and this run; in that
                  // case the result is not shown.
                  if (SuperPanelDfuFragment.this.isAdded()) {
                    // A result code of 0 means success; any other code is turned into text by
                    // ErrorCodeException.getErrorMessage and shown in a dialog.
                    if (resultCode == 0) {
                      DebugLog.debugPrint("SuperPanelDfuFragment", "doInstall OTA finish");
                      statusView.setText(R.string.core_superpanel_ota_success);
                      onInstallSuccess();
                      //确保重新设置设备信息
                      deviceTitleView.setText(deviceInfo.model + "  " + currentRequest.versionName);
                    } else {
                      DebugLog.debugPrint("SuperPanelDfuFragment", "doInstall OTA error " + ErrorCodeException.getErrorMessage(getContext(), resultCode));
                      onInstallFailed();
                      DialogHelper.showMessage(getContext(), ErrorCodeException.getErrorMessage(getContext(), resultCode));
                    }
                  }
                }
              });
            }
          };
          otaController.setListener(licensePanelControlCallback);
          // If open returns false, nothing is sent and the install is marked failed with a
          // connect-failed message.
          if (!otaController.open()) {
            SmartLinkApplication.current().postToUi(new Runnable() {
              @Override
              public void run() {
                onInstallFailed();
                DialogHelper.showMessage(getActivity(), getString(R.string.sync_connect_failed));
              }
            });
          } else {
            try {
              // The stream is handed to sendFile, and the result comes back through
              // onTransferFinished.
              otaController.sendFile(3, mOtaFile.getName(), mOtaFile.length(), new FileInputStream(mOtaFile));
            } catch (FileNotFoundException e1) {
              e1.printStackTrace();
              // This branch goes through postToUi like the other failure paths.
              SmartLinkApplication.current().postToUi(new Runnable() {
                @Override
                public void run() {
                  DialogHelper.showMessage(getActivity(), "OTA file not exist");
                  onInstallFailed();
                }
              });
            }
          }
        } else {
          SmartLinkApplication.current().postToUi(new Runnable() {
            @Override
            public void run() {
              DialogHelper.showMessage(getActivity(), getString(R.string.core_superpanel_ota_lan_required));
              onInstallFailed();
            }
          });
        }
      }
    }).start();
  }
}
