/*
 * Runs the Android BLE service for iCLICK remotes. It turns notification chunks from the remote
 * into complete BridgeMessages. After service discovery it sets the write type and turns on
 * notifications for the click service. Each characteristic gets its own byte buffer and
 * StringBuilder, kept in two maps. A message is decoded as GB18030 once a chunk ends in '#'. Its
 * leading number up to the first ';' becomes commandFlag. Service-changed indications start a new
 * discovery instead of producing data.
 */
package com.jalrolor.app.smartlink.iclick.service;

import app.util.DebugLog;

import app.bluetooth.BleService;
import app.bluetooth.BluetoothDeviceWrapper;

import bridge.BridgeMessage;
import app.click.ClickGattUuids;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class iCLICKBluetoothLeService extends BleService {

	private static final UUID SERVICE_CHANGED_UUID = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");
	/**
	 * Keyed by characteristic object, so chunks of different characteristics never mix; the
	 * builder map is the same.
	 */
	private HashMap<BluetoothGattCharacteristic, ByteArrayOutputStream> characteristicStreams;
	private HashMap<BluetoothGattCharacteristic, StringBuilder> characteristicBuilders;
	
    /**
     * Starts the service through an explicit Intent; stopLeService ends it the same way.
     */
    public static void startLeService(Context context) {
    	Intent service = new Intent(context, iCLICKBluetoothLeService.class);
		context.startService(service);
    }
    
    public static void stopLeService(Context context) {
    	Intent service = new Intent(context, iCLICKBluetoothLeService.class);
    	context.stopService(service);
    }

    public iCLICKBluetoothLeService() {
        characteristicStreams = new HashMap<BluetoothGattCharacteristic, ByteArrayOutputStream>(20);
        characteristicBuilders = new HashMap<BluetoothGattCharacteristic, StringBuilder>(20);
    }

	@Override
    public void handleServicesDiscovered(final BluetoothGatt gatt, final int status) {
        super.handleServicesDiscovered(gatt, status);
        
        // Notification setup runs only after successful discovery and while holding the device
        // cache lock.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            synchronized(this.deviceWrapperCache) {
                BluetoothDeviceWrapper deviceWrapper = this.deviceWrapperCache.get(gatt.getDevice().getAddress());
                if (deviceWrapper.serviceUuids.size() > 0 && deviceWrapper.hasService(ClickGattUuids.SERVICE_UUID)) {
                    BluetoothGattCharacteristic characteristic = gatt.getService(ClickGattUuids.PRIMARY_SERVICE_UUID)
	                        .getCharacteristic(ClickGattUuids.CHARACTERISTIC_UUID);
                    
                    // The default write type asks for a write response, so writes are acknowledged
                    // by the remote.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    String uuid = ClickGattUuids.NOTIFY_UUID;
                    // The notification is recorded before it is enabled so a second discovery does
                    // not enable it twice.
                    if(!deviceWrapper.isNotifying(uuid)) {
                    	DebugLog.debugPrint("iCLICKBluetoothLeService", "internalServicesDiscovered setCharacteristicNotification for device " + gatt.getDevice().getAddress());
                        deviceWrapper.addNotification(uuid);
                        boolean result = setNotifications(gatt.getDevice().getAddress(), ClickGattUuids.SERVICE_UUID, ClickGattUuids.NOTIFY_UUID, true);
                        // When enabling fails, the record is removed again so a later discovery
                        // will retry.
                        if (!result) {
                        	DebugLog.debugPrint("iCLICKBluetoothLeService", "internalServicesDiscovered setCharacteristicNotification " + result + ", resetCharacteristicNotificationHasSetted ");
                        	deviceWrapper.removeNotification(uuid);
                        }
                    }
                }
            }
        }
    }
	
    /**
     * Returns true if given characteristic is related to BTLE service changed indications.
     * @param characteristic the Bluetooth base caracteristic
     * @return <code>true</code> if it's a service changed characteristic
     */
    private boolean isServiceChangedCharacteristic(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && SERVICE_CHANGED_UUID.equals(characteristic.getUuid());
    }
    
	/**
	 * Synchronized because the two buffer maps are shared by every incoming notification.
	 */
	@Override
	protected synchronized BridgeMessage createChangedDataObject(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		BridgeMessage bridgeMessage = null;
		// A service-changed indication starts a new discovery and returns null, since it carries
		// no remote data.
		if (isServiceChangedCharacteristic(characteristic)) {
			DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged Service Changed indication received");
			DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged Discovering Services...");
			DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged gatt.discoverServices()");
            gatt.discoverServices();
        } else {
        	try {
        		byte[] valueBytes = characteristic.getValue();
				String dataToString_ba = new String(valueBytes, "GB18030");
				ByteArrayOutputStream value_ba = characteristicStreams.get(characteristic);
				if (value_ba == null) {
					value_ba = new ByteArrayOutputStream(4096);
					characteristicStreams.put(characteristic, value_ba);
				}
				StringBuilder builder = characteristicBuilders.get(characteristic);
				if (builder == null) {
					builder = new StringBuilder(4096);
					characteristicBuilders.put(characteristic, builder);
				}
				// Only the first '#' counts; a chunk is complete only when that '#' is its last
				// byte.
				int endIndex = -1;
				for(int i=0; i<valueBytes.length;i++) {
					if (valueBytes[i] == '#') {
						endIndex = i;
						break;
					}
				}
				
				
				// In "55ff0###" the first '#' is at index 5, so this header chunk clears any
				// partial data and yields no message.
				if ((dataToString_ba.startsWith("55ff0###") || dataToString_ba.startsWith("55FF0###")) && endIndex == 5) {
					DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged characteristicUuid read 55ff head sequence, reset ByteArrayOutputStream, now has bytes " + value_ba.size());
					value_ba.reset();
					builder.setLength(0);
					return null;
				}
				// A chunk with no '#', or with a '#' that is not its last byte, is buffered whole
				// and null is returned. For example, "16;AB" is buffered, then "CD#" has its '#'
				// at index 2 of 3 bytes and completes the message as "16;ABCD".
				if ( (endIndex == -1 || endIndex != valueBytes.length - 1) ) {
					//comes in multiple times with the contiguous String transferred
					value_ba.write(valueBytes, 0, valueBytes.length);
					DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged characteristicUuid read sequence " + dataToString_ba);
				} else {
					DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged characteristicUuid  read sequence " + dataToString_ba);
					//the last comes in with the final, end character# added
					bridgeMessage = new BridgeMessage(gatt.getDevice(),
							characteristic.getService().getUuid().toString(), characteristic
									.getUuid().toString());
					// Only the bytes before the '#' are kept, so the terminator never reaches
					// fullStringData.
					value_ba.write(valueBytes, 0, endIndex);
					String dataToString = new String(value_ba.toByteArray(), "GB18030");
					DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged characteristicUuid read fullData " + dataToString);
					// Clearing both buffers here makes each message start empty.
					value_ba.reset();
					builder.setLength(0);
					builder.append(dataToString);//add the currently valid data bytes
					bridgeMessage.state = 0;
					
					String commandFlagStr = "";
					int index_semicolon = builder.indexOf(";");
					if (index_semicolon != -1) {
						commandFlagStr = builder.substring(0, index_semicolon);
					}
					// For "16;ABCD" commandFlagStr is "16" and commandFlag becomes 16. Without a
					// ';' or with a non-number, commandFlag keeps its default.
					if (!TextUtils.isEmpty(commandFlagStr)) {
						try {
							bridgeMessage.commandFlag = Integer.valueOf(commandFlagStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							DebugLog.logError("iCLICKBluetoothLeService", "internalCharacteristicChanged commandFlag =" + commandFlagStr + ", NumberFormatException " + e.getMessage());
						}
					}
					//Clean up comma symbols at the end of a sentence
					if (builder.charAt(builder.length() - 1) == ',') {
						DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged delete end comma ','");
						builder.deleteCharAt(builder.length() - 1);
					}
					//Clean up semicolon symbols at the end of a sentence
					if (builder.charAt(builder.length() - 1) == ';') {
						DebugLog.debugPrint("iCLICKBluetoothLeService", "internalCharacteristicChanged delete end semicolon ';'");
						builder.deleteCharAt(builder.length() - 1);
					}
					bridgeMessage.fullStringData = builder.toString();
					// localName repeats the full text so readers of either field see the same
					// message.
					bridgeMessage.localName = bridgeMessage.fullStringData;
					DebugLog.logError("iCLICKBluetoothLeService", "internalCharacteristicChanged return " + bridgeMessage.fullStringData );
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bridgeMessage = null;
			}
        } 
		return bridgeMessage;
	}
    
}
