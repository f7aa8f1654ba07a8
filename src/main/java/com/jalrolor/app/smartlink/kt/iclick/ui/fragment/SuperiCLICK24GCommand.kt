/*
 * Builds the keys used to set, test and switch the channel of a device address, and opens the
 * address-editing page. Each builder creates a DeviceKey of keyType 15 with one hex code value.
 * That value is a fixed prefix followed by the address string, which is appended exactly as given,
 * and the key is logged under the caller's tag. The caller passes the full address; the modify
 * panel, for example, passes its own prefix plus the user input.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment

import app.device.command.DeviceKey
import app.util.DebugLog
import android.content.Context
import android.os.Bundle
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.activity.FragmentHostActivity

/**
 * 设置2.4g通道
 */
internal fun createCh1Command(tag: String, device2_4GAddress: String): DeviceKey? {
    val key = DeviceKey()
    key.keyType = 15
    key.name = "2.4CH1"
    val codeItem = DeviceKey.KeyValue()
    codeItem.type = DeviceKey.TYPE_CODE
    codeItem.format = DeviceKey.FORMAT_HEX
    // With address "0300A1B2" the value becomes "0200f0010300A1B2".
    codeItem.value = "0200f001$device2_4GAddress"
    key.values.add(codeItem)
    DebugLog.debugPrint(tag, "getSet2_4gCH1Object $key")
    return key
}

/**
 * 设置2.4g的设备地址
 */
internal fun buildSetAddressCommand(tag:String, device2_4GAddress: String, isMacro: Boolean = false) : DeviceKey? {
    val key = DeviceKey()
    key.keyType = 15
    key.name = "2.4Set"
    // In macro mode the code is a TYPE_MACRO value with its own prefix. The key holding it is then
    // wrapped by createMacroKey, and the wrapper is returned instead of the key.
    if (isMacro) {
        val codeItem = DeviceKey.KeyValue()
        codeItem.type = DeviceKey.TYPE_MACRO
        codeItem.format = DeviceKey.FORMAT_HEX
        codeItem.value = "1e0200ffff$device2_4GAddress"
        key.values.add(codeItem)
        val macroKey = DeviceKey.createMacroKey(15, "Set", mutableListOf(key))
        DebugLog.debugPrint(tag, "getSet2_4gAddressKeyObject Macro SetAddressKey $macroKey")
        return macroKey
    }
    val codeItem = DeviceKey.KeyValue()
    codeItem.type = DeviceKey.TYPE_CODE
    codeItem.format = DeviceKey.FORMAT_HEX
    codeItem.value = "0200ffff$device2_4GAddress"
    key.values.add(codeItem)
    DebugLog.debugPrint(tag, "getSet2_4gAddressKeyObject SetAddressKey $key")
    return key
}

/**
 * 测试2.4g的设备地址
 */
internal fun buildTestCommand(tag: String, device2_4GAddress: String, testKeyCode: String = "01E20000"): DeviceKey? {
    val key = DeviceKey()
    key.keyType = 15
    key.name = "2.4Test"
    val codeItem = DeviceKey.KeyValue()
    codeItem.type = DeviceKey.TYPE_CODE
    codeItem.format = DeviceKey.FORMAT_HEX
    // The test code goes first and the address follows. The default code is used unless the caller
    // passes another one.
    codeItem.value = testKeyCode + device2_4GAddress
    key.values.add(codeItem)
    DebugLog.debugPrint(tag, "getTest2_4gAddressKeyObject TestAddressKey $key")
    return key
}

fun openModifyAddressPage(context: Context, extraArgs: Bundle?) {
    // A caller-supplied bundle is filled in directly rather than copied, so its title and class
    // entries change.
    val bundle = extraArgs ?: Bundle()
    //如果没有传入Title，则使用修改地址的title
    if(!bundle.containsKey("Intents:extra_title")) {
        bundle.putString("Intents:extra_title", context.getString(R.string.superbridge_modify_address_title))
    }
    // This entry is always overwritten, so the page shown is always the address-modify fragment.
    bundle.putString("extra_className", SuperiCLICKModify2_4GAddressCodeModeFragment::class.java.name)
    FragmentHostActivity.startFragment(context, bundle)
}
