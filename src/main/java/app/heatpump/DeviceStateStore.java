/*
 * Device state that keeps four integer code maps, range devices by id and child states by string
 * key. The put methods, getStatus and getDisplayValue lock the store itself, while the child-state
 * map is guarded by locking map objects. statusMap is the only code map read back here: getStatus
 * looks codes up in it, and getDisplayValue reports its 255 and 254 entries.
 */
package app.heatpump;

import java.util.HashMap;

/**
 * 保存若干状态映射和子设备状态的设备状态。
 */
public class DeviceStateStore extends DeviceState {

	public Object tag;
	public HashMap<Integer, Integer> statusMap = new HashMap<>();
	public HashMap<Integer, Integer> secondStatusMap = new HashMap<>();
	public HashMap<Integer, Integer> thirdStatusMap = new HashMap<>();
	public HashMap<Integer, Integer> fourthStatusMap = new HashMap<>();
	public String description = "";
	public HashMap<Long, RangeDevice> rangeDevices = new HashMap<>();
	public HashMap<String, DeviceState> childStates = new HashMap<>();

    /**
     * Defaults the device type to 75.
     */
    public DeviceStateStore(){
    	this(75);
    }

    public DeviceStateStore(int type) {
    	super(type);
    }

    /**
     * Example: buildKey(2, 5) returns "2_5".
     */
    public static String buildKey(int first, int second) {
    	// Builds the same "first_second" form that DisplayCodeState uses as keys in
    	// displayCodeMap.
    	return first + "_" + second;
    }

    /**
     * Writes statusMap, the map that getStatus and getDisplayValue read.
     */
    public synchronized void putFaultCode(Integer key, Integer value) {
    	statusMap.put(key, value);
    }

    public synchronized void putErrorDetail(int key, int value) {
    	fourthStatusMap.put(key, value);
    }

    public synchronized void putState(Long id, RangeDevice device) {
    	rangeDevices.put(id, device);
    }

    public synchronized void putPendingCode(Integer key, Integer value) {
    	thirdStatusMap.put(key, value);
    }

    public synchronized void putStatus(Integer key, Integer value) {
    	secondStatusMap.put(key, value);
    }

    public void putChildState(String key, DeviceState state) {
    	synchronized (childStates) {
    		childStates.put(key, state);
    	}
    }

    public void setChildStates(HashMap<String, DeviceState> states) {
    	// Replaces rather than merges: every previous child entry is dropped before the source
    	// entries are added, and the source map stays locked meanwhile.
    	synchronized (states) {
    		childStates.clear();
    		childStates.putAll(states);
    	}
    }

    /**
     * 列出状态为255（断网）或254（阀关不到位）的编号
     */
    @Override
    public String getDisplayValue() {
    	String result;
    	synchronized (this) {
    		StringBuilder builder = new StringBuilder();
    		// For example, statusMap {3=255, 7=254, 9=0} yields "3:断网,7:阀关不到位," with a trailing
    		// comma, in HashMap iteration order. Other status values are skipped.
    		for (Integer key : this.statusMap.keySet()) {
    			Integer status = this.statusMap.get(key);
    			if (status != null) {
    				if (status.intValue() == 255) {
    					builder.append(key);
    					builder.append(":");
    					builder.append("断网");
    					builder.append(",");
    					continue;
    				}
    				if (status.intValue() == 254) {
    					builder.append(key);
    					builder.append(":");
    					builder.append("阀关不到位");
    					builder.append(",");
    				}
    			}
    		}
    		if (builder.length() < 0) {
    			return "";
    		}
    		result = builder.toString();
    	}
    	return result;
    }

    public void copyChildStatesFrom(DeviceStateStore other) {
    	// Holds this store's map lock while setChildStates also locks the other store's map.
    	synchronized (childStates) {
    		setChildStates(other.childStates);
    	}
    }

    /**
     * 编号大于1000时先减去1000再查找，找不到返回-1
     */
    public synchronized int getStatus(Integer key) {
    	// Keys above 1000 are offset, so 1003 looks up 3, while 1000 itself is looked up
    	// unchanged. The key must be non-null because it is unboxed.
    	Integer lookupKey = key.intValue() > 1000 ? Integer.valueOf(key.intValue() - 1000) : key;
    	Integer status = statusMap.get(lookupKey);
    	if (status == null) {
    		return -1;
    	}
    	return status;
    }

    public static class CounterSet {
    	public int countOne = 0;
    	public int countTwo = 0;
    	public int countThree = 0;
    }
}
