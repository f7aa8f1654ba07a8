// Stand-in for the HiFlying BLE Wi-Fi provisioning SDK's controller (served by no registry).
// The real SDK writes SSID and password to the module over BLE and waits for the module's answer on the
// LAN. This stand-in reuses the SmartLink stand-in's exchange (smartlink.SmartLinker): the credentials go
// by UDP to the module stand-in (127.0.0.1:48899 or system property standin.smartlink.target), and the
// module's "<ip>,<mac>,<module>" answer is reported as onModuleLinked, then onFinished. The module counts as ready
// (setModuleReady) when the listener is set and the phone's Bluetooth is on; the BLE address is the text the app hands over.
package app.smartlink.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.smartlink.SmartLinkError;
import app.smartlink.SmartLinkListener;
import app.smartlink.SmartLinkProgress;
import smartlink.DeviceSelection;
import smartlink.SmartLinkCallback;
import smartlink.SmartLinker;

public class SmartLinkController {
    private final Context context;
    private SmartLinkListener listener;
    private String ssid;
    private String password;
    private String bleAddress;
    private int timeoutMs = 60 * 1000;
    private SmartLinker linker;

    private SmartLinkController(Context context) {
        this.context = context;
    }

    public static SmartLinkController create(Context context) {
        return new SmartLinkController(context);
    }

    public void init() {
        linker = new SmartLinker() {
            @Override
            protected String variant() {
                return "ble:" + bleAddress;
            }
        };
    }

    public void setListener(SmartLinkListener l) {
        listener = l;
        if (l != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            l.setModuleReady(adapter != null && adapter.isEnabled());
        }
    }

    public void setSsid(String s) { ssid = s; }
    public void setPassword(String p) { password = p; }
    public void setTimeoutMs(int ms) { timeoutMs = ms; }
    public void setBleAddress(String a) { bleAddress = a; }

    public void start() throws Exception {
        if (linker == null) {
            throw new IllegalStateException("init() not called");
        }
        if (ssid == null || ssid.isEmpty() || bleAddress == null || bleAddress.isEmpty()) {
            if (listener != null) {
                listener.onError(SmartLinkError.INVALID_PARAMETER);
            }
            return;
        }
        final SmartLinkListener l = listener;
        linker.setTimeout(timeoutMs);
        linker.setInterval(1000);
        linker.setCallback(new SmartLinkCallback() {
            @Override
            public void onLinked(DeviceSelection module) {
                if (l != null) {
                    l.onProgress(SmartLinkProgress.MODULE_LINKED);
                    l.onModuleLinked(module);
                }
            }

            @Override
            public void onCompleted() {
                if (l != null) {
                    l.onFinished();
                }
            }

            @Override
            public void onTimeOut() {
                if (l != null) {
                    l.onModuleLinkTimeOut();
                }
            }
        });
        if (l != null) {
            l.onProgress(SmartLinkProgress.SENDING_CONFIG);
        }
        linker.start(context, password, ssid);
    }

    public void stop() {
        if (linker != null) {
            linker.stop();
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
