/*
 * Marker event whose label is always empty; receivers tell it apart by its type.
 */
package scene;

import app.device.command.LabelProvider;

public class ResetEvent extends LabelProvider {
    @Override
    public String getLabel() {
        return "";
    }
}
