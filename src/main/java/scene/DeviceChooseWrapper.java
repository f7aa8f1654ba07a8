/*
 * Chooser entry wrapping one device, labelled by its alias or name, or empty when there is no
 * device.
 */
package scene;

import app.device.command.DeviceControllerObject;
import app.device.command.LabelProvider;

public class DeviceChooseWrapper extends LabelProvider {
    public DeviceControllerObject  source;

    public DeviceChooseWrapper(DeviceControllerObject source) {
        this.source = source;
    }

    @Override
    public String getLabel() {
        return this.source == null ? "" : this.source.getAliasOrName();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the device id alone; a wrapper without a device equals only itself.
        return obj == this || ((obj instanceof DeviceChooseWrapper) && this.source != null && ((DeviceChooseWrapper) obj).source != null && ((DeviceChooseWrapper) obj).source.id == this.source.id);
    }
}
