/*
 * Shows a hub detail screen with a hidden tab bar whose one tab hosts the automation rule list. It
 * routes Bluetooth replies and timeouts for rule commands to that list. onViewCreated adds and
 * selects the automation tab, which creates iCLICKHubIfThenListFragment, gives it the remote's
 * JSON and registers this fragment as its command executor. The list then sends commands back
 * through executeCommand. Incoming data and timeouts go to the list first and reach the base class
 * only when the list does not claim them. A service connection, or a connect request for the
 * current remote, calls ensureRemoteReady.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.device.command.CommandList
import bridge.BridgeMessage
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment
import com.google.android.material.tabs.TabLayout
import listener.ControllerCommandListener
import event.BleDeviceConnectEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class SuperiCLICKHubDetailFragment : SuperiCLICKStudyCodeModeFragment(), ControllerCommandListener {
    /**
     * Holds the list created by the automation tab. While it is null, replies and timeouts go
     * straight to the base class.
     */
    private var ifThenFragment: Fragment? = null

    /**
     * Title string id of the selected tab, or -1 before any selection.
     */
    private var selectedTabId = -1

    private var tabLayout: TabLayout? = null

    /**
     * The list fragment calls this to send rule commands. It returns the base sendCommand result.
     */
    fun executeCommand(command: CommandList.Command?): Boolean {
        return sendCommand(command)
    }

    /**
     * Left empty so the base creates no study panel here (this screen shows its own tabs).
     */
    override fun createPanelFragment() {
    }

    /**
     * Replies go to the list only while this fragment is added. When the list handles a reply (a
     * rule delete or enable reply), base logging is skipped.
     */
    override fun logReceivedData(btSequenceDataObject: BridgeMessage?) {
        if (isAdded && btSequenceDataObject != null) {
            val listFragment = ifThenFragment as? iCLICKHubIfThenListFragment
            if (listFragment != null && listFragment.handleBtSequenceEvent(btSequenceDataObject)) {
                return
            }
        }
        super.logReceivedData(btSequenceDataObject)
    }

    /**
     * Unlike logReceivedData, this has no isAdded check. A timed-out rule command is reported to
     * the list as a failure instead of going to the base handler.
     */
    override fun onDataTimeout(btSequenceDataObject: BridgeMessage) {
        val listFragment = ifThenFragment as? iCLICKHubIfThenListFragment
        if (listFragment != null && listFragment.rejectBtSequence(btSequenceDataObject)) {
            return
        }
        super.onDataTimeout(btSequenceDataObject)
    }

    override fun onBleServiceConnected() {
        super.onBleServiceConnected()
        ensureRemoteReady()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_superirepeater_detail, container, false)
    }

    /**
     * The list fragment posts this event when it finds no Bluetooth device for the remote. Only an
     * event whose device id matches the current remote triggers ensureRemoteReady.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestBleDeviceConnectEvent(
        requestBleDeviceConnectEvent: BleDeviceConnectEvent
    ) {
        val remote = currentRemote
        if (remote != null && remote.id == requestBleDeviceConnectEvent.device.id) {
            ensureRemoteReady()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //initTabLayout
        tabLayout = view.findViewById(R.id.supericlick_tabs)
        tabLayout?.run {
            // The listener is attached before the tab is added, so selecting the tab inside addTab
            // reaches onTabSelected.
            addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The tab's tag is the string id of its title.
                    selectedTabId = tab.tag as Int
                    when (selectedTabId) {
                        R.string.action_scenario_manager -> {

                        }
                        R.string.action_automation_manager -> {
                            // Each selection builds a new list fragment, which replaces the
                            // previous one in hub_fragment_container and becomes the target of
                            // ifThenFragment.
                            val fragmentToShow =
                                iCLICKHubIfThenListFragment()
                            val loader =
                                Bundle()
                            loader.putString(
                                "EXTRA_GATEWAY_JSON",
                                currentRemote.json
                            )
                            fragmentToShow.setArguments(loader)
                            fragmentToShow.setCommandExecutor(this@SuperiCLICKHubDetailFragment)
                            ifThenFragment = fragmentToShow
                            childFragmentManager.beginTransaction()
                                .replace(
                                    R.id.hub_fragment_container, fragmentToShow, TAG + ":"
                                            + "PelriRoIfThenListFragment"
                                )
                                .commit()
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
            // The bar is hidden because it holds one tab. addTab with true selects that tab at
            // once, so the list is created as soon as the view is.
            visibility = View.GONE
            val tab = newTab()
            tab.setText(R.string.action_automation_manager)
            tab.setTag(R.string.action_automation_manager)
            addTab(tab, true)
        }
    }

    override fun setRemoteReady(ready: Boolean) {
        super.setRemoteReady(ready)
    }

    companion object {
        private const val TAG = "SuperiCLICKHubDetailFragment"
    }
}
