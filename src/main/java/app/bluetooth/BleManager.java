/*
 * Process-wide singleton that wraps the platform Bluetooth adapter, runs at most one BLE scan at a
 * time and fans the results out to registered listeners. init must be called first: it stores the
 * context, manager and adapter, then initScanner builds the scan callback and a background
 * HandlerThread. Results are throttled per address to one every 500 ms on the platform callback,
 * wrapped and posted to the worker thread. There each device is cached by address to spot repeats,
 * then delivered to a snapshot of the listener list. The scanning flag, written under scanLock,
 * stops startLeScan from starting twice and is cleared on stop or scan failure.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lint's missing-permission warnings are suppressed for the whole class, so no Bluetooth
 * permission is checked here before scanner or manager calls.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    /**
     * Message code used both to post scan results to workHandler and to purge queued ones in
     * stopLeScan2.
     */
    private static final int WHAT_BLE_ScanResult = 1000;

    /**
     * Null until init runs; isAvailable tests this field, so most public methods do nothing before
     * init.
     */
    public BluetoothAdapter adapter;
    public BluetoothManager manager;
    /**
     * Created eagerly; the private constructor does nothing, so all real setup waits for init.
     */
    private final static BleManager instance = new BleManager();

    /**
     * Last device seen per address string as getAddress reports it, used to tell first sightings
     * from repeats; read and written under its own monitor.
     */
    private HashMap<String, BluetoothDevice> devices = new HashMap<>(20);
    /**
     * Left null when BLE is unsupported during initScanner; the same instance must be passed to
     * both startScan and stopScan.
     */
    private ScanCallback scanCallback;


    /**
     * scan listener list
     */
    private final List<BaseLeScanCallback> leScanListeners = new ArrayList<>(20);//scan listeners

    /**
     * Handler bound to workThread's looper, created once in initScanner; all listener callbacks
     * run on that thread.
     */
    private Handler workHandler;

    /**
     * Written only while holding scanLock.
     */
    private boolean scanning = false;// scan状态
    private final Object scanLock = new Object();

    private HandlerThread workThread;
    private Context context;


    /**
     * Time in milliseconds when each address last passed the 500 ms throttle; cleared on start
     * (through clearCaches) and on stop.
     */
    private final HashMap<String, Long> lastScanTimes = new HashMap<>();


    /**
     * Null device or null/empty address gives false; otherwise "aa:bb:cc:dd:ee:ff" matches
     * "AABBCCDDEEFF".
     */
    public static boolean matchesAddress(BluetoothDevice device, String address) {
        if (device == null || TextUtils.isEmpty(address)) {
            return false;
        }
        return addressEquals(device.getAddress(), address);
    }


    /**
     * compares two addresses ignoring colons, surrounding whitespace and case
     */
    public static boolean addressEquals(String lan, String speaker) {
        // Both arguments must be non-null. Example: " aa:bb:cc:dd:ee:ff " becomes "aabbccddeeff",
        // which equals "AABBCCDDEEFF" ignoring case.
        String format1 = lan.trim().replaceAll(":", "");
        String format2 = speaker.trim().replaceAll(":", "");
        return format1.equalsIgnoreCase(format2);
    }

    /**
     * Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
     */
    public static String getNormalizedAddress(BluetoothDevice device) {
        String address = device.getAddress();
        address = address.replaceAll(":", "")
                .toLowerCase()
                .trim();
        return address;
    }

    /**
     * inserts a colon after every two characters unless the address already contains colons
     */
    public static String formatMacAddress(String rawDeviceAddress) {
        // Input that already has any colon is only uppercased, with no check of its layout.
        if (rawDeviceAddress.contains(":")) {
            return rawDeviceAddress.toUpperCase();
        }
        StringBuilder formatAddress = new StringBuilder();
        for (int i = 0; i < rawDeviceAddress.length() / 2 - 1; i++) {
            formatAddress.append(rawDeviceAddress.substring(i * 2, i * 2 + 2))
                    .append(":");
        }
        // The tail holds whatever the loop left, so odd input such as "abcde" gives "AB:CDE".
        // Math.max turns -1 into 0 for lengths 0 and 1, which appends the whole string.
        formatAddress.append(rawDeviceAddress.substring(Math.max(rawDeviceAddress.length() / 2 - 1, 0) * 2));
        return formatAddress.toString().toUpperCase();
    }

    public static BleManager getInstance() {
        return instance;
    }


    private BleManager() {
    }


    /**
     * The callback is rebuilt on every call while BLE is supported, but the worker thread and
     * handler are created only on the first call.
     */
    private void initScanner() {
        if (isBleSupported()) {
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    DebugLog.debugPrint("QADKBluetoothManager", "onBatchScanResults results.size()=" + results.size());
                    for (ScanResult result : results) {
                        onScanResult(0, result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    DebugLog.logError("QADKBluetoothManager", "ScanCallback onScanFailed errorCode=" + errorCode);
                    // Clearing the flag lets a later startLeScan try again rather than returning
                    // early.
                    synchronized (scanLock) {
                        scanning = false;
                    }
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    //同一个设备500ms以内搜索到不再回调, 防止同一时间扫描回调太多
                    long currentTime = new Date().getTime();
                    synchronized (lastScanTimes) {
                        Long lastTime = lastScanTimes.get(result.getDevice().getAddress());
                        if (lastTime == null || Math.abs(currentTime - lastTime) >= 500) {
                            //大于500毫秒或者第一次扫描到
                            lastScanTimes.put(result.getDevice().getAddress(), currentTime);
                        } else {//500ms 内不重复回调
                            return;
                        }
                    }
                    // Hands the result to the worker thread, so cache updates and listener calls
                    // run off the platform callback thread and in arrival order.
                    Message message = workHandler.obtainMessage(WHAT_BLE_ScanResult);
                    LollipopScanResult scanResult = new LollipopScanResult();
                    scanResult.callbackType = callbackType;
                    scanResult.scanResult = result;
                    message.obj = scanResult;
                    workHandler.sendMessage(message);
                }
            };
        }

        if (workThread == null) {
            workThread = new HandlerThread("workHandlerThread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case WHAT_BLE_ScanResult:

                            // The only messages posted in this class carry a LollipopScanResult,
                            // built in onScanResult.
                            AbstractScanResult result = (AbstractScanResult) msg.obj;
                            //get device
                            final BluetoothDevice device = result.getDevice();

                            if (result instanceof PreLollipopScanResult) {
                                if (DebugLog.loggingEnabled) {
                                    DebugLog.debugPrint("workHandler", "BaseScanResult WHAT_BLE_ScanResult name " + device.getName() + ", mac=" + device.getAddress());
                                }

                            } else if (result instanceof LollipopScanResult) {
                                DebugLog.debugPrint("workHandler", "LOLLIPOPScanResult WHAT_BLE_ScanResult name " + device.getName() + ", mac=" + device.getAddress() + ", is mainThread " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                            }

                            //检测这个device之前是否有跳动过，如果是为了防止在app中多次回调
                            boolean hasExistedInList;
                            // A device counts as a repeat if its address is cached, unless it now
                            // reports a non-null name that differs from the cached one. Cached
                            // null and new "Band" is new; cached "Band" and new null is a repeat.
                            // The cache always ends up holding the latest device object.
                            synchronized (devices) {
                                hasExistedInList = devices.containsKey(device.getAddress());

                                if (hasExistedInList) {
                                    BluetoothDevice existedDevice = devices.get(device.getAddress());
                                    //名字变化的设备按未出现过处理
                                    if (device.getName() != null) {
                                        if (!device.getName().equals(existedDevice.getName())) {
                                            //设备没有存在过
                                            hasExistedInList = false;
                                        }
                                    }
                                }

                                devices.put(device.getAddress(), device);
                            }

                            synchronized (leScanListeners) {
                                // Iterates over a copy, so a listener that adds or removes
                                // listeners from inside onLeScan, on this thread, cannot break the
                                // loop; the lock is reentrant.
                                List<BaseLeScanCallback> callbacks = new ArrayList<>(leScanListeners);
                                for (BaseLeScanCallback callback : callbacks) {
                                    // Listeners whose isScanAllowed is false never receive devices
                                    // with a null or empty name.
                                    if (TextUtils.isEmpty(device.getName()) && !callback.isScanAllowed()) {
                                        if (DebugLog.loggingEnabled) {
                                            DebugLog.debugPrint("workHandler", "WHAT_BLE_ScanResult skip empty name device " + device.getAddress());
                                        }
                                        continue;
                                    }
                                    // Listeners whose shouldRetry is true get only the first
                                    // sighting of a device (or a name change); the rest get every
                                    // result that passed the throttle.
                                    if (hasExistedInList && callback.shouldRetry()) {
                                        if (DebugLog.loggingEnabled) {
                                            DebugLog.debugPrint("QADKBluetoothManager", "WHAT_BLE_ScanResult device has existed, ignoreScanned true to skip device name=" + device.getName() + ", mac=" + device.getAddress());
                                        }
                                    } else {
                                        callback.onLeScan(device, result.getRssi(), result.getScanRecord());
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }


    /**
     * isAvailable is checked first, so a call before init returns false instead of touching a null
     * context.
     */
    public boolean isBleSupported() {
        if (!isAvailable()) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * add scan listener
     */
    public void addLeScanListener(BaseLeScanCallback scanCallback) {
        // The singleton is this same object. Listeners are dropped when there is no adapter or no
        // BLE, and one already present by equals is not added twice.
        final BleManager bleManager = BleManager.getInstance();
        if (!bleManager.isAvailable() || !bleManager.isBleSupported()) {
            return;
        }
        synchronized (leScanListeners) {
            if (!leScanListeners.contains(scanCallback)) {
                leScanListeners.add(scanCallback);
            }
        }
    }

    /**
     * clear scan listeners
     */
    public void clearLeScanListeners() {
        // The size is read outside the lock and is only for logging.
        DebugLog.debugPrint("QADKBluetoothManager", "clearAllLeScanCallback size=" + leScanListeners.size());
        synchronized (leScanListeners) {
            leScanListeners.clear();
        }

    }


    /**
     * ScanResults cache
     */
    public void clearCaches() {
        // After this every device is reported as new and the throttle restarts; startLeScan calls
        // it before each scan.
        synchronized (devices) {
            devices.clear();
        }

        synchronized (lastScanTimes) {
            lastScanTimes.clear();
        }
    }

    public BluetoothDevice getRemoteDevice(String mac) {
        // Needs init to have set the adapter.
        return adapter.getRemoteDevice(mac);
    }


    /**
     * all connected devices
     */
    public List<BluetoothDevice> getConnectedDevices() {
        // Returns null only when there is no adapter; a SecurityException or a null platform
        // result gives an empty list instead, so callers must handle both.
        if (!isAvailable()) {
            return null;
        }
        List<BluetoothDevice> connectedDevices = null;
        try {
            connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
        } catch (SecurityException e) {
            e.printStackTrace();
            DebugLog.logError("QADKBluetoothManager", "getConnectedBluetoothDeviceList() " + e.getMessage());
        }

        return (connectedDevices == null) ? Collections.emptyList() : connectedDevices;
    }

    /**
     * check adapter is available
     */
    public boolean isAvailable() {
        return adapter != null;
    }


    public boolean isConnected2(BluetoothDevice device) {
        return isConnectedAddress(device.getAddress());
    }

    public boolean isConnectedAddress(String deviceAddress) {
        boolean isConnected = false;
        List<BluetoothDevice> connectedBluetoothDeviceList = getConnectedDevices();
        if (connectedBluetoothDeviceList != null) {
            for (BluetoothDevice deviceIt : connectedBluetoothDeviceList) {
                // Exact, case-sensitive comparison, unlike addressEquals, so the caller must pass
                // the address in the form getAddress returns.
                if (deviceIt.getAddress().equals(deviceAddress)) {
                    isConnected = true;
                    break;
                }
            }
        }
        DebugLog.debugPrint("QADKBluetoothManager", "isConnected() device " + deviceAddress + " isConnected " + isConnected);

        return isConnected;
    }


    /**
     * check adapter is enabled
     */
    public boolean isBluetoothEnabled() {
        if (isAvailable()) {
            return adapter.isEnabled();
        }

        return false;
    }

    public boolean isScanning() {
        // Read without scanLock.
        return scanning;
    }

    /**
     * remove scan listener
     */
    public void removeLeScanListener(BaseLeScanCallback scanCallback) {
        final BleManager bleManager = BleManager.getInstance();
        if (!bleManager.isAvailable() || !bleManager.isBleSupported()) {
            return;
        }
        synchronized (leScanListeners) {
            leScanListeners.remove(scanCallback);
        }
    }


    /**
     * Must run before the other methods; calling it again replaces the context and adapter and
     * rebuilds the scan callback.
     */
    public void init(Context ctx) {
        context = ctx;
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        initScanner();
    }


    /**
     * Returns true when a scan starts or one is already flagged as running, false when BLE is
     * unsupported or no scanner is available. The flag is set before any other work so a second
     * concurrent call returns early.
     */
    public boolean startLeScan() {
        if (isBleSupported()) {
            synchronized (scanLock) {
                if (scanning) {
                    DebugLog.logError("QADKBluetoothManager", "startLeScan 已经在scan了，忽略");
                    return true;
                }
                scanning = true;
            }
            clearCaches();

            int os = Build.VERSION.SDK_INT;
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // The platform returns no scanner when Bluetooth is off; the flag is reset so a later
            // start can succeed.
            if (scanner == null) {
                synchronized (scanLock) {
                    scanning = false;
                }
                return false;
            }
            // Low latency favours fast discovery; the match options are set only from API 23,
            // where these builder methods exist.
            ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (os >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            if (os >= Build.VERSION_CODES.M) {
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            }
            if (os >= Build.VERSION_CODES.M) {
                builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
            }

            DebugLog.debugPrint("QADKBluetoothManager", "startLeScan isOffloadedScanBatchingSupported " + adapter.isOffloadedScanBatchingSupported());
            if (adapter.isOffloadedScanBatchingSupported()) {
                // A delay of 0 asks for each result at once rather than in batches.
                builder.setReportDelay(0);
            }
            if (os >= Build.VERSION_CODES.O) {
                // Non-legacy mode on API 26+ also reports extended advertisements.
                builder.setLegacy(false);
            }
            // An empty filter matches every advertisement.
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            scanner.startScan(Collections.singletonList(filterBuilder.build())
                    , builder.build()
                    , scanCallback
            );
            return true;
        }
        return false;
    }


    public void stopLeScan2() {

        try {
            if (isBleSupported()) {
                synchronized (lastScanTimes) {
                    lastScanTimes.clear();
                }

                // Drops results still queued for the worker, so listeners get no backlog after the
                // stop.
                workHandler.removeMessages(WHAT_BLE_ScanResult);
                DebugLog.debugPrint("QADKBluetoothManager", "stopLeScan() removeMessages WHAT_BLE_ScanResult");
                // A null scanner (for example with Bluetooth off) throws here, which lands in the
                // catch below.
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
                DebugLog.debugPrint("QADKBluetoothManager", "stopLeScan() getBluetoothLeScanner().stopScan");
                // Any exception thrown above skips this; the catch below then clears the flag.
                synchronized (scanLock) {
                    scanning = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            synchronized (scanLock) {
                scanning = false;
            }
        }
    }

    /**
     * Each accessor throws AbstractMethodError instead of returning data.
     */
    private static class PreLollipopScanResult extends AbstractScanResult {
        protected BluetoothDevice getDevice() {
            throw new AbstractMethodError();
        }

        protected int getRssi() {
            throw new AbstractMethodError();
        }

        protected byte[] getScanRecord() {
            throw new AbstractMethodError();
        }
    }

    /**
     * Common view of a scan result, so the worker reads device, RSSI and raw advertisement bytes
     * without knowing the source type.
     */
    private static abstract class AbstractScanResult {
        abstract BluetoothDevice getDevice();

        abstract int getRssi();

        abstract byte[] getScanRecord();
    }

    private static class LollipopScanResult extends AbstractScanResult {
        /**
         * The platform callback type, 0 for results that arrived in a batch.
         */
        int callbackType;
        ScanResult scanResult;

        public BluetoothDevice getDevice() {
            return scanResult.getDevice();
        }

        public int getRssi() {
            return scanResult.getRssi();
        }

        byte[] getScanRecord() {
            // An empty record is returned if the result carries none.
            if (scanResult.getScanRecord() == null) {
                return new byte[0];
            }
            // Raw advertisement bytes as the platform parsed them into the scan record.
            return scanResult.getScanRecord().getBytes();
        }
    }
}
