/*
 * Input dialog that adds an output-port radio group and two buttons to the 2.4G address field. The
 * send button passes the trimmed address, the selected radio's tag and a changed flag to
 * onInputSubmitted. If that returns true the dialog stays open; otherwise the base confirm
 * listener runs, or the dialog closes. The next button reports the address and output to
 * onOutputSelected and leaves the dialog open.
 */
package com.jalrolor.app.smartlink.superbridge.ip

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment

/**
 * 扩展版输入对话框：除2.4G地址外，再选择对应的输出口。
 */
class RF2_4GIPOutputConfigDialogFragment : QADKInputDialogFragment() {

    interface OutputConfigCallback {
        /**
         * @return 若返回 true 表示回调已自行处理，弹窗不再继续；否则执行确定按钮监听或关闭弹窗。
         */
        fun onInputSubmitted(new2_4gInput: String, outputCom: String, changed: Boolean): Boolean
        fun onOutputSelected(new2_4gInput: String, outputCom: String)
    }

    /**
     * Kept apart from the base class's confirm listener, which is still used when this callback
     * does not stop the click.
     */
    private var callback2: OutputConfigCallback? = null
    /**
     * The tag of this button is the output value passed to the callbacks.
     */
    private var selectedRadio: RadioButton? = null

    fun setOutputCallback(callback: OutputConfigCallback) {
        this.callback2 = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rf2_4g_com_output_config_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The output section is optional; without it selectedRadio stays null and the output is
        // sent as an empty string.
        if (view.findViewById<View?>(R.id.output_container) != null) {
            val group = view.findViewById<RadioGroup>(R.id.output_group)!!
            group.setOnCheckedChangeListener { g, checkedId ->
                selectedRadio = g.findViewById<RadioButton?>(checkedId)
            }
            // Checking the first output fires the listener above, so one output is selected from
            // the start.
            group.check(R.id.output_com1)
        }
        val nextBtn = view.findViewById<View>(R.id.ipoutput_btn_next)!!
        nextBtn.setOnClickListener(this)
        view.findViewById<View>(R.id.ipoutput_btn_send)!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ipoutput_btn_send -> {
                // Blank input returns at once, so the callback is not called and the dialog stays
                // open.
                val input = inputView.text.toString().trim()
                    .let { if (it.isNotEmpty()) it else null } ?: return
                callback2?.let { callback ->
                    val selectOutput =
                        (selectedRadio?.tag)?.toString() ?: ""
                    if (callback.onInputSubmitted(
                            input,
                            selectOutput,
                            !TextUtils.equals(
                                input,
                                defaultText
                            )
                        )
                    ) {
                        // 回调吞掉默认关闭逻辑
                        return
                    }
                }
                // 未被回调拦截时执行确定按钮监听，没有监听则关闭弹窗
                val listener = callback
                if (listener != null) {
                    // -1 is DialogInterface.BUTTON_POSITIVE, so the listener sees a normal confirm
                    // click.
                    listener.onClick(dialog, -1)
                } else {
                    dismiss()
                }
            }
            R.id.ipoutput_btn_next -> {
                // Unlike send, blank input is allowed and passed on as an empty string.
                val input = inputView.text.toString().trim().let { if (it.isNotEmpty()) it else null }
                callback2?.onOutputSelected(input?:"", (selectedRadio?.tag)?.toString() ?: "")
            }
            else -> super.onClick(v)
        }
    }
}
