// Host stand-in (stubs/hosts, Robolectric only): a Bluetooth LE iCLICK remote for Robolectric's
// Bluetooth shadows. It shows up in LE scans (ShadowBluetoothLeScanner results and legacy LeScan
// callbacks), accepts the app's connectGatt (listed then as a connected GATT device), offers its service (write + notify characteristics) and
// answers writes in the ICLickRemoteHelper framing: the request stream "55FF<mode>#<len 4 hex>" +
// GB18030 "<cmdId>;<data>" + "#" is reassembled; the answer goes out by notification as "55FF0###"
// then "<cmdId>;<answer>#" split to the MTU. Commands 16/26 (device info) answer the firmware identity
// "<model>-<feature>-<versionName>-<versionCode>" (26 adds ";" and the 25 parameters); 25 "k=v;..." sets
// parameters, as does 25 "k;v;" (the settings pages' form), 25 "k;" reads one; 15 "<type>" (study a key) answers
// "15;<type>:<code>" once a learned code is set; other data is stored per cmdId and answered "OK"; a command with empty
// data gets what its cmdId stored, else "OK" (an action such as find); ids set unsupported answer
// "UNDEFINE"; a length that does not match the header gets "ERROR_LENGTH". A silent remote (setSilent)
// takes the writes and answers nothing, as one gone out of range after the link is up.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleRemote implements AutoCloseable {
    static final Charset GB = Charset.forName("GB18030");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private final String name;
    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    private final Map<Integer, String> store = new HashMap<>();
    private final Map<String, String> params = new java.util.LinkedHashMap<>();
    private final java.util.Set<Integer> unsupported = new java.util.HashSet<>();
    private String firmware;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private int mtu = 23;
    private volatile boolean silent;
    private String learned;

    public BleRemote(String mac, String name, UUID service, UUID write, UUID notify) {
        this.mac = mac.toUpperCase();
        this.name = name;
        this.serviceUuid = service;
        this.writeUuid = write;
        this.notifyUuid = notify;
    }

    /** The firmware identity reported by commands 16/26 (default model from the name, V1.0, 1). */
    public synchronized BleRemote setFirmware(String model, String feature, String versionName, int versionCode) {
        firmware = model + "-" + feature + "-" + versionName + "-" + versionCode;
        return this;
    }

    /** Command ids this remote's firmware does not know (answered UNDEFINE). */
    public synchronized BleRemote setUnsupported(int... ids) {
        for (int id : ids) {
            unsupported.add(id);
        }
        return this;
    }

    /** A parameter the remote reports with its identity (command 26). */
    public synchronized BleRemote setParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The code the remote learns from the original remote when asked to study (command 15 "<type>" -> "15;<type>:<code>"). */
    public synchronized BleRemote setLearnedCode(String code) {
        learned = code;
        return this;
    }

    /** Takes writes but sends no answer. */
    public BleRemote setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public synchronized String param(String key) {
        return params.get(key);
    }

    public BleRemote start() {
        if (firmware == null) {
            setFirmware(name.replaceAll("[^A-Za-z0-9]", ""), "A", "V1.0", 1);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(this::attach);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising()), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettingsConst.ALL_MATCHES, result);
        }
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, advertising());
        }
        return this;
    }

    private static final class ScanSettingsConst {
        static final int ALL_MATCHES = 1;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Seeds data the remote answers for a query of cmdId (its own info, stored devices, ...). */
    public synchronized void put(int cmdId, String data) {
        store.put(cmdId, data);
    }

    public synchronized String stored(int cmdId) {
        return store.get(cmdId);
    }

    /** The "<cmdId>;<data>" payloads the app wrote, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        if (device != null) {
            shadowOf(device).setGattConnectionInterceptor(null);
        }
    }

    @Override
    public void close() {
        stop();
    }

    private byte[] advertising() {
        byte[] n = name.getBytes(GB);
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + n.length + 2 + 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        b.put((byte) 17).put((byte) 0x07);
        b.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        return b.array();
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattService svc = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | (writeUuid.equals(notifyUuid) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        svc.addCharacteristic(w);
        BluetoothGattCharacteristic nc = w;
        if (!writeUuid.equals(notifyUuid)) {
            nc = new BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            svc.addCharacteristic(nc);
        }
        nc.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        sg.addDiscoverableService(svc);
        final BluetoothGattCharacteristic notifyChar = nc;
        final BluetoothGattCallback app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int m, int status) {
                mtu = m;
                app.onMtuChanged(g, m, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                if (v != null && c.getUuid().equals(writeUuid)) {
                    String answer = take(v);
                    if (answer != null && !silent) {
                        main.post(() -> notifyApp(g, app, notifyChar, answer));
                    }
                }
            }
        });
        // once the link is up the phone lists it among its connected GATT devices (BluetoothManager.getConnectedDevices)
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        main.post(() -> {
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            sg.notifyConnection(mac);
        });
    }

    /** Adds written bytes to the request stream; the answer text once a whole request is in. */
    synchronized String take(byte[] v) {
        stream.write(v, 0, v.length);
        byte[] s = stream.toByteArray();
        if (s.length < 10) {
            return null;
        }
        String head = new String(s, 0, 10, GB);
        if (!head.regionMatches(true, 0, "55FF", 0, 4) || head.charAt(5) != '#') {
            stream.reset();
            return null;
        }
        int len;
        try {
            len = Integer.parseInt(head.substring(6, 10), 16);
        } catch (NumberFormatException e) {
            stream.reset();
            return "0;ERROR_HEADER";
        }
        if (s.length < 10 + len + 1) {
            return null;
        }
        stream.reset();
        String payload = new String(s, 10, len, GB);
        received.add(payload);
        int semi = payload.indexOf(';');
        int id;
        try {
            id = Integer.parseInt(semi < 0 ? payload : payload.substring(0, semi));
        } catch (NumberFormatException e) {
            return "0;ERROR_COMMAND";
        }
        if (s[10 + len] != '#' || s.length != 10 + len + 1) {
            return id + ";ERROR_LENGTH";
        }
        String data = semi < 0 ? "" : payload.substring(semi + 1);
        if (unsupported.contains(id)) {
            return id + ";UNDEFINE";
        }
        if (id == 16 || (id == 26 && data.isEmpty())) {
            StringBuilder sb = new StringBuilder(firmware);
            if (id == 26) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    sb.append(';').append(e.getKey()).append('=').append(e.getValue());
                }
            }
            return id + ";" + sb;
        }
        if (id == 25) {
            String[] pair = data.split(";");
            if (!data.contains("=") && pair.length == 2) {
                params.put(pair[0], pair[1]);
                return id + ";OK";
            }
            String read = null;
            for (String kv : data.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    params.put(kv.substring(0, eq), kv.substring(eq + 1));
                } else if (!kv.isEmpty()) {
                    read = kv;
                }
            }
            if (read != null) {
                String value = params.get(read);
                return value == null ? id + ";ERROR_NO_PARAM" : id + ";" + read + "=" + value;
            }
            return id + ";OK";
        }
        if (id == 15 && learned != null) {
            return id + ";" + data + ":" + learned;
        }
        if (data.isEmpty()) {
            String stored = store.get(id);
            return id + ";" + (stored == null ? "OK" : stored);
        }
        store.put(id, data);
        return id + ";OK";
    }

    private void notifyApp(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, String answer) {
        send(g, app, c, "55FF0###".getBytes(GB));
        byte[] all = (answer + "#").getBytes(GB);
        int chunk = Math.max(1, mtu - 3);
        for (int off = 0; off < all.length; off += chunk) {
            byte[] part = new byte[Math.min(chunk, all.length - off)];
            System.arraycopy(all, off, part, 0, part.length);
            send(g, app, c, part);
        }
    }

    /** As the platform delivers a notification (its 3-argument callback calls the old one by default). */
    @SuppressWarnings("deprecation")
    private static void send(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] part) {
        c.setValue(part);
        app.onCharacteristicChanged(g, c, part);
    }
}
