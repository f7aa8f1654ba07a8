package com.jalrolor.app.smartlink.iclick.ui.fragment;

import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceZuheComposePanelFragment;

/**
 * Edit mode whose only panel is the compose panel.
 */
public class SuperiCLICKZuheEditCodeModeFragment extends SuperiCLICKEditStudyCodeModeFragment {
	protected DeviceZuheComposePanelFragment composePanel;
	@Override
	protected void createPanelFragment() {
		composePanel = new DeviceZuheComposePanelFragment();
		// studyPanel is set to the compose panel before the study manager is attached through
		// it.
		studyPanel = composePanel;
		composePanel.setArguments(fragmentArgs);
		studyPanel.setStudyManager(this);
	}
}
