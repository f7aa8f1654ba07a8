/*
 * A support screen that looks up, removes or adds a device by the MAC typed into one text field,
 * each through one call on apiClient. A button click reads and trims the field and checks it. It
 * then starts a coroutine on the fragment's lifecycleScope. That coroutine shows a progress
 * dialog, runs the call on the IO dispatcher, closes the dialog on the main thread and reports the
 * outcome in a toast. A lookup writes its match back into the same field, so it can be used to
 * fill in a full address before adding or removing.
 */
package com.jalrolor.app.smartlink.kt.offlineuser

import com.jalrolor.app.smartlink.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.common.toast.SmartLinkApplication
import account.AccountManager
import mode.ModeUtils
import com.melritor.app.kit.ui.fragment.QADKFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineSupporterHomeFragment : QADKFragment(), View.OnClickListener {
    /**
     * Built when the fragment instance is constructed, so it is bound to whatever account object
     * AccountManager holds at that moment and is never rebuilt afterwards.
     */
    private val apiClient = ModeUtils(AccountManager.getInstance().getAccountObject())
    /**
     * Assigned in onViewCreated; the click handlers rely on the view existing before any button
     * can fire.
     */
    private lateinit var device_mac_input: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_supporter_home_v4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        device_mac_input = view.findViewById(R.id.deviceMacInput)
        view.findViewById<View>(R.id.queryDeviceButton).setOnClickListener(this)
        view.findViewById<View>(R.id.deleteDeviceButton).setOnClickListener(this)
        view.findViewById<View>(R.id.addDeviceButton).setOnClickListener(this)
    }

    /**
     * A lookup accepts any non-empty text. Remove and add need exactly 12 characters after
     * trimming, and only the length is checked. For example "AABBCCDDEEFF" passes, while
     * "AA:BB:CC:DD:EE:FF" (17 characters) gets the error toast.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.queryDeviceButton) {
            val mac = device_mac_input.text.toString().trim()
            // Blank input for a lookup is ignored silently, with no toast.
            if (mac.isNotEmpty()) {
                queryDevice(mac)
            }
        } else if (id == R.id.deleteDeviceButton) {
            val mac = device_mac_input.text.toString().trim()
            if (mac.length == 12) {
                unbindDevice(mac, true)
            } else {
                SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.text_mac_address_error))
            }
        } else if (id == R.id.addDeviceButton) {
            val mac = device_mac_input.text.toString().trim()
            if (mac.length == 12) {
                addJF(mac)
            } else {
                SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.text_mac_address_error))
            }
        }
    }

    private fun queryDevice(mac: String) {
        lifecycleScope.launch {
            showProgress("")
            try {
                val result = withContext(Dispatchers.IO) {
                    apiClient.queryMacList(mac)
                }
                // The dialog is closed before branching, so it goes away whether the result is
                // empty, single or multiple.
                dismissProgressDialog()
                // One match is written straight into the field. Several matches open a chooser
                // whose selected entry replaces the field text. No match shows a toast.
                if (result.isNotEmpty()) {
                    if (result.size == 1) {
                        device_mac_input.setText(result[0])
                    } else {
                        MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(R.string.text_select_tip)
                            .setItems(result.toTypedArray()) { _, which ->
                                device_mac_input.setText(result[which])
                            }.show()
                    }
                } else {
                    SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.text_select_empty))
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(requireActivity(), e.message)
            }
        }
    }

    /**
     * The Boolean returned by removeDevice picks the success or failure string shown to the user.
     */
    private fun unbindDevice(deviceMac: String, restoreJF: Boolean) {
        lifecycleScope.launch {
            showProgress("")
            try {
                val result = withContext(Dispatchers.IO) {
                    apiClient.removeDevice(deviceMac)
                }
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(
                    requireActivity(),
                    getString(if (result) R.string.text_load_success else R.string.text_load_fail)
                )
            } catch (e: Exception) {
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(requireActivity(), e.message)
            }
        }
    }

    /**
     * Same flow as unbindDevice, with addDevice's Boolean result selecting the message.
     */
    private fun addJF(mac: String) {
        lifecycleScope.launch {
            showProgress("")
            try {
                val result = withContext(Dispatchers.IO) {
                    apiClient.addDevice(mac)
                }
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(
                    requireActivity(),
                    getString(if (result) R.string.text_load_success else R.string.text_load_fail)
                )
            } catch (e: Exception) {
                dismissProgressDialog()
                SmartLinkApplication.current().showToast(requireActivity(), e.message)
            }
        }
    }
}
