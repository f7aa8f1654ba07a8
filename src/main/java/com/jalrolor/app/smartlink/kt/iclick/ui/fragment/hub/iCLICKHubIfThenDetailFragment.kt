/*
 * Adapts the generic if-then rule editor to a hub remote. It finds the remote by MAC, narrows the
 * action chooser and action menu to what the hub offers, and formats key codes.
 * startDefaultActionEdit opens SceneAndDeviceKeyChooseFragment with query parameters built from
 * the device model. setPanelVisible and setPanelExpanded first let the base class run, then hide
 * or show specific views. This is how a link action appears; clicking it saves a fixed action item
 * and collapses the panel.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

import android.os.Bundle
import android.view.View
import app.device.command.RalviMex
import app.device.command.DeviceControllerObject
import app.device.command.DeviceKey
import app.device.command.QueryParams
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.IfThenDetailFragment_v2
import iclick.remote.ICLickRemoteHelper
import org.json.JSONException

class iCLICKHubIfThenDetailFragment : IfThenDetailFragment_v2() {

    /**
     * One buffer is reused across calls and reset at the start of each encodeKeyCode.
     */
    private val summary = StringBuilder()

    override fun startDefaultActionEdit(ralviMexActionItemObject: RalviMex.RalviMexAction) {
        try {
            val bundle = Bundle()
            val param = QueryParams()
            param.from = R.id.action_toggle
            param.supportScene24gConvert = false
            param.includeDevice = true
            param.includeScene = false
            param.includeDeviceMacro = true
            param.includeBleDevice = true
            param.includeDeviceLink = false
            param.includeDevicePowerHelp = false
            // Scopes the chooser to the current device model's id.
            param.deviceSid = getDeviceModel().id
            // 选择模式: 1 切换, 2 按键
            if (ralviMexActionItemObject.index != -1) {
                param.chooseMode = 1
            } else {
                param.chooseMode = 2
            }

            bundle.putString("extra_choose_params", param.toJson().toString())
            bundle.putString("Intents:extra_title", getString(R.string.add_action))
            // The first launch passes false, so the chooser starts fresh. Later launches ask it to
            // restore its last state.
            bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !isFirstChooserLaunch)
            SceneAndDeviceKeyChooseFragment.launch(context, bundle)
            if (isFirstChooserLaunch) {
                isFirstChooserLaunch = false
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun setPanelVisible(show: Boolean) {
        super.setPanelVisible(show)
        if (show) {
            // Each view is looked up in actionPanelContent and changed only if present. The hint
            // and key grid are shown; the key group and empty views are hidden.
            var v = actionPanelContent.findViewById<View?>(R.id.hint_with_image)
            v?.setVisibility(View.VISIBLE)

            v = actionPanelContent.findViewById(R.id.keyGroupContainer)
            v?.visibility = View.GONE

            v = actionPanelContent.findViewById(R.id.keyGridContainer)
            v?.visibility = View.VISIBLE

            v = actionPanelContent.findViewById(R.id.emptyContainer)
            v?.visibility = View.GONE
        }
    }

    override fun encodeKeyCode(deviceKeyObject: DeviceKey): String {
        summary.setLength(0)
        // Only the first key value is used. For example, group "tv", name "Power" and value "12"
        // give "tv/Power:12".
        val keyObject: DeviceKey.KeyValue = deviceKeyObject.getKeyValue(0)
        summary.append(keyObject.group).append("/").append(deviceKeyObject.name).append(":")
            .append(keyObject.value)
        return summary.toString()
    }

    override fun createDeviceModel(): DeviceControllerObject? {
        // Returns the first home remote whose MAC equals the rule's deviceMac, or null if none
        // matches.
        for (device in ICLickRemoteHelper.getHomeRemotes()) {
            if (device.mac.equals(ruleObject.deviceMac)) {
                return device
            }
        }
        return null
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v.getId() == R.id.hub_sub_link) {
            // The link action is built with fixed values and saved straight away, without opening
            // a chooser.
            val actionObject = RalviMex.RalviMexAction()
            // 21: 联动动作
            actionObject.type = 21
            actionObject.actionName = getString(R.string.supericlick_link)
            actionObject.deviceName = getString(R.string.editor)
            actionObject.code = "1"
            saveActionItem(actionObject)
            setPanelExpanded(false)
        } else {
            super.onClick(v)
        }
    }

    override fun setPanelExpanded(show: Boolean) {
        super.setPanelExpanded(show)
        if (show) {
            //不需要延迟X分钟
            var v = bottomSheetView.findViewById<View?>(R.id.hub_sub_delay_on)
            v?.visibility = View.GONE
            //不需要延迟X分钟
            v = bottomSheetView.findViewById(R.id.hub_sub_delay_off)
            v?.visibility = View.GONE

            //不需要'Turn on system
            v = bottomSheetView.findViewById(R.id.hub_sub_turn_system_on)
            v?.visibility = View.GONE
            //不需要'Turn off system
            v = bottomSheetView.findViewById(R.id.hub_sub_turn_system_off)
            v?.visibility = View.GONE
            //不需要'Turn off devices
            v = bottomSheetView.findViewById(R.id.hub_sub_turn_devices_off)
            v?.visibility = View.GONE

            v = bottomSheetView.findViewById<View?>(R.id.hub_sub_link)
            v?.visibility = View.VISIBLE
            // Registers this fragment as the click handler, so onClick above saves the link
            // action.
            v?.setOnClickListener(this)
        }
    }
}
