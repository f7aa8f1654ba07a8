/*
 * Chooser entry wrapping one scene record, labelled by the scene name, or empty when there is no
 * record.
 */
package scene;

import app.device.command.LabelProvider;
import app.device.command.SceneRecord;

public class ProxyKey extends LabelProvider {
    public SceneRecord  scene;

    public ProxyKey(SceneRecord scene) {
        this.scene = scene;
    }

    @Override
    public String getLabel() {
        return this.scene != null ? this.scene.sceneName : "";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is delegated to SceneRecord.equals, called on the other key's scene.
        return obj == this || ((obj instanceof ProxyKey) && ((ProxyKey) obj).scene.equals(this.scene));
    }
}
