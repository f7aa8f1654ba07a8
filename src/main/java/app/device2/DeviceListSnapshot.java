/*
 * Holds one numbered copy of the device list, a backup list and brand groupings derived from them.
 * copyFrom takes over the lists and sequence number and drops the groupings so they can be rebuilt
 * from the new lists.
 */
package app.device2;

import app.device.command.BrandRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表快照。
 */
public class DeviceListSnapshot {
    public long sequenceId = -1;
    public List<BrandRecord> devices;
    public List<BrandRecord> backupDevices;
    public Map<String, List<BrandRecord>> devicesByBrand;
    public List<String> brandNames;
    public List<Integer> brandIndexes;
    public Map<String, Integer> brandIndexMap;

    /**
     * 复制来源的设备列表和序号，并清除派生缓存，供下一次重新计算使用。
     */
    public void copyFrom(DeviceListSnapshot source) {
        // The lists are new containers, so adding or removing in one snapshot does not affect the
        // other, but the BrandRecord objects inside are shared; a null source list stays null.
        devices = source.devices != null ? new ArrayList<>(source.devices) : null;
        backupDevices = source.backupDevices != null ? new ArrayList<>(source.backupDevices) : null;
        sequenceId = source.sequenceId;
        devicesByBrand = null;
        brandNames = null;
        brandIndexes = null;
        brandIndexMap = null;
    }
}
