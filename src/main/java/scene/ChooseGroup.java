/*
 * Chooser entry for one room, labelled by the given name and holding that room's scenes in the
 * public list.
 */
package scene;

import app.device.command.LabelProvider;
import app.device.command.RoomObject;

import java.util.List;

public class ChooseGroup extends LabelProvider {

    public List<ProxyKey>  scenes;
    private RoomObject  room;
    private String name;

    public ChooseGroup(RoomObject room, String name) {
        this.room = room;
        this.name = name;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        // Distinct instances are equal only when both have a room and the rooms' full names match;
        // the display name plays no part.
        return obj == this || ((obj instanceof ChooseGroup) && this.room != null && ((ChooseGroup) obj).room != null && ((ChooseGroup) obj).room.getFullName().equals(this.room.getFullName()));
    }
}
