/*
 * Hosts a panel fragment whose class is picked at runtime and acts as its study manager, turning
 * the panel's template requests into gateway commands. launch stores the panel class name in the
 * arguments, and createPanelFragment reads it back, creates the panel by reflection and hands it
 * this fragment. requestSyncPreferences and requestClearCommand build commands stamped with
 * currentDevice and send them. requestOptions supplies a device, asking the user to pick one when
 * none is set. Command results go through the base class first and then reach the panel only when
 * it is a PelriRoRestoreTemplateFragment.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup.PelriRoRestoreTemplateFragment
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoStudyCodeModeFragment
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import app.command.CommandFactory
import app.device.command.CommandList
import app.device.command.DeviceControllerObject
import app.heatpump.DeviceState
import systemTimeValue.CommandCallback
import systemTimeValue.OptionsSelectedCallback
import systemTimeValue.PreferenceSyncListener
import app.util.ByteUtils
import app.util.DebugLog
import com.jalrolor.app.smartlink.R

class PelriRoTemplateCodeModeFragment : PelriRoStudyCodeModeFragment(),
    PreferenceSyncListener, CommandCallback {
    override fun requestSyncPreferences(preferencesData: String?): Boolean {
        DebugLog.debugPrint(
            "PelriRoTemplateCodeModeFragment",
            "requestSyncPreferences $preferencesData"
        )
        // The incoming hex text is decoded to raw bytes and sent as preference item 161. The
        // Boolean result is whatever sendCommand reports.
        val command = CommandFactory.buildPreferenceItemSetCommand(
            161,
            ByteUtils.hexToBytes(preferencesData)
        )
        command.isSetCommand = true
        command.isTemplateCommand = true
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.command_set_params
        // Stamping the device must come after the flags are set so the command is fully built
        // before sendCommand.
        command.updateFrom(currentDevice)

        return sendCommand(command)
    }

    override fun createPanelFragment() {
        //get the panel class name
        requireArguments().let {
            // The key must match the one written by launch, or className is empty and no panel is
            // created.
            val className = it.getString ("PelriRoTemplateCodeModeFragment:extra_set_class_name")
            if (!TextUtils.isEmpty(className)) {
                try {
                    // Reflection needs a fully qualified class name with a public no-arg
                    // constructor that is a StudyCodeModePanelFragment. Any failure is only
                    // printed and leaves panelFragment as it was.
                    val clz = Class.forName(className)
                    panelFragment = clz.newInstance() as StudyCodeModePanelFragment
                    // The panel shares this fragment's argument Bundle, so it sees the same
                    // extras, including the class-name key.
                    panelFragment!!.arguments = arguments
                    panelFragment!!.setStudyManager(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取主机信息
     * requestOptions 请求接口
     * deliverOptions 获取结果
     */

    fun requestOptions(optionsSelectedCallback: OptionsSelectedCallback<DeviceControllerObject>) {
        // With a device already selected, the callback fires at once. Otherwise the picker runs
        // and the callback waits for the user's choice.
        currentDevice?.let {
            optionsSelectedCallback.onOptionsSelected(it)
        }?: run {
            //缺少设备，弹出选择设备窗口，让用户选择
            showDevicePicker {
                deliverOptions(optionsSelectedCallback, it)
            }
        }
    }

    /**
     * 设置当前选择的设置，并回调给模板
     */
    private fun deliverOptions(callback: OptionsSelectedCallback<DeviceControllerObject>, dataController: DeviceControllerObject?) {
        // A null selection, such as a dismissed picker, is dropped without calling the callback. A
        // real selection also becomes currentDevice, so later calls skip the picker.
        dataController?.let {
            currentDevice = it
            callback.onOptionsSelected(it)
        }
    }

    override fun onCommandExecuteSuccess(commandObject: CommandList.Command, newDataController: DeviceState?) {
        // The base handling runs before the panel is told, in all three result callbacks, and
        // other panel types get nothing forwarded.
        super.onCommandExecuteSuccess(commandObject, newDataController)
        val fragment = panelFragment
        if (fragment is PelriRoRestoreTemplateFragment) {
            fragment.onCommandExecuteSuccess(commandObject, newDataController)
        }
    }

    override fun onCommandExecuteFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        super.onCommandExecuteFail(commandObject, newDataController)
        val fragment = panelFragment
        if (fragment is PelriRoRestoreTemplateFragment) {
            fragment.onCommandExecuteFail(commandObject, newDataController)
        }
    }

    override fun onCommandFail(commandObject: CommandList.Command, newDataController: DeviceState?) {
        super.onCommandFail(commandObject, newDataController)
        val fragment = panelFragment
        if (fragment is PelriRoRestoreTemplateFragment) {
            fragment.onCommandFail(commandObject, newDataController)
        }
    }

    /**
     * extraData is only logged and does not change the command.
     */
    override fun requestClearCommand(extraData: String?): Boolean {
        DebugLog.debugPrint(
            "PelriRoTemplateCodeModeFragment",
            "requestClearCommand $extraData"
        )
        val command = CommandFactory.buildClearScenesCommand()
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway
        command.commandId = R.id.command_clear
        // 15 * 1000 gives an expiry window of 15000 ms.
        command.expiryOffset = (15 * 1000).toLong()
        command.isTemplateCommand = true
        command.updateFrom(currentDevice)
        return sendCommand(command)
    }

    companion object {
        // opens this fragment in FragmentHostActivity with the given panel class
        @JvmStatic
        fun launch(context: Context, args: Bundle?, className: String) {
            // A null Bundle becomes a fresh one. A non-null Bundle from the caller is changed in
            // place.
            var args = args
            if (args == null) {
                args = Bundle()
            }
            // A caller-supplied title is kept, and the default title is used only when the key is
            // absent.
            if (!args!!.containsKey("Intents:extra_title")) {
                args!!.putString(
                    "Intents:extra_title",
                    context.getString(R.string.title_bxk_detail)
                )
            }
            // extra_className tells FragmentHostActivity to show this fragment. The panel class
            // travels separately under the key read by createPanelFragment.
            args!!.putString(
                "extra_className",
                PelriRoTemplateCodeModeFragment::class.java.getName()
            )
            args!!.putString(
                "PelriRoTemplateCodeModeFragment:extra_set_class_name",
                className
            )
            FragmentHostActivity.launch(context, args)
        }
    }
}
