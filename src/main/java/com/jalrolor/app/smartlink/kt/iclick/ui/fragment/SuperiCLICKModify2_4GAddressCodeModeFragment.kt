/*
 * A study-code screen whose panel lets the user type a short hex address and send one of three
 * keys built from it through the study manager. createPanelFragment creates the custom panel,
 * gives it the screen's arguments and makes this fragment its study manager. onInitViews then
 * replaces the container's content with that panel and shows an entry message shortly afterwards.
 * Each button click checks the address and that the manager is ready, then hands the matching key
 * to testStudyCode.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment

import app.device.command.DeviceKey
import app.util.ByteUtils
import app.common.toast.SmartLinkApplication
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

class SuperiCLICKModify2_4GAddressCodeModeFragment : SuperiCLICKStudyCodeModeFragment() {

    open class ModifySuperBridge2_4GAddress : StudyCodeModePanelFragment() {

        /**
         * Set in onViewCreated. onClick reads the text from this field to build the address.
         */
        var addressInput: EditText? = null

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.debug_panel_fragment_for_test2_4g_address, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<Button>(R.id.set24GAddress).setOnClickListener(this)
            view.findViewById<Button>(R.id.test24GNewAddress).setOnClickListener(this)
            view.findViewById<View>(R.id.set24GCH1Button).setOnClickListener(this)
            addressInput = view.findViewById(R.id.modify24GAddress)
        }

        override fun onClick(view: View?) {
            if(view != null) {
                // The fixed "0300" prefix is 4 characters, so only a trimmed input of exactly 4
                // characters passes the length check. For example, "A1B2" gives "0300A1B2".
                val address = "0300${addressInput?.text.toString().trim()}"
                // 长度校验
                if (address.length == 8) {
                    try {
                        // The result is discarded: the call only checks that the address parses as
                        // hex. A NumberFormatException from it goes to the catch below, and
                        // nothing is sent.
                        ByteUtils.hexToBytes(address)
                        val channel = studyManager
                        // If the manager is not ready, the click does nothing and shows no
                        // message.
                        if (channel.isReady()) {
                            when (view.id) {
                                R.id.set24GCH1Button -> {
                                    val command: DeviceKey? = createCh1Command("SuperiCLICKModify2_4GAddressCodeModeFragment", address)
                                    if (command != null) {
                                        testStudyCode(command)
                                    }
                                }

                                R.id.test24GNewAddress -> {
                                    val command: DeviceKey? = buildTestCommand("SuperiCLICKModify2_4GAddressCodeModeFragment", address)
                                    if (command != null) {
                                        testStudyCode(command)
                                    }
                                }

                                R.id.set24GAddress -> {
                                    // Uses the non-macro form, so the plain set-address code key
                                    // is sent.
                                    val command: DeviceKey? = buildSetAddressCommand("SuperiCLICKModify2_4GAddressCodeModeFragment", address)
                                    if (command != null) {
                                        testStudyCode(command)
                                    }
                                }
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onInitViews(view: View) {
        super.onInitViews(view)
        // Clears the container's existing views before the panel fragment is placed in it.
        panelContainer.removeAllViews()
        // Relies on studyPanel already having been set by createPanelFragment.
        childFragmentManager.beginTransaction().replace(R.id.panel_container, studyPanel).commit()
        // commit() runs the transaction asynchronously. The 200 ms delay gives the panel time to
        // be attached before its message is set.
        SmartLinkApplication.current().postDelayed({ studyPanel.showEnterModeMessage(getString(R.string.msg_iclick_2_4g_auto_new_addr)) },  200)
    }

    override fun createPanelFragment() {
        studyPanel = ModifySuperBridge2_4GAddress()
        studyPanel.arguments = args
        // The panel sends its keys back through this fragment as study manager, which is what
        // studyManager and testStudyCode in the panel refer to.
        studyPanel.setStudyManager(this)
    }
}
