/*
 * A room environment card that differs from RoomEnvCheckView only in using a smaller layout.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrolor.app.smartlink.R;

public class MiniRoomOverviewEnvCheckView extends RoomEnvCheckView {
    public MiniRoomOverviewEnvCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected int getLayout() {
        return R.layout.smart_home_mini_room_overview_env_check_layout;
    }
}
