package app.model;

import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;

import java.util.HashMap;
import java.util.List;

/**
 * What a scene/device chooser loads at once: the rooms, and each room's scenes and devices keyed by
 * the room's full name.
 */
public class ChooseDataBundle {
    public List<RoomObject> rooms;
    public HashMap<String, List<SceneRecord>> scenesByRoom;
    public HashMap<String, List<DeviceControllerObject>> devicesByRoom;
}
