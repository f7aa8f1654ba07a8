/*
 * Shows a fixed layout for controllers with no dedicated panel; it binds no views and sets no
 * listeners, so any behaviour comes only from the base class.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.MyBaseControllerPanelFragment;

/**
 * 控制面板界面
 *
 */
public class UnSupportControllerPanelFragment extends MyBaseControllerPanelFragment {

    /**
     * Binds nothing, so no fields are set from the layout.
     */
    @Override
    public void initSubViews(View view) {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unsupport_controller_panel, container, false);
    }

}
