/*
 * Runs as a foreground Android service that owns BLE GATT connections keyed by device address and
 * sends commands to them one packet at a time. A command goes through sendDataObject to a worker
 * HandlerThread. There enqueueSplitData cuts its payload into MTU-sized packets and appends them
 * to a queue. A single consumer thread takes each packet, writes or reads the characteristic, and
 * blocks until the matching GATT callback, the overtime message or a 20-second limit wakes it. The
 * GATT callbacks, the overtime handler and the consumer share currentDataObject, the two wait
 * locks with their flags, and the failed running numbers that skip the rest of a failed sequence.
 * Results, connection changes and failures go out through GattEvent.postEvent, while EventBus
 * brings in close requests and sticky scan requests.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melritor.app.kit.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;


import event.ClosingDevicesEvent;
import app.service.ForegroundService;
import app.util.ByteUtils;
import app.util.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the queue and consumer thread, it holds overridable hooks (addFilterActions,
 * onBluetoothReceive, the intercept and create methods). A subclass can replace default callback
 * handling through these without touching the connection or queue logic.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ControlCommandSender extends ForegroundService {

    private static final String TAG = "QADKBluetoothLeService_v2";

    /**
     * Codes passed as the first argument of GattEvent.postEvent, so subscribers tell results apart
     * by them. FLAG_CUSTOM_ERROR is passed as the status when the failure comes from this service
     * itself: an overtime, a send call that returned false, or a queue add that failed. It is not
     * used for a status reported by a GATT callback.
     */
    private static final int EVENT_CONNECTED = 1;
    private static final int EVENT_DISCONNECTED = 2;
    private static final int EVENT_SERVICES_DISCOVERED = 3;
    private static final int GATT_FULL_DATA_RECEIVED = 4;
    private static final int GATT_WRITE = 5;
    private static final int GATT_READ = 6;
    private static final int GATT_READ_FAILED = 7;
    private static final int GATT_WRITE_FAILED = 8;
    private static final int EVENT_DESCRIPTOR_WRITE = 9;
    private static final int EVENT_SEQUENCE_SEND_FAILD = 10;
    private static final int FLAG_CUSTOM_ERROR = 257;

    private static boolean running = false;
    /**
     * Used only in sendCharacteristic2 to turn the outgoing bytes into a log string. Changing it
     * alters what is logged, not the bytes written to the characteristic.
     */
    public static String charsetName = "GB18030";
    /**
     * Address to GATT connection, guarded by synchronizing on the map itself. connectDevice stores
     * an entry as soon as connectGatt returns, and again on STATE_CONNECTED or a reconnect.
     * Disconnect and error paths remove it. Reads, writes, notification setup and notification
     * handling all look the connection up here, so a missing entry makes them return false or
     * ignore the data.
     */
    private final HashMap<String, BluetoothGatt> gattMap = new HashMap<>();

    /**
     * The standard client characteristic configuration descriptor UUID. setNotifications writes it
     * to turn notifications on or off, and onCharacteristicChanged reads its local value for
     * logging.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Returns null when the characteristic is null or shares no property bit with capability. For
     * example, capability PROPERTY_NOTIFY (0x10) against properties 0x08 gives 0, so null is
     * returned. Otherwise it returns the characteristic's client configuration descriptor, which
     * may itself be null.
     */
    @Nullable
    public static BluetoothGattDescriptor getClientConfigDescriptor(@Nullable BluetoothGattCharacteristic characteristic, final int capability) {
        if (characteristic == null) return null;
        if ((capability & characteristic.getProperties()) == 0) return null;
        return characteristic.getDescriptor(clientConfigUuid);
    }



    /**
     * Posted on mainHandler when startLeScan returns true. All it does is call the listener's
     * onScanStop.
     */
    private static void startScanAll(ScanListenerHolder request) {

        request.listener.onScanStop();
    }

    /**
     * Posted on mainHandler when startLeScan returns false. It calls stopScanWithReason with no
     * reason text.
     */
    private static void startScanFiltered(ScanListenerHolder request) {
        request.listener.stopScanWithReason("");
    }

    /**
     * Posted as a sticky event, so onStickyRequestScanBLEDevice still gets the request if the
     * service registers with EventBus later. That subscriber removes the sticky event once it has
     * handled it, so each request is consumed once.
     */
    public static void postScanRequestEvent(ScanListenerHolder request) {
        DebugLog.debugPrint(TAG, "postStickyRequestScanBLEDeviceEvent");
        EventBus.getDefault().postSticky(request);
    }


    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the looper of
     * the thread running onCreate. Scan timeouts and scan listener callbacks are posted to it.
     */
    public Handler mainHandler;
    /**
     * Stays null when initBluetoothAdapter fails. closeAllGatts, closeGatt, connectDevice and
     * readCharacteristic2 check it and return early in that case.
     */
    private BluetoothAdapter bluetoothAdapter;



    private BroadcastReceiver bluetoothReceiver;
    /**
     * The packet the consumer thread sent most recently. It is written on the consumer thread and
     * read by the GATT callbacks and the overtime handler, which attribute every write, read and
     * response to it.
     */
    private BleDeviceInfo currentDataObject;
    private DataCustomerThread customerThread;
        /**
         * The consumer thread starts before sendHandler exists. This works because it blocks in
         * dataQueue.take until a packet arrives, and packets are only added from sendHandler's
         * thread. EventBus registration comes first, so close and sticky scan events can reach the
         * service once it is created.
         */
        @Override
    public void onCreate() {
        super.onCreate();
        // Restarts the sequence counter that sendDataObject stamps into lastUpdateTime.
        runningNumber = 1;
        DebugLog.debugPrint(TAG, "onCreate()");
        EventBus.getDefault().register(this);
        mainHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
            }
        };
            // The result is not checked here. If no adapter is available, bluetoothAdapter stays
            // null and the paths that test it refuse to connect, read or close.
            initBluetoothAdapter();
            customerThread = new DataCustomerThread();

            customerThread.start();

            // One looper thread serializes both the splitting of new commands and the overtime
            // handling. Because of this, a timeout message and an enqueue never run at the same
            // time.
            HandlerThread handlerThread = new HandlerThread("SendDataWorkService", Process.THREAD_PRIORITY_FOREGROUND);
            handlerThread.start();

            sendHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Posted by sendDataObject with the command as msg.obj. Splitting and
                        // enqueueing happen here, off the caller's thread.
                        case WHAT_SEND_DATA: {
                            BleDeviceInfo btDataObject = (BleDeviceInfo) msg.obj;
                            enqueueSplitData(btDataObject);
                        }
                        break;
                        // Fires when a sequence got no response in time, and first clears any
                        // other pending overtime. A packet whose connected flag is false is
                        // treated as a read and the rest as writes. The failed running number is
                        // recorded so the consumer drops the sequence's remaining packets, and
                        // then a failure event with FLAG_CUSTOM_ERROR is posted.
                        case WHAT_SEND_DATA_WAIT_DATA_OVERTIME: {
                            sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);
                            BleDeviceInfo btSequenceObject = currentDataObject;
                            synchronized (sequenceDataLock) {
                                if (btSequenceObject != null) {
                                    if (!btSequenceObject.connected) {
                                        readFailedRunningNumber = currentDataObject.lastUpdateTime;
                                        GattEvent.postEvent(GATT_READ_FAILED, btSequenceObject, FLAG_CUSTOM_ERROR);
                                    } else {
                                        writeFailedRunningNumber = currentDataObject.lastUpdateTime;
                                        GattEvent.postEvent(GATT_WRITE_FAILED, btSequenceObject, FLAG_CUSTOM_ERROR);
                                    }
                                    DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_WAIT_DATA_OVERTIME post OVERTIME event");
                                }
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_WAIT_DATA_OVERTIME bTSequenceDataLock.notify()");
                                // Both locks are notified because the consumer may be waiting on
                                // either one, depending on the current packet's retryEnabled flag.
                                sequenceDataLock.notify();
                            }
                            synchronized (waitResponseDataLock) {
                                waitResponseDataLock.notify();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
            running = true;
            registerBluetoothReceiver();
        }


    /**
     * Empty hook that a subclass overrides to handle the broadcasts whose actions addFilterActions
     * registers.
     */
    protected void onBluetoothReceive(Context context, Intent intent) {

    }

    /**
     * Registration goes through the overridable addFilterActions and onBluetoothReceive. A
     * subclass can change which broadcasts arrive and what happens with them without touching this
     * method.
     */
    private void registerBluetoothReceiver() {
        DebugLog.debugPrint(TAG, "registerBluetoothBroadcastReceiver()");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBluetoothReceive(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        addFilterActions(filter);
        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * The null check covers the case where registerBluetoothReceiver never ran.
     */
    private void unregisterBluetoothReceiver() {
        DebugLog.debugPrint(TAG, "unregisterBluetoothBroadcastReceiver()");
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    /**
     * Adds Bluetooth device, adapter and input-profile connection actions. An override can add
     * more actions through super or replace the whole set.
     */
    protected void addFilterActions(IntentFilter filter) {
        filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
    }

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivered on an EventBus background thread, which matters because closeGatt blocks for 300
     * ms after disconnecting.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCloseBluetoothDeviceEvent(DeviceHolder event) {
        DebugLog.debugPrint(TAG, "onCloseBluetoothDeviceEvent " + event.device.getAddress());
        closeGatt(event.device.getAddress());
    }

    /**
     * Devices are closed one after another, and each one that has a GATT connection costs a 300 ms
     * sleep. For example, three connected devices keep this background thread busy for about 900
     * ms. A null device list does nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCloseAllBluetoothEvent(ClosingDevicesEvent event) {
        if (event.devices != null) {
            DebugLog.debugPrint(TAG, "onCloseAllBluetoothEvent() device size " + event.devices.size());
            for (BluetoothDevice device : event.devices) {
                closeGatt(device.getAddress());
            }
        }
    }

    /**
     * Connections are disconnected before the consumer stops. stopRequested alone would only be
     * seen between packets, so interrupt() is needed to break take(), a wait or a sleep. Quitting
     * sendHandler's looper drops any pending send or overtime messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
        DebugLog.debugPrint(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        running = false;
            DebugLog.debugPrint(TAG, "onDestroy closeAllBluetoothGatt()");
            closeAllGatts();
            customerThread.stopRequested = true;
            customerThread.interrupt();
            sendHandler.getLooper().quit();
    }


        /**
         * Message codes handled by sendHandler: a new command to split, and the overtime for the
         * sequence in flight.
         */
        public static final int WHAT_SEND_DATA = 1;
        public static final int WHAT_SEND_DATA_WAIT_DATA_OVERTIME = 2;
        // running numbers of the sequence whose write / read failed; its remaining packets are skipped
        public long writeFailedRunningNumber = -1;
        /**
         * -1 means no sequence is being skipped. The consumer puts the field back to -1 as soon as
         * it takes a packet of the same direction with a different running number, so only packets
         * that directly follow the failure are skipped.
         */
        public long readFailedRunningNumber = -1;
        private Handler sendHandler;
        /**
         * Millisecond timestamps used only to compute the elapsed times printed in the debug logs
         * of the write, read and change callbacks.
         */
        public long lastWriteTime = -1;
        public long lastOvertimeStartTime = -1;
        public long lastNotifyTime = -1;
        public long lastSequenceTime = -1;
        public long lastReadTime = -1;


    /**
     * FIFO of single packets. One consumer takes them one at a time, so packets go out strictly in
     * enqueue order, and a scanning command can clear whatever is still waiting.
     */
    private LinkedBlockingQueue<BleDeviceInfo> dataQueue = new LinkedBlockingQueue<>();

    /**
     * The consumer waits here for onCharacteristicWrite on packets that are not the last one.
     * writeCompleted is reset before each send and checked before waiting, so a callback that
     * arrives before the consumer reaches wait() is not missed.
     */
    private Object sequenceDataLock = new Object();
    private boolean writeCompleted = false;
    private boolean responseReceived = false;
    /**
     * Same pattern as sequenceDataLock, for the packet marked retryEnabled. Here responseReceived
     * is set by a change or read callback, or the overtime handler or a new scanning command gives
     * a notify.
     */
    private Object waitResponseDataLock = new Object();

    /**
     * Payload bytes per packet for each address, already reduced by 3 in onMtuChanged. With no
     * entry, enqueueSplitData uses 20.
     */
    private HashMap<String, Integer> mtuMap = new HashMap<>(100);

    /**
     * Sequence id. Every packet split from one command carries the same value in lastUpdateTime,
     * which is what the skip logic compares.
     */
    private long runningNumber = 1;

   /**
    * Sends exactly one packet at a time. It takes a packet, skips it if its sequence already
    * failed, sends it, arms the overtime when the packet asks for it, and then waits up to 20 s
    * for the callback that ends the packet.
    */
   private class DataCustomerThread extends Thread {

        /**
         * Set by onDestroy and checked only between packets.
         */
        private boolean stopRequested = false;

        @Override
        public void run() {
            super.run();
            DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread run ");
            while (!stopRequested) {
                try {
                    BleDeviceInfo scTSequenceData = dataQueue.take();
                    // Adds one to the size so the logged count includes the packet just taken.
                    DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread btDataObjectQueue.take() size=" + (dataQueue.size() + 1));

                    // connected chooses the direction. True packets are written and false packets
                    // are read, and each direction has its own failed running number.
                    if (scTSequenceData.connected) {
                        if (scTSequenceData.lastUpdateTime == writeFailedRunningNumber) {
                            DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread skip bTSequenceData with writeFailedRunningNumber " + writeFailedRunningNumber);
                            continue;
                        }
                        writeFailedRunningNumber = -1;
                    } else {
                        if (scTSequenceData.lastUpdateTime == readFailedRunningNumber) {
                            DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread skip bTSequenceData with readFailedRunningNumber " + readFailedRunningNumber);
                            continue;
                        }
                        readFailedRunningNumber = -1;
                    }



                    // retryCount acts as a delay before this packet is sent.
                    if (scTSequenceData.retryCount > 0) {
                        DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread sleep " + scTSequenceData.retryCount + " ms");
                        // An interrupt during this delay ends in the catch below, and the packet
                        // is dropped without being sent.
                        Thread.sleep(scTSequenceData.retryCount);
                    }

                    DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread send sequenceData");
                    // currentDataObject and both flags are set before the GATT call. A callback
                    // that fires at once then finds the right packet and its flag set to true is
                    // not overwritten afterwards.
                    currentDataObject = scTSequenceData;
                    writeCompleted = false;
                    responseReceived = false;
                    // The same three fields serve as address, service UUID and characteristic UUID
                    // for both directions. Only writes pass scanRecord as the bytes to send.
                    boolean op = currentDataObject.connected

                            ? writeCharacteristic(currentDataObject.getAddress(),
                            currentDataObject.deviceName,
                            currentDataObject.deviceTag,
                            currentDataObject.scanRecord) : readCharacteristic2(currentDataObject.getAddress(),
                            currentDataObject.deviceName,
                            currentDataObject.deviceTag);

                    // When the stack refuses the operation, the sequence is marked failed so its
                    // later packets are skipped. A failure event is posted, and the consumer moves
                    // on without waiting, since no callback will come.
                    if (!op) {
                        DebugLog.logError(TAG, "BTDataObjectCustomerThread op false, continue");

                        if (currentDataObject.connected) {
                            writeFailedRunningNumber = currentDataObject.lastUpdateTime;
                        } else {
                            readFailedRunningNumber = currentDataObject.lastUpdateTime;
                        }
                        GattEvent.postEvent(EVENT_SEQUENCE_SEND_FAILD, currentDataObject, FLAG_CUSTOM_ERROR);
                        continue;
                    }


                    lastWriteTime = new Date().getTime();
                    // Only a packet flagged notifyEnabled arms the overtime. enqueueSplitData
                    // gives that flag to at most one packet per sequence, the first, so one timer
                    // covers the whole sequence until a response or the timeout cancels it.
                    if (scTSequenceData.notifyEnabled) {

                        lastOvertimeStartTime = new Date().getTime();
                        // timeoutMillis (the command's expiry) is the overtime delay in milliseconds. A value
                        // above 0 is that delay, -1 disables the timer, and -2 uses a fixed 3 s.
                        // Other values arm no timer.
                        if (currentDataObject.timeoutMillis > 0) {
                            Message message = Message.obtain();
                            message.obj = currentDataObject;
                            message.what = WHAT_SEND_DATA_WAIT_DATA_OVERTIME;
                            sendHandler.sendMessageDelayed(message, currentDataObject.timeoutMillis);

                        }
                        else if (currentDataObject.timeoutMillis == -1) {
                            DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread overtime 不进行超时处理");

                        }

                        else if (currentDataObject.timeoutMillis == -2) {
                            Message message = Message.obtain();
                            message.obj = currentDataObject;
                            message.what = WHAT_SEND_DATA_WAIT_DATA_OVERTIME;
                            sendHandler.sendMessageDelayed(message, 3 * 1000);
                        }


                    }


                    // The packet flagged retryEnabled is the last one of its sequence. It waits
                    // for a response, from a change or read callback, instead of for its own write
                    // callback. In both branches the wait ends after at most 20 s, and the
                    // consumer goes on to the next packet whatever the outcome.
                    if (scTSequenceData.retryEnabled) {
                        synchronized (waitResponseDataLock) {

                            // Skips the wait when the response arrived between the send and this
                            // point.
                            if (!responseReceived) {
                                DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread waitResponseDataLock.wait(20s)");
                                waitResponseDataLock.wait(20 * 1000);
                            }
                        }
                    } else {

                        synchronized (sequenceDataLock) {
                            // Skips the wait when onCharacteristicWrite already ran.
                            if (!writeCompleted) {
                                DebugLog.debugPrint(TAG, "BTDataObjectCustomerThread bTSequenceDataLock.wait(20s)");
                                sequenceDataLock.wait(20 * 1000);
                            }
                        }
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Returns false and leaves bluetoothAdapter unset when BleManager reports Bluetooth as
     * unavailable.
     */
    public boolean initBluetoothAdapter() {
        if (!BleManager.getInstance().isAvailable()) {
            DebugLog.logError(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        bluetoothAdapter = BleManager.getInstance().adapter;

        return true;
    }
    /**
     * Only disconnects. Closing, removal from the maps and the disconnected event happen in
     * connectDevice's callback when STATE_DISCONNECTED arrives.
     */
    public void disconnectGatt(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();

        }
    }


    /**
     * Turns a notification into a BleDeviceInfo with the service UUID, characteristic UUID and raw
     * value as serviceData. onCharacteristicChanged treats the result as the awaited response only
     * when its retryEnabled is true, so a subclass controls that through the object it returns
     * here.
     */
    protected BleDeviceInfo createChangedDataObject(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {

        byte[] fullData = characteristic.getValue();
        BleDeviceInfo btSequenceDataObject = new BleDeviceInfo(bluetoothGatt.getDevice(), characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        btSequenceDataObject.serviceData = fullData;
        DebugLog.debugPrint(TAG, "BTSequenceDataObject internalCharacteristicChanged characteristicUuid=" + btSequenceDataObject.deviceTag + ", data=" + ByteUtils.bytesToHex(fullData, ""));
        return btSequenceDataObject;
    }
    /**
     * Returning true stops onCharacteristicChanged from doing anything further. It is asked only
     * after the device is confirmed to be in gattMap.
     */
    public boolean interceptCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        return false;
    }
    /**
     * Same as createReadDataObject's sibling for changes: the read path in onCharacteristicRead
     * uses this object's retryEnabled to decide whether the read answers the command in flight.
     */
    protected BleDeviceInfo createReadDataObject(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {

        byte[] fullData = characteristic.getValue();
        BleDeviceInfo btSequenceDataObject = new BleDeviceInfo(bluetoothGatt.getDevice(), characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        btSequenceDataObject.serviceData = fullData;
        DebugLog.debugPrint(TAG, "BTSequenceDataObject internalCharacteristicChanged characteristicUuid=" + btSequenceDataObject.deviceTag + ", data=" + ByteUtils.bytesToHex(fullData, ""));
        return btSequenceDataObject;
    }
   /**
    * Asked before anything else in onCharacteristicRead. Returning true also skips the notify on
    * waitResponseDataLock, so the consumer stays waiting until a timeout.
    */
   public boolean interceptCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        return false;
    }

    /**
     * Asked only after sequenceDataLock has been notified. Returning true suppresses the write
     * events but never holds up the consumer.
     */
    public boolean interceptCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        return false;
    }


    /**
     * The event carries only the device, with null service and characteristic values.
     */
    public void postConnectionEvent(BluetoothGatt bluetoothGatt, boolean connected) {
        BleDeviceInfo btDeviceObject = new BleDeviceInfo(bluetoothGatt.getDevice(), null, null);

        if (connected) {
            GattEvent.postEvent(EVENT_CONNECTED, btDeviceObject);

        } else {
            GattEvent.postEvent(EVENT_DISCONNECTED, btDeviceObject);

        }
    }
    /**
     * Reports the outcome of a setNotifications descriptor write as EVENT_DESCRIPTOR_WRITE,
     * passing the GATT status through unchanged.
     */
    public void handleDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        // Called when write finished
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        BleDeviceInfo btSequenceDataObject = new BleDeviceInfo(bluetoothGatt.getDevice(), characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        DebugLog.debugPrint(TAG, "internalDescriptorWrite characteristic " + characteristic.getUuid() + ", descriptor " + descriptor.getUuid() + ", status " + (status == BluetoothGatt.GATT_SUCCESS));

        GattEvent.postEvent(EVENT_DESCRIPTOR_WRITE, btSequenceDataObject, status);
    }
    public boolean interceptDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        return false;
    }

    /**
     * On success the event carries the device and its discovered services. On failure it carries a
     * null object, so subscribers must handle null.
     */
    public void handleServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DebugLog.debugPrint(TAG, "internalServicesDiscovered success from GATT server.");
            GattEvent.postEvent(EVENT_SERVICES_DISCOVERED, new BleDeviceInfo(bluetoothGatt.getDevice(), null, null), status, bluetoothGatt.getServices());
        } else {
            DebugLog.logMessage(TAG, "internalServicesDiscovered fail received: " + status);
            GattEvent.postEvent(EVENT_SERVICES_DISCOVERED, null, status);
        }
    }


        /**
         * Passes false for autoConnect on every API level. From API 26 it asks for LE transport
         * with 1M or 2M PHY, from API 23 for LE transport, and below that it uses the plain
         * three-argument call.
         */
        private BluetoothGatt connectGatt(BluetoothDevice device, BluetoothGattCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DebugLog.debugPrint(TAG, "connectGatt gatt = device.connectGatt(autoConnect = false, TRANSPORT_LE, preferredPhy = LE_1M | LE_2M)");
                return device.connectGatt(this, false, callback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DebugLog.debugPrint(TAG, "connectGatt gatt = device.connectGatt(autoConnect = false, TRANSPORT_LE)");
                return device.connectGatt(this, false, callback, BluetoothDevice.TRANSPORT_LE);
            } else {
                DebugLog.debugPrint(TAG, "connectGatt gatt = device.connectGatt(autoConnect = false)");
                return device.connectGatt(this, false, callback);
            }
        }







    /**
     * Builds one sequence in this order: an optional manufacturerData packet, the serviceData
     * split into chunks of at most mtu bytes, and an optional advertisedData packet. Every packet
     * is a clone carrying the same running number. The first packet gets notifyEnabled to arm the
     * overtime, and the last packet gets retryEnabled to wait for a response.
     */
    protected void enqueueSplitData(BleDeviceInfo btDataObject) {
        int mtu = 20;
        Integer tempMTU;
        synchronized (mtuMap) {
            tempMTU = mtuMap.get(btDataObject.device.getAddress());
        }
        if (null != tempMTU) {
            DebugLog.debugPrint(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask onMtuChanged reset mtu=" + tempMTU);
            mtu = tempMTU;
        }
        // Example with mtu 20 and 45 bytes of serviceData: fPkgCount 2, restByteCount 5, pkgCount
        // 3, giving chunks of 20, 20 and 5. With mtu 244 the same 45 bytes give pkgCount 1 and
        // take the single-packet branch.
        int fPkgCount = (int) (btDataObject.serviceData.length / mtu);
        int restByteCount = btDataObject.serviceData.length % mtu;
        int pkgCount = restByteCount > 0 ? fPkgCount + 1 : fPkgCount;
        boolean mFullDataVaild = false;
        if (btDataObject.manufacturerData != null && btDataObject.manufacturerData.length > 0) {
            mFullDataVaild = true;
        }
        //最后一个包总是需要等待数据的
        boolean mAdveriseDataVaild = false;
        if (btDataObject.advertisedData != null && btDataObject.advertisedData.length > 0) {
            mAdveriseDataVaild = true;
        }
        List<BleDeviceInfo> dataObjectList = new ArrayList<BleDeviceInfo>(pkgCount);

        // When manufacturerData is present it goes first, and it is the packet that arms the
        // overtime. The data packets then leave notifyEnabled false.
        if (mFullDataVaild) {
            BleDeviceInfo copyObject = btDataObject.clone();
            copyObject.notifyEnabled = true;
            copyObject.retryEnabled = false;
            copyObject.scanRecord = btDataObject.manufacturerData;
            dataObjectList.add(copyObject);
        }
        DebugLog.debugPrint(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask fPkgCount=" + fPkgCount + ", restByteCount=" + restByteCount + ", 分包 pkgCount=" + pkgCount);
        int index = 0;
        // The first chunk arms the overtime only without a manufacturerData packet. The last chunk
        // waits for the response only without an advertisedData packet.
        if (pkgCount > 1) {

            int cursor = 0;
            for (int i = 0; i < pkgCount; i++) {
                BleDeviceInfo copyObject = btDataObject.clone();
                copyObject.notifyEnabled = false;
                copyObject.retryEnabled = false;
                if (i == 0) {
                    if (!mFullDataVaild) {
                        copyObject.notifyEnabled = true;
                    }
                } else if (i == pkgCount - 1) {
                    if (!mAdveriseDataVaild) {
                        copyObject.retryEnabled = true;
                    }
                }
                if (i < pkgCount - 1) {
                    byte[] buffer = new byte[mtu];
                    System.arraycopy(btDataObject.serviceData, cursor, buffer, 0, mtu);
                    cursor = cursor + mtu;
                    copyObject.scanRecord = buffer;

                } else {
                    // When the length divides evenly, for example 40 bytes at mtu 20, the
                    // remainder is 0 and the last chunk is a full 20 bytes.
                    int lastPkgLength = restByteCount > 0 ? restByteCount : mtu;
                    byte[] buffer = new byte[lastPkgLength];
                    System.arraycopy(btDataObject.serviceData, cursor, buffer, 0, lastPkgLength);
                    copyObject.scanRecord = buffer;

                }
                dataObjectList.add(copyObject);
            }
        } else {

            // Covers pkgCount 0 or 1, so empty serviceData still goes out as one packet.
            // notifyEnabled stays false here, so unless a manufacturerData packet comes before it,
            // no overtime is armed for the sequence.
            BleDeviceInfo copyObject = btDataObject.clone();
            copyObject.notifyEnabled = false;
            copyObject.retryEnabled = !mAdveriseDataVaild;
            copyObject.scanRecord = btDataObject.serviceData;
            dataObjectList.add(copyObject);
        }

        // When present, advertisedData is always the last packet and the one that waits for the
        // response.
        if (mAdveriseDataVaild) {
            BleDeviceInfo copyObject = btDataObject.clone();
            copyObject.notifyEnabled = false;
            copyObject.retryEnabled = true;
            copyObject.scanRecord = btDataObject.advertisedData;

            dataObjectList.add(copyObject);
        }
        synchronized (dataQueue) {

            // A scanning command drops every packet still queued from earlier commands before its
            // own are added. The packet already in flight is not recalled.
            if (btDataObject.scanning) {
                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask clearUnFinishCommand btDataObjectQueue.clear()");
                dataQueue.clear();

            }
            for (BleDeviceInfo sc : dataObjectList) {
                // A failed add posts a failure for that packet and stops adding the rest. index
                // then holds how many packets made it into the queue.
                if (!dataQueue.add(sc)) {
                    DebugLog.logError(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask btDataObjectQueue.add data btSequenceDataObject error, pkgIndex=" + index + ", pkg data " + HexUtils.toHexString(sc.scanRecord));
                    GattEvent.postEvent(EVENT_SEQUENCE_SEND_FAILD, sc, FLAG_CUSTOM_ERROR);
                    break;
                }
                index++;
            }

            if (btDataObject.scanning && index > 0) {
                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask clearUnFinishCommand removeMessages WHAT_SEND_DATA_WAIT_DATA_OVERTIME and btDataObjectQueue.notify()");
                sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);
                dataQueue.notify();
            }
        }
        // Wakes a consumer still waiting for an earlier command's response, so the new command
        // starts without waiting out the 20 s. The pending overtime is cleared first so it cannot
        // fail the new sequence.
        if (btDataObject.scanning && index > 0) {
            synchronized (waitResponseDataLock) {
                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA executeWHAT_SEND_DATATask clearUnFinishCommand removeMessages WHAT_SEND_DATA_WAIT_DATA_OVERTIME and waitResponseDataLock.notify()");
                sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);
                waitResponseDataLock.notify();

            }
        }

    }


    
    /**
     * Returns null for an address with no stored connection. Callers treat null as not connected.
     */
    public synchronized BluetoothGatt getBluetoothGatt(String address) {
        synchronized (gattMap) {
            return gattMap.get(address);
        }
    }

    /**
     * Returns false when the adapter, connection, service or characteristic is missing. True only
     * means the read was started, and the value arrives in onCharacteristicRead. A malformed UUID
     * string makes UUID.fromString throw instead of returning false.
     */
    public synchronized boolean readCharacteristic2(String address, String serviceUuid, String characteristicUuid) {
        BluetoothGatt bluetoothGatt = getBluetoothGatt(address);
        DebugLog.debugPrint(TAG, "readCharacteristic() address=" + address + ", service_uuid=" + serviceUuid + ", characteristic_uuid=" + characteristicUuid);
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DebugLog.logMessage(TAG, "readCharacteristic() BluetoothAdapter not initialized or bluetoothGatt == null, return false");
            return false;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(serviceUuid));

        if (bluetoothGattService == null) {
            DebugLog.logMessage(TAG, "readCharacteristic() bluetoothGattService==null, return false");
            return false;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        if (bluetoothGattCharacteristic == null) {
            DebugLog.logMessage(TAG, "readCharacteristic() bluetoothGattCharacteristic==null, return false");
            return false;
        }

        return bluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
    }

    // Clears the GATT cache through the hidden BluetoothGatt.refresh() method
    @SuppressLint("MissingPermission")
    protected void refreshDeviceCache2(final BluetoothGatt bluetoothGatt, boolean force) {
        // Runs only when force is set or the device is not bonded. Any reflection or invocation
        // failure is logged and swallowed.
        if (force || bluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.setAccessible(true);
                    boolean op = (boolean) localMethod.invoke(bluetoothGatt);
                    DebugLog.debugPrint(TAG, "refreshDeviceCache() Refreshing result: " + op);
                }
            } catch (Exception localException) {
                DebugLog.logError(TAG, "refreshDeviceCache() Refreshing failed, An exception occurred while refreshing device " + localException.getMessage());
            }
        }
    }

    /**
     * Refuses to send until the connection exists and service discovery has filled in services.
     * True means the command was handed to sendHandler, not that it was written.
     */
    public boolean sendDataObject(BleDeviceInfo btDataObject) {
        BluetoothGatt bluetoothGatt = getBluetoothGatt(btDataObject.getAddress());
        if (bluetoothGatt == null) {
            DebugLog.logError(TAG, "sendBTDataObject fail, bluetoothGatt == null, address=" + btDataObject.getAddress());
            return false;
        }
        boolean servicesReady = hasServices(bluetoothGatt);
        if (!servicesReady) {
            DebugLog.logError(TAG, "sendBTDataObject fail, checkMainService() return false, address=" + btDataObject.getAddress());
            return false;
        }
        // The counter moves by two per call. From 1 it becomes 2, the command is stamped 2 and the
        // counter is left at 3, so the next command is stamped 4. It wraps to 1 on reaching
        // Long.MAX_VALUE.
        runningNumber = runningNumber + 1;
        if(runningNumber >= Long.MAX_VALUE){
            runningNumber = 1;
        }
        btDataObject.lastUpdateTime = runningNumber++;
        Message message = Message.obtain();
        message.what = WHAT_SEND_DATA;
        message.obj = btDataObject;
        sendHandler.sendMessage(message);
        return true;
    }

    /**
     * Returns false when the connection, service or characteristic is missing. Otherwise the
     * result is whatever sendCharacteristic2 reports.
     */
    public synchronized boolean writeCharacteristic(String address, String service_uuid, String characteristicUuid, byte[] data) {
        BluetoothGatt bluetoothGatt = getBluetoothGatt(address);
        if (bluetoothGatt == null) {
            return false;
        }

        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(service_uuid));

        if (bluetoothGattService == null) {
            DebugLog.logMessage(TAG, "send bluetoothGattService==null, return false");
            return false;
        }

        BluetoothGattCharacteristic characteristic = bluetoothGattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            DebugLog.logMessage(TAG, "send bluetoothGattCharacteristic==null, return false");
            return false;
        }

        return sendCharacteristic2(bluetoothGatt, characteristic, data);
    }
    /**
     * Uses the characteristic's current write type. True means the stack accepted the write, and
     * completion is reported in onCharacteristicWrite, which the consumer waits on.
     */
    public synchronized boolean sendCharacteristic2(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        try {
            DebugLog.debugPrint(TAG, "sendCharacteristic() " + new String(data, charsetName));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bluetoothGatt == null || characteristic == null) {
            DebugLog.logMessage(TAG, "sendCharacteristic() bluetoothGatt==null or characteristic==null, return false");
            return false;
        }
        characteristic.setValue(data);
        boolean op = bluetoothGatt.writeCharacteristic(characteristic);

        DebugLog.debugPrint(TAG, "sendCharacteristic() writeCharacteristic, return " + op);
        return op;
    }

    /**
     * Needs both a local setCharacteristicNotification and a remote write of the client
     * configuration descriptor. A missing characteristic or one without the notify property
     * returns false, because getClientConfigDescriptor yields null for both. The outcome arrives
     * as EVENT_DESCRIPTOR_WRITE.
     */
    public synchronized boolean setNotifications(String address, String serviceUuid, String characteristicUuid, boolean enable) {
        DebugLog.debugPrint(TAG, "setNotifications address=" + address + ", service_uuid=" + serviceUuid + ", characteristic_uuid=" + characteristicUuid + ", enable=" + enable);
        BluetoothGatt bluetoothGatt = getBluetoothGatt(address);
        if (bluetoothGatt == null) {
            return false;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(serviceUuid));
        if (bluetoothGattService == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        BluetoothGattDescriptor descriptor = getClientConfigDescriptor(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (descriptor == null) {
            return false;
        }
        if (enable) {
            DebugLog.debugPrint(TAG, "setNotifications gatt.setCharacteristicNotification(" + characteristicUuid + ", true)");
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // the descriptor is written with the default write type, then the characteristic's own type is restored
            int writeType = characteristic.getWriteType();
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean op = bluetoothGatt.writeDescriptor(descriptor);
            characteristic.setWriteType(writeType);
            DebugLog.debugPrint(TAG, "setNotifications Enabling notifications for " + characteristic.getUuid());
            DebugLog.debugPrint(TAG, "setNotifications gatt.writeDescriptor(" + clientConfigUuid + ", value=0x01-00) " + op);
            return op;
        }
        DebugLog.debugPrint(TAG, "setNotifications gatt.setCharacteristicNotification(" + characteristicUuid + ", false)");
        bluetoothGatt.setCharacteristicNotification(characteristic, false);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Same write-type save and restore as the enable branch.
        int writeType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean op = bluetoothGatt.writeDescriptor(descriptor);
        characteristic.setWriteType(writeType);
        DebugLog.debugPrint(TAG, "setNotifications Disabling notifications and indications for " + characteristic.getUuid());
        DebugLog.debugPrint(TAG, "setNotifications gatt.writeDescriptor(" + clientConfigUuid + ", value=0x00-00) " + op);
        return op;
    }


    /**
     * Before discovery completes the list is empty, which is why sendDataObject refuses to send.
     */
    protected boolean hasServices(BluetoothGatt bluetoothGatt) {
        List<BluetoothGattService> services = bluetoothGatt.getServices();
        return services != null && services.size() > 0;
    }

    /**
     * Disconnects every stored connection and forces a cache refresh while holding the map lock.
     * Entries leave the map later, in the disconnect callback.
     */
    public void closeAllGatts() {
        DebugLog.debugPrint(TAG, "closeAllBluetoothGatt()");
        if (bluetoothAdapter != null) {
            synchronized (gattMap) {
                for (BluetoothGatt bluetoothGatt : gattMap.values()) {
                    bluetoothGatt.disconnect();
                    refreshDeviceCache2(bluetoothGatt,true);
                }
            }

        } else {
            DebugLog.logMessage(TAG, "disconnectLe BluetoothAdapter not initialized");
        }
    }

    /**
     * Blocks the calling thread for 300 ms after requesting the disconnect, and only when a
     * connection exists for the address.
     */
    public void closeGatt(String address) {
        if (bluetoothAdapter != null) {
            BluetoothGatt bluetoothGatt = getBluetoothGatt(address);
            if (bluetoothGatt != null) {
                DebugLog.debugPrint(TAG, "closeBluetoothGatt CLoseBluetoothDeviceEvent " + address);
                disconnectGatt(bluetoothGatt);

                sleepQuietly(300);
            }
        }
    }

    /**
     * An interrupt is swallowed and the sleep simply ends early.
     */
    public void sleepQuietly(final int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a missing adapter, an empty address or an unknown device. True only means
     * a connection attempt was started, and its outcome arrives through the callback below as
     * connection events.
     */
    public boolean connectDevice(String address, final boolean autoConnect) {

        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            DebugLog.logMessage(TAG, "connectLeDevice return false");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            DebugLog.logMessage(TAG, "connectLeDevice Device not found.  Unable to connect.");
            return false;
        }
        // drop an old connection to the same address before connecting again
        boolean dropped = false;
        synchronized (gattMap) {
            BluetoothGatt bluetoothGatt = gattMap.remove(address);
            if (bluetoothGatt != null) {
                boolean connected = BleManager.getInstance().isConnected2(bluetoothGatt.getDevice());
                DebugLog.logMessage(TAG, "connectLeDevice 发现已经存在BluetoothGatt，设备地址是 " + device.getAddress() + " connected " + connected);
                if (connected) {
                    bluetoothGatt.disconnect();
                } else {
                    bluetoothGatt.close();
                }
                dropped = true;
            }
        }
        // The 1 s pause happens only when an old connection for the address was just disconnected
        // or closed.
        if (dropped) {
            sleepQuietly(1000);
        }

        // This callback is reused for reconnects, so connectionState counts retries across
        // attempts for the same device.
        BluetoothGattCallback bluetoothGattCallback = new GattCallbackBase(device) {

            @Override
            public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectionState = 0;
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // The map already holds the connection from connectDevice. The put makes
                        // sure it holds the instance that actually connected, which after a
                        // reconnect is the new one.
                        synchronized (gattMap) {
                            gattMap.put(device.getAddress(), bluetoothGatt);
                        }
                        postConnectionEvent(bluetoothGatt, true);


                        DebugLog.debugPrint(TAG, "internalConnectionStateChange Connected to GATT server.");
                        try {
                            // Blocks the callback thread for 600 ms before the MTU request.
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // When the MTU request is accepted, discovery starts from onMtuChanged.
                        // Only when it is refused does discovery start here, so each connection
                        // asks for discovery on one path.
                        boolean op = bluetoothGatt.requestMtu(247);
                        DebugLog.debugPrint(TAG, "internalConnectionStateChange Attempting to requestMtu 247 result :" + op);
                        if (op) {
                            return;
                        }

                        boolean discovering = bluetoothGatt.discoverServices();
                        DebugLog.debugPrint(TAG, "internalConnectionStateChange Attempting to start service discovery:" + discovering);


                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        DebugLog.debugPrint(TAG, "internalConnectionStateChange Disconnected from GATT server. status=" + status);

                        // Clears the connection and its MTU so a later send or split will not use
                        // stale values.
                        synchronized (gattMap) {
                            gattMap.remove(device.getAddress());

                        }
                        synchronized (mtuMap) {
                            mtuMap.remove(bluetoothGatt.getDevice().getAddress());
                        }
                        bluetoothGatt.close();
                        try {
                            DebugLog.debugPrint(TAG, "internalConnectionStateChange Disconnected gatt.close() wait(200)");
                            Thread.sleep(200);
                        } catch (InterruptedException e) {


                        }
                        refreshDeviceCache2(bluetoothGatt, true);

                        DebugLog.debugPrint(TAG, "internalConnectionStateChange post ACTION_GATT_DISCONNECTED");
                        postConnectionEvent(bluetoothGatt, false);

                    }

                } else {
                    // Every failure status gets the same cleanup. Only the log text differs
                    // between these codes.
                    if (status == 8 || status == 19) {
                        DebugLog.logMessage(TAG, "Target device disconnected with status: " + status);
                    } else if (status == 133) {
                        DebugLog.logMessage(TAG, "Connection state change error: " + status + " newState: " + newState);
                    } else {
                        DebugLog.logMessage(TAG, "Connection state change error: " + status + " newState: " + newState);
                    }
                    synchronized (gattMap) {
                        gattMap.remove(device.getAddress());
                    }
                    synchronized (mtuMap) {
                        mtuMap.remove(bluetoothGatt.getDevice().getAddress());
                    }
                    bluetoothGatt.close();


                    // Up to three reconnects, each after a 1 s pause: connectionState goes 0, 1,
                    // 2, 3, and on the failure after that the disconnected event is posted. A
                    // GATT_SUCCESS status sets the count back to 0.
                    if (connectionState < 3) {
                        sleepQuietly(1000);
                        connectionState++;
                        DebugLog.debugPrint(TAG, "internalConnectionStateChange re-connectGatt reconnectCount=" + connectionState);
                        BluetoothGatt newGatt = connectGatt(device, this);
                        if (newGatt != null) {
                            synchronized (gattMap) {
                                gattMap.put(device.getAddress(), newGatt);
                            }
                            return;
                        }

                    }
                    DebugLog.debugPrint(TAG, "internalConnectionStateChange error post ACTION_GATT_DISCONNECTED");
                    postConnectionEvent(bluetoothGatt, false);
                }
            }

            // Either way discovery starts after 600 ms, so a failed MTU exchange still leads to a
            // usable connection at the default packet size.
            @Override
            public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
                super.onMtuChanged(bluetoothGatt, mtu, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    DebugLog.debugPrint(TAG, "onMtuChanged GATT_SUCCESS mtu=" + mtu + ", device=" + bluetoothGatt.getDevice());
                    //mtu = 247；（-3）=ATT header；
                    if (mtu > 20) {
                        // For example 247 is stored as 244 and 23 as 20. Values of 20 or less are
                        // stored unchanged.
                        mtu -= 3;
                    }

                    synchronized (mtuMap) {
                        mtuMap.put(bluetoothGatt.getDevice().getAddress(), mtu);

                    }
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bluetoothGatt.discoverServices();

                } else {
                    DebugLog.debugPrint(TAG, "onMtuChanged mtu=" + mtu + ", status=" + status + ", device=" + bluetoothGatt.getDevice());
                    synchronized (mtuMap) {
                        // Removing the entry makes enqueueSplitData fall back to 20 bytes per
                        // packet.
                        mtuMap.remove(bluetoothGatt.getDevice().getAddress());
                    }
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bluetoothGatt.discoverServices();


                }
            }

            // The intercept hook runs first, and default handling reports the result as
            // EVENT_DESCRIPTOR_WRITE.
            @Override
            public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(bluetoothGatt, descriptor, status);
                if (interceptDescriptorWrite(bluetoothGatt, descriptor, status)) {
                    return;
                }
                handleDescriptorWrite(bluetoothGatt, descriptor, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {

                super.onServicesDiscovered(bluetoothGatt, status);

                handleServicesDiscovered(bluetoothGatt, status);
            }

            // Attributes every write completion to currentDataObject and wakes the consumer before
            // any hook or event. A non-success status records the sequence as failed so its
            // remaining packets are skipped.
            @Override
            public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {

                super.onCharacteristicWrite(bluetoothGatt, characteristic, status);

                // Called when write finished

                BleDeviceInfo btSequenceDataObject = currentDataObject;

                synchronized (sequenceDataLock) {
                    writeCompleted = true;

                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        writeFailedRunningNumber = btSequenceDataObject.lastUpdateTime;

                    }
                    DebugLog.debugPrint(TAG, "onCharacteristicWrite ACTION_onCharacteristicWrite success, characteristicUuid= " + btSequenceDataObject.deviceTag + ", bTSequenceDataLock.notify()");
                    sequenceDataLock.notify();
                }

                if (interceptCharacteristicWrite(bluetoothGatt, characteristic, status)) {
                    return;
                }
                // A failure posts GATT_WRITE with the GATT status. A successful write of a
                // retryEnabled packet posts GATT_WRITE with success, and other successful writes
                // are only logged.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    DebugLog.logError(TAG, "onCharacteristicWrite fail, characteristicUuid= " + btSequenceDataObject.deviceTag + ", post ACTION_onCharacteristicWrite fail notification");
                    GattEvent.postEvent(GATT_WRITE, btSequenceDataObject, status);
                } else {
                    if (btSequenceDataObject.retryEnabled) {
                        lastNotifyTime = new Date().getTime();
                        lastReadTime = lastSequenceTime = lastNotifyTime;
                        DebugLog.debugPrint(TAG, "onCharacteristicWrite ACTION_onCharacteristicWrite success, characteristicUuid= " + btSequenceDataObject.deviceTag + ", fullData " + btSequenceDataObject.serviceData.length + "bytes  " + "(" + (lastNotifyTime - lastOvertimeStartTime) + "ms)");
                        GattEvent.postEvent(GATT_WRITE, btSequenceDataObject, BluetoothGatt.GATT_SUCCESS);
                    } else {
                        long current = new Date().getTime();
                        DebugLog.debugPrint(TAG, "onCharacteristicWrite success, characteristicUuid= " + btSequenceDataObject.deviceTag + ", data=" + ByteUtils.bytesToHex(characteristic.getValue(), "") + "  " + "(" + (current - lastWriteTime) + "ms)");
                    }
                }
            }

            // Empty values and devices not in gattMap are ignored. After the intercept hook, the
            // value becomes the response for the command in flight only if the created object has
            // retryEnabled. That clears the overtime, posts GATT_FULL_DATA_RECEIVED and wakes the
            // consumer; any other change is only logged.
            @Override
            public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(bluetoothGatt, characteristic);

                final byte[] data = characteristic.getValue();
                if (data == null || data.length == 0) {
                    DebugLog.debugPrint(TAG, "internalCharacteristicChanged data == null");
                    return;
                }
                // the first byte of the client configuration value tells notification (0x01) from indication
                boolean isNotify = true;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
                if (descriptor != null && descriptor.getValue() != null && descriptor.getValue().length == 2) {
                    final byte[] value = descriptor.getValue();
                    isNotify = (value[0] == 0x01);
                }
                String valueString = HexUtils.toHexString(data);

                if (isNotify) {

                    DebugLog.debugPrint(TAG, "internalCharacteristicChanged Notification received from " + characteristic.getUuid() + ", value: " + valueString);
                } else {
                    DebugLog.debugPrint(TAG, "internalCharacteristicChanged Indication received from " + characteristic.getUuid() + ", value: " + valueString);
                }

                BluetoothGatt connectedGatt = null;
                synchronized (gattMap) {
                    connectedGatt = gattMap.get(bluetoothGatt.getDevice().getAddress());
                }

                // A late notification from a connection that has already been removed is dropped
                // here.
                if (connectedGatt == null) {
                    DebugLog.logError(TAG, "internalCharacteristicChanged bluetoothGattList not contain  " + bluetoothGatt.getDevice().getAddress() + ", ignore");
                    return;
                }

                if (interceptCharacteristicChanged(bluetoothGatt, characteristic)) {
                    return;
                }


                BleDeviceInfo currentObject = currentDataObject;
                BleDeviceInfo btSequenceDataObject = createChangedDataObject(bluetoothGatt, characteristic);

                long current = new Date().getTime();

                if (btSequenceDataObject != null && btSequenceDataObject.retryEnabled) {
                    sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);

                    btSequenceDataObject.connectionPriority = R.id.command_bt_onCharacteristicChanged;
                    btSequenceDataObject.pending = true;
                    if (currentObject != null) {
                        btSequenceDataObject.copyStateFrom(currentObject);
                    }

                    if(btSequenceDataObject.serviceData != null){
                        DebugLog.debugPrint(TAG, "internalCharacteristicChanged ACTION_onCharacteristicChanged characteristicUuid " + characteristic.getUuid()+ ", fullData "+btSequenceDataObject.serviceData.length+"bytes   ("+(current - lastNotifyTime)+"ms)");
                    }else{
                        DebugLog.debugPrint(TAG, "internalCharacteristicChanged ACTION_onCharacteristicChanged characteristicUuid " + characteristic.getUuid()+ ", fullData "+btSequenceDataObject.localName.length()/2+"bytes   ("+(current - lastNotifyTime)+"ms)");
                    }
                    GattEvent.postEvent(GATT_FULL_DATA_RECEIVED, btSequenceDataObject);

                    // The flag is set under the lock before notify, so a consumer that has not
                    // started waiting yet skips the wait.
                    synchronized (waitResponseDataLock) {
                        responseReceived = true;
                        DebugLog.debugPrint(TAG, "internalCharacteristicChanged ACTION_onCharacteristicChanged characteristicUuid " + characteristic.getUuid() + ", waitResponseDataLock.notify()");
                        waitResponseDataLock.notify();
                    }

                } else {
                    DebugLog.debugPrint(TAG, "internalCharacteristicChanged ACTION_onCharacteristicChanged characteristicUuid " + characteristic.getUuid() + ", sequenceData=" + ByteUtils.bytesToHex(characteristic.getValue(), "") + "   ("+(current - lastSequenceTime)+"ms)");
                    lastSequenceTime = current;
                }
            }

            // After the intercept hook, a successful read whose created object has retryEnabled is
            // handled like a full response. It clears the overtime, posts GATT_READ and wakes the
            // consumer, while other successful reads are only logged.
            @Override
            public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(bluetoothGatt, characteristic, status);
                if (interceptCharacteristicRead(bluetoothGatt, characteristic, status)) {
                    return;
                }
                BleDeviceInfo currentObject = currentDataObject;
                long current = new Date().getTime();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BleDeviceInfo btSequenceDataObject = createReadDataObject(bluetoothGatt, characteristic);
                    if (btSequenceDataObject != null && btSequenceDataObject.retryEnabled) {
                        sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);
                        btSequenceDataObject.connectionPriority = R.id.command_bt_onCharacteristicReaded;
                        if (currentObject != null) {
                            btSequenceDataObject.copyStateFrom(currentObject);
                        }

                        DebugLog.debugPrint(TAG, "internalCharacteristicRead ACTION_onCharacteristicRead characteristicUuid " + characteristic.getUuid() + ", fullData=" + ByteUtils.bytesToHex(characteristic.getValue(), "") + "  ("+ (current - lastNotifyTime)+ "ms)");
                        GattEvent.postEvent(GATT_READ, btSequenceDataObject, status);
                        synchronized (waitResponseDataLock) {
                            responseReceived = true;
                            DebugLog.debugPrint(TAG, "onCharacteristicRead ACTION_onCharacteristicRead characteristicUuid " + characteristic.getUuid() + ", waitResponseDataLock.notify()");
                            waitResponseDataLock.notify();
                        }
                    } else {
                        DebugLog.debugPrint(TAG, "internalCharacteristicRead ACTION_onCharacteristicRead characteristicUuid " + characteristic.getUuid() + " sequenceData=" + ByteUtils.bytesToHex(characteristic.getValue(), "")  + "  (" + (current - lastReadTime) + "ms)");
                        lastReadTime = current;
                    }

                } else {
                    // A failed read ends the wait only when the packet in flight was the one
                    // waiting for a response. The event then carries that packet and the GATT
                    // status.
                    if (currentObject != null && currentObject.retryEnabled) {
                        sendHandler.removeMessages(WHAT_SEND_DATA_WAIT_DATA_OVERTIME);
                        GattEvent.postEvent(GATT_READ, currentObject, status);
                        synchronized (waitResponseDataLock) {
                            responseReceived = true;
                            DebugLog.debugPrint(TAG, "onCharacteristicRead ACTION_onCharacteristicRead fail ACTION_onCharacteristicRead characteristicUuid " + characteristic.getUuid() + ", waitResponseDataLock.notify()");
                            waitResponseDataLock.notify();
                        }

                    }
                }
            }
        };
        // The connection is stored right away, so closeGatt and the other lookups can find it
        // while the connection is still being set up.
        BluetoothGatt bluetoothGatt = connectGatt(device, bluetoothGattCallback);
        DebugLog.debugPrint(TAG, "connectLeDevice Trying to create a new connection. bluetoothGatt = " + bluetoothGatt);

        if (bluetoothGatt != null) {
            synchronized (gattMap) {
                gattMap.put(address, bluetoothGatt);
            }
            return true;
        } else {
            DebugLog.logMessage(TAG, "connectLeDevice return false");
            return false;
        }
    }

    /**
     * Fills the builder supplied by the base class with notification id 100, the system Bluetooth
     * icon and a low-priority ongoing notification.
     */
    @Override
    protected void setupForeground(ForegroundService.ForegroundInfo fi) {
        NotificationCompat.Builder notification = fi.getBuilder();
        fi.setNotificationId(100);
        notification.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.bluetooth_foreground_title))
                .setColor(Color.GRAY)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);
    }

    /**
     * Acts only when Bluetooth is available and BLE is supported. It adds the listener, arms its
     * timeout on mainHandler, restarts any scan already running, and posts a listener callback
     * chosen by startLeScan's result. The sticky event is removed in every case, so the request is
     * handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onStickyRequestScanBLEDevice(final ScanListenerHolder request) {
        if (BleManager.getInstance().isAvailable()) {
            if (BleManager.getInstance().isBleSupported()) {
                BleManager.getInstance().addLeScanListener(request.listener);
                // When the timeout fires on the main thread it calls stopScan and then onScanStart
                // on the listener.
                Runnable scanOverTimeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debugPrint(TAG, "onStickyRequestScanBLEDevice scanOverTimeRunnable");
                        request.listener.stopScan();
                        request.listener.onScanStart();
                    }
                };
                request.listener.startTimeout(mainHandler, scanOverTimeRunnable);
                if (BleManager.getInstance().isScanning()) {
                    BleManager.getInstance().stopLeScan2();
                }
                boolean allowDuplicate = BleManager.getInstance().startLeScan();
                if (allowDuplicate) {
                    mainHandler.post(() -> startScanAll(request));
                } else {
                    mainHandler.post(() -> startScanFiltered(request));
                }
            }
        }
        DebugLog.debugPrint(TAG, "onStickyRequestScanBLEDevice removeStickyEvent");
        EventBus.getDefault().removeStickyEvent(request);
    }

}
