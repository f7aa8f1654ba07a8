/*
 * Lays out room scenes as a padded grid of tiles, reusing RoomSceneListFragment's loading and
 * filtering and changing only the recycler setup and the row layout.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.util.DensityUtil;
import app.address.AddressInfo;
import refresh.RecyclerAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melritor.app.kit.widget.QADKRecyclerView;
import com.jalrolor.app.smartlink.R;

public class RoomSceneControlFragment extends RoomSceneListFragment{
    @Override
    protected void setupRecyclerView(QADKRecyclerView recyclerView) {
        adapter = new SceneAdapter();
        // 16dp of padding on every side, with clipToPadding off, lets tiles scroll into the
        // padding instead of being cut at its edge.
        final int padding = DensityUtil.dpToPx(getContext(), 16.0F);
        recyclerView.setPadding(padding, padding,
                padding, padding);
        recyclerView.setClipToPadding(false);
        recyclerView.initGridLayout(1, 3, -1, 16,
                16, -1);
        recyclerView.setAdapter(adapter);
        RecyclerAdapters.attachEmptyView(recyclerView, emptyView);
        if (!(AddressInfo.current != null)) {
            //没有当前地址的时候，禁止使用加号的添加功能
            emptyView.setEnabled(false);
        }
    }

    @Override
    protected QADKRecyclerView.BaseViewHolder createSceneViewHolder(ViewGroup parent, int viewType) {
        // Rows use the room_scene_control_item layout but the parent's SceneViewHolder, so the
        // inherited bindSceneViewHolder fills them unchanged.
        return new SceneViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.room_scene_control_item, parent, false));
    }
}
