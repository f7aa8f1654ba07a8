/*
 * Wraps a DeviceKey for a LabelProvider, using the key's name as the label and "" when no key is
 * wrapped. The two-argument constructor attaches the key to its owning device and rewrites the
 * key's title into the form "device name: key". Equality requires both owning devices to share a
 * recordId and the keys themselves to be equal.
 */
package app.device.command;

import android.text.TextUtils;

public class ItemWrapper extends LabelProvider {
    public DeviceKey item;

    @Override
    public String getLabel() {
        DeviceKey deviceKey = this.item;
        if (deviceKey == null) {
            return "";
        }
        return deviceKey.name;
    }

    public DeviceKey copyItem() {
        DeviceKey deviceKey = this.item;
        if (deviceKey != null) {
            return deviceKey.clone();
        }
        return null;
    }

    public DeviceKey getItem() {
        return this.item;
    }

    /**
     * Active only when a key is wrapped and that key reports itself valid.
     */
    public boolean isActive() {
        DeviceKey deviceKey = this.item;
        return deviceKey != null && deviceKey.isValid();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj instanceof ItemWrapper)) {
            ItemWrapper other = (ItemWrapper) obj;
            DeviceKey deviceKey = this.item;
            if (deviceKey != null && deviceKey.device != null && other.item != null && other.item.device != null
                    && other.item.device.recordId == deviceKey.device.recordId && deviceKey.equals(other.item)) {
                return true;
            }
        }
        return false;
    }

    public ItemWrapper(DeviceControllerObject device, DeviceKey deviceKey) {
        this.item = deviceKey;
        // The key's device is overwritten even when the device argument is null; the title is
        // rewritten only when both are present.
        DeviceKey item = this.item;
        if (item != null) {
            item.device = device;
        }
        if (device != null && deviceKey != null) {
            if (TextUtils.isEmpty(deviceKey.title)) {
                this.item.title = device.getDisplayName() + ": " + deviceKey.name;
                return;
            }
            // An existing title keeps only the part after the old prefix: with device name "Hall",
            // the title "Old: Fan" becomes "Hall: Fan".
            String[] split = this.item.title.split(": ");
            if (split.length == 2) {
                this.item.title = device.getDisplayName() + ": " + split[1];
                return;
            }
            // A title with no separator, or with more than one, keeps only its first piece: "Fan"
            // becomes "Hall: Fan", while "A: B: C" becomes "Hall: A".
            this.item.title = device.getDisplayName() + ": " + split[0];
        }
    }

    public ItemWrapper(DeviceKey deviceKey) {
        this.item = deviceKey;
    }
}
