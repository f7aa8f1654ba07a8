/*
 * Adds one step after the inherited activity-result handling: the cached hub data of the room
 * scene list and of the if-then list are both reset.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;

public class ActivityIntegratorTemplateJSBridgeConfigFragment extends ActivityBrandTemplateJSBridgeConfigFragment {
    @Override
    protected void handleActivityResult(String data) {
        super.handleActivityResult(data);
        // 重置智能情景和ifthen的hub缓存
        RoomSceneListFragment.resetAiHubSceneCache();
        PelriRoIfThenListFragment.resetAllAiHubIfThenCache();
    }
}
