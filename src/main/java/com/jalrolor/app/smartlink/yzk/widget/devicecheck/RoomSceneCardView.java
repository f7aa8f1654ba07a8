/*
 * Room scene card that shows an icon or a default picture and opens a hosted scene control screen
 * limited to one room. setRoomObject must run before openRoomSceneControl, which reads the room's
 * JSON and the room filter that setRoomObject writes into the shared QueryParams.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.device.command.QueryParams;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneControlFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import com.jalrolor.app.smartlink.R;

public class RoomSceneCardView extends DeviceCheckItemView {
    private RoomObject roomObject;
    private List<SceneRecord> sceneObjects = new ArrayList<SceneRecord>(10);
    private QueryParams chooseParams = new QueryParams();
    public RoomSceneCardView(Context context) {
        this(context, null);
    }

    public RoomSceneCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FragmentHostActivity picks the fragment to show from extra_className; the filter, scene mode
     * 1, room JSON and title travel in the same Bundle. If the filter cannot be turned into JSON,
     * the error is printed and nothing opens.
     */
    public void openRoomSceneControl() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("extra_choose_params", chooseParams.toJson().toString());
            bundle.putInt("RoomScene:extra_show_scene_mode", 1);
            bundle.putString("extra_RoomObject_json_query", roomObject.json);
            bundle.putString("extra_className", RoomSceneControlFragment.class.getName());
            bundle.putString("Intents:extra_title", getContext().getString(R.string.title_iclick_scene_list));
            FragmentHostActivity.launch(getContext(), bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRoomObject(RoomObject roomObject) {
        this.roomObject = roomObject;
        chooseParams.includeRoomOnly = true;
        chooseParams.room = roomObject.getFullName();
    }

    /**
     * Keeps at most the first five records: with eight inputs, indices 0 to 4 are added and the
     * loop stops when index reaches 5; null or empty input leaves the list empty.
     */
    public void setSceneObjectList(List<SceneRecord> sceneObjectList) {
        this.sceneObjects.clear();
        if (sceneObjectList != null && sceneObjectList.size() > 0) {
            int index = 0;
            for (SceneRecord sceneObject : sceneObjectList) {
                if (index > 4) break;
                sceneObjects.add(sceneObject);
                index++;
            }
        }
    }
    @Override
    public void updatePanel() {
        // Replaces the base refresh: a non-empty icon URL wins over the bundled picture, the
        // subtitle is INVISIBLE so it keeps its space, and the status text is GONE so it takes
        // none.
        if (pictureView != null) {
            if (!TextUtils.isEmpty(controllerObject.deviceIcon)) {
                //给图片设置URL
                pictureView.setImageUrl(controllerObject.deviceIcon);
            } else {
                pictureView.setImageResource(R.drawable.yzk_room_scene_card_image_00ca);
            }
        }
        if (subtitleView != null) {
            subtitleView.setVisibility(View.INVISIBLE);
        }
        if (statusTextView != null) {
            statusTextView.setVisibility(View.GONE);
        }
        if (onlineBadgeView != null) {
            onlineBadgeView.setVisibility(View.VISIBLE);
        }
    }
}
