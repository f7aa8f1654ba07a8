/*
 * A dialog that asks for an account ID and a password, trims both and passes them to a callback
 * set by the caller when the confirm button is pressed. The ID is read from the base class's input
 * view, and the password from an extra field that is looked up after the view is created.
 * setInitialValue stores a value and marks it as pending, so that applyDefaultText can later write
 * it into the password field with the cursor at the end. If the callback does not claim the click,
 * the base dialog listener gets a positive-button click, or the dialog is dismissed.
 */
package com.jalrolor.app.smartlink.kt

import app.util.DebugLog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment

class MultiAccountManageQueryAccountInputDialogFragment : com.melritor.app.kit.ui.fragment.QADKInputDialogFragment() {

    /**
     * Null until onViewCreated runs. onClick dereferences it with !!, so a confirm click must not
     * be handled before the view exists.
     */
    private var accountPwdInput: EditText? = null
    private var inputCallback: AccountInfoInputCallback? = null
    private var initialValue: String = ""


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountPwdInput = view.findViewById(com.melritor.app.kit.R.id.accountPwdInput)
        setCancelOptions(false, true)
    }

    override fun applyDefaultText() {
        super.applyDefaultText()
        accountPwdInput?.run {
            setText(initialValue)
            setSelection(text.length)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_multi_account_manage_query_account_input, container, false)
    }

    override fun onStart() {
        super.onStart()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill flags exist only from API 26, hence the version check. Marking the decor
            // view as important lets autofill offer values for the dialog's fields.
            dialog?.window?.decorView?.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES)
        }
    }

    fun setInputCallback(onAccountInfoInputCallback: AccountInfoInputCallback) {
        this.inputCallback = onAccountInfoInputCallback
    }

    fun setInitialValue(newValue: String) {
        this.initialValue = newValue
        // The setText below only has an effect once the view exists. The stored value and the
        // pending flag cover a call made before that.
        this.textPending = true
        accountPwdInput?.setText(newValue)
    }

    override fun onClick(view: View) {
        DebugLog.debugPrint("MultiAccountManageQueryAccountInputDialogFragment", "onClick button_confirm true")
        if (view.id == com.melritor.app.kit.R.id.button_confirm) {
            val userID = inputView.text.toString().trim();
            val userPwd = accountPwdInput!!.text.toString().trim();
            // If either field is blank after trimming, nothing happens and the dialog stays open.
            if(!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(userPwd)) {
                // A missing callback counts as false, so the click falls through to the default
                // handling below.
                var intercept = inputCallback?.onAccountInfoInput(userID, userPwd)?:false
                DebugLog.debugPrint("MultiAccountManageQueryAccountInputDialogFragment", "onClick button_confirm $intercept")
                if (intercept) {
                    return
                }
                val callback = callback
                if (callback != null) {
                    callback.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                } else {
                    dismissAllowingStateLoss()
                }
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * Returning true means the receiver handled the input itself and the dialog does nothing more.
     * Because this is a fun interface, a lambda can be passed.
     */
    fun interface AccountInfoInputCallback {
        fun onAccountInfoInput(accountID: String, accountPwd: String):Boolean
    }
}
