/*
 * Hosts a study panel fragment inside a detail screen and picks the panel class from the
 * arguments. createPanelFragment builds the panel by reflection from the class name in
 * extra_panel_class_name and registers this fragment as the panel's study manager. The panel is
 * then committed into iclick_action_fragment_container by whichever of onInitViews or
 * onBleServiceConnected first meets its precondition. The isPanelAdded flag, checked and set under
 * a shared lock, makes sure the panel is added only once.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.DebugLog
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment

/**
 * 添加study module fragment
 */
open class SuperiCLICKHubActionsStudyCodeModeFragment : SuperiCLICKStudyCodeModeFragment() {

    /**
     * Set once by whichever of onInitViews or onBleServiceConnected commits the panel first, so the
     * panel is added to the child container at most once.
     */
    var isPanelAdded = false

    /**
     * Makes the check and the set of isPanelAdded one step in both commit paths.
     */
    private val lock = Any()

    override fun onInitViews(root: View) {
        super.onInitViews(root)
        // This path adds the panel only once the remote is ready. Otherwise onBleServiceConnected
        // adds it after the view exists.
        if (isRemoteReady()) {
            synchronized(lock) {
                if (!isPanelAdded) {
                    isPanelAdded = true
                    DebugLog.debugPrint(TAG, "initViews add studyCodeModePanelFragment")
                    childFragmentManager.beginTransaction().replace(
                        R.id.iclick_action_fragment_container,
                        studyPanel
                    ).commit()
                    // Only this path tells the panel to exit study mode. Because commit() is
                    // asynchronous, this call runs before the transaction takes effect.
                    studyPanel.onStudyModeExit()
                }
            }
        }
    }

    override fun createPanelFragment() {
        val args = arguments
        if (args != null) {
            // iCLICKHubIfThenListFragment.openRuleEditor sets this extra to
            // iCLICKHubIfThenDetailFragment.
            val className = args.getString("extra_panel_class_name")
            try {
                // Reflection needs a public no-argument constructor. If it fails, or the instance
                // is of another type, studyPanel stays as it was.
                val newInstance = Class.forName(className).newInstance()
                if (newInstance is iCLICKHubIfThenDetailFragment) {
                    studyPanel = newInstance
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (studyPanel != null) {
            // The panel gets this fragment's own arguments, so it sees the same extras, such as
            // EXTRA_iCLICK_JSON.
            studyPanel.setArguments(getArguments())
            studyPanel.setStudyManager(this)
        }
    }

    override fun onBleServiceConnected() {
        super.onBleServiceConnected()
        synchronized(lock) {
            // The flag is set only when the panel is committed; with no view yet, onInitViews adds it.
            if (!isPanelAdded) {
                if (getView() != null) {
                    isPanelAdded = true
                    DebugLog.debugPrint(TAG, "onServiceConnected onDeviceSelected add studyCodeModePanelFragment")
                    childFragmentManager.beginTransaction().replace(
                        R.id.iclick_action_fragment_container,
                        studyPanel
                    ).commit()
                }
            }
        }
        // The find-and-connect dialog is shown on every service connection, whether or not the
        // panel was added here.
        showFindAndConnectDialog(currentRemote)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ai_remote_actions_mode_superirepeater_ionboard, container, false)
    }

    companion object {
        private const val TAG = "SuperiCLICKRepeaterActionsStudyCodeModeFragment"
    }
}
