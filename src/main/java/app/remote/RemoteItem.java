/*
 * Describes one remote row for a device: its type, the device, a label string and lazily created
 * RemoteEntry children.
 */
package app.remote;

import app.device.command.DeviceControllerObject;
import app.device.command.LabelProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控项
 */
public class RemoteItem extends LabelProvider{
	private List<RemoteEntry> subItems;
	public DeviceControllerObject device;
	public String label;
	public int type;
	
	public RemoteItem(int type,DeviceControllerObject device,String label) {
		this.type = type;
		this.device = device;
		this.label = label;
	}
	
    /**
     * Ignores the label field and reports the device alias or name, or null when there is no
     * device, whereas KeyItem returns an empty string in that case.
     */
    @Override
    public String getLabel() {
        if (device != null) {
        	return device.getAliasOrName();
        }
        return null;
    }
    
    /**
     * Creates the list on first call and returns the live list, so callers add children through
     * it.
     */
    public synchronized List<RemoteEntry> getSubItems() {
		if (subItems == null) {
			subItems = new ArrayList<RemoteEntry>();
		}
		return subItems;
	}

    /**
     * Checks without creating the list, unlike getSubItems.
     */
    public boolean hasSubItems() {
		return subItems != null && subItems.size() > 0;
	}

}
