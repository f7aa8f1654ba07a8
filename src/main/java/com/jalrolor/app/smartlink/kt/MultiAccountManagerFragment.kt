/*
 * Lists the sub-accounts tied to one main account, fetched through the gateway method
 * app.accountmanage.list, and lets the user copy, edit, delete or log into each one. The login
 * pair typed into the query dialog is kept in the shared MultiAccountInfo.cachedAccount and in
 * default preferences. Every gateway call here and in NewItemFragment reads it with !!, so it must
 * be set before any of them runs. onRefreshResult puts a main-account row in front of each fetched
 * list. NewItemFragment, hosted in its own activity, posts each created or updated entry over
 * EventBus to onMultiAccountInfoChangeEvent, which replaces or inserts it in accountList.
 */
package com.jalrolor.app.smartlink.kt

import account.Account
import account.AccountManager
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import core.BaseFavorConfig
import app.common.toast.SmartLinkApplication
import com.jalrolor.app.smartlink.R
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch
import com.melritor.app.kit.ui.fragment.BaseDialogFragment
import com.melritor.app.kit.ui.fragment.QADKFragment
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment
import com.melritor.app.kit.widget.QADKRecyclerView
import com.melritor.app.kit.widget.RecyclerBaseAdapter
import app.core.MainHandler
import dialog.DialogHelper
import app.command.GatewayRequestHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import search.SearchableItem
import app.util.ApiResponse
import app.util.DebugLog
import app.util.Md5Util
import app.util.PreferenceHelper
import app.util.RequestHelper
import java.util.Locale
import kotlin.properties.Delegates

/**
 * loadDataInBackground builds an ApiResponse with a synchronous gateway call. onRefreshResult then
 * turns that response into the row list before handing the result to the base class.
 */
class MultiAccountManagerFragment : AbstractSimpleRecyclerViewRefreshFragmentWithFabAndSearch<MultiAccountManagerFragment.MultiAccountInfo>(){
    /**
     * Set only in createAdapter. The view holder and the click handlers read rows through it.
     */
    private var adapter3: RecyclerBaseAdapter<MultiAccountInfo>? = null
    /**
     * Rows on screen. Each non-zero refresh result replaces it with the server list plus the
     * main-account row at index 0. deleteAccount and onMultiAccountInfoChangeEvent then edit it in
     * place and redraw it with showItems.
     */
    private var accountList: ArrayList<MultiAccountInfo> = ArrayList(100)
    /**
     * Row picked for login through option 4. onActivityResult saves its subAddress after that
     * login succeeds.
     */
    private var selectedAccount: MultiAccountInfo? = null
    /**
     * Request code for the login activity started from this screen. onActivityResult handles only
     * results that carry this value.
     */
    private val requestCode = 1

    /**
     * Binds one account row. onClick casts the clicked view's tag to this type and uses
     * accountInfo, which holds the row from the most recent bindData.
     */
    private inner class DeviceManagerViewHolder(holderView: View) : QADKRecyclerView.BaseViewHolder<MultiAccountInfo>(holderView) {
        private val mobileText: TextView = holderView.findViewById(R.id.mobile)
        private val pwdText: TextView = holderView.findViewById(R.id.pwd)
        private val subAddressText: TextView = holderView.findViewById(R.id.subAddress)
        private val loginTimeText: TextView = holderView.findViewById(R.id.loginTimeText)
        private val timeText: TextView = holderView.findViewById(R.id.timeStr)
        /**
         * The notNull delegate throws IllegalStateException if accountInfo is read before the
         * first bindData.
         */
        var accountInfo by Delegates.notNull<MultiAccountInfo>()
        override fun bindData(data: MultiAccountInfo, position: Int) {
            super.bindData(data, position)
            // The row is read from adapter3 by position rather than from the data argument, so
            // createAdapter must already have set adapter3.
            accountInfo = adapter3!!.getItem(position)

            mobileText.text = accountInfo.mobile
            // The current-user row, which is the main account, gets the password variation so its
            // password is masked. Sub-account passwords show as plain text.
            pwdText.inputType = if (accountInfo.isCurrentUser) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
            pwdText.text = accountInfo.pwd
            // An empty field hides its line instead of showing a label with nothing after it.
            // Login time and time below follow the same rule.
            if (accountInfo.subAddress.isEmpty()) {
                subAddressText.visibility = View.GONE
            } else {
                subAddressText.text = getString(R.string.sub_address_string, accountInfo.subAddress)
                subAddressText.visibility = View.VISIBLE
            }
            if (accountInfo.loginTimeStr.isNotEmpty()) {
                loginTimeText.text = SmartLinkApplication.current().getString(R.string.login_time_string, accountInfo.loginTimeStr)
                loginTimeText.visibility = View.VISIBLE
            } else {
                loginTimeText.visibility = View.GONE
            }
            if (accountInfo.timeStr.isNotEmpty()) {
                timeText.visibility = View.VISIBLE
                timeText.text = SmartLinkApplication.current().getString(R.string.time_string, accountInfo.timeStr)
            } else {
                timeText.visibility = View.GONE
            }
        }

    }

    /**
     * The adapter starts with null. Rows reach it after each refresh through the base class and
     * showItems.
     */
    override fun createAdapter(): RecyclerBaseAdapter<MultiAccountInfo>? {
        adapter3 = object : RecyclerBaseAdapter<MultiAccountInfo>(null) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QADKRecyclerView.BaseViewHolder<*> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_multi_account_manager, parent, false)
                return DeviceManagerViewHolder(view)
            }
        }
        return adapter3
    }

    /**
     * Fetches the sub-account list for cachedAccount, sending the password as the upper-cased MD5
     * string of the cached plain password. A response that is not a success, or whose data array
     * is missing or empty, gets an empty list as its result. A JSONException, such as one from
     * parseList on an element that is not an object, becomes an ApiResponse with code -1 and the
     * app's error message.
     */
    override fun loadDataInBackground(): Any {
        try {
            val params = JSONObject()
            // Throws NullPointerException if no query-dialog confirmation has set cachedAccount.
            val account = MultiAccountInfo.cachedAccount!!
            params.put("mobile", account.mobile)
            params.put("pwd", Md5Util.md5(account.pwd).uppercase(java.util.Locale.getDefault()))//md5(密码)
            val response = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequestChecked("app.accountmanage.list", params, true))
            val accountList: ArrayList<MultiAccountInfo> = if (response != null && response.isSuccess() && response.dataArray != null && response.dataArray.length() > 0) {
                MultiAccountInfo.parseList(response.dataArray)
            } else {
                arrayListOf()
            }
            // The parsed rows travel to onRefreshResult in the response's result field.
            response.result = accountList
            return response!!
        } catch (e: JSONException) {
            e.printStackTrace()
            val coreErrMsg = SmartLinkApplication.current().getErrorMessage(e)
            val errorResponse = ApiResponse()
            errorResponse.code = -1
            errorResponse.message = coreErrMsg
            return errorResponse
        }
    }

    /**
     * Code 0 clears the cached login, shows the server message and reopens the query dialog. It
     * returns without calling super, so the list stays as it was. Every other code takes the else
     * branch, including -1 from loadDataInBackground. That branch rebuilds accountList with the
     * main-account row first and then passes the result to super.
     */
    override fun onRefreshResult(result: Any?) {
        if (result is ApiResponse) {
            val response = result

            if (response.code == 0) {
                MultiAccountInfo.cachedAccount = null
                MainHandler.getInstance().showToast(response.message)
                showQueryAccountDialog()
                return
            } else {
                // The main-account row copies cachedAccount's mobile and pwd, and keeps an empty
                // ownerUid and recordId -1. isCurrentUser is therefore true for it, and it gets
                // the owner menu. For example, cachedAccount A/p gives a row A/p that matches. A
                // server row A/p with a uid does not match.
                val mainAccount = MultiAccountInfo().apply {
                    subAddress = getString(R.string.main_account)
                    mobile = MultiAccountInfo.cachedAccount!!.mobile
                    pwd = MultiAccountInfo.cachedAccount!!.pwd
                }
                accountList = response.result as ArrayList<MultiAccountInfo>
                // Inserting at index 0 keeps the main account first after every refresh.
                accountList.add(0, mainAccount)
            }
        }
        super.onRefreshResult(result)
    }

    /**
     * A long press copies the row's mobile and password (option 2) without showing a menu.
     */
    override fun onItemLongClick(adapterPosition: Int) {
        super.onItemLongClick(adapterPosition)
        val accountInfo = adapter3?.getItem(adapterPosition) ?: return
        performAccountOption(accountInfo, 2)
    }

    /**
     * The chosen menu index is mapped to an option code by onOwnerOptionSelected or
     * onMemberOptionSelected. The order of entries in each string array must therefore match those
     * when blocks.
     */
    override fun onItemClick(adapterPosition: Int) {
        val accountInfo = adapter3?.getItem(adapterPosition) ?: return
        val menuId = if (accountInfo.isCurrentUser) R.array.multi_account_options_owner else R.array.multi_account_options_member
        val clickListener: DialogInterface.OnClickListener = if (accountInfo.isCurrentUser) {
            DialogInterface.OnClickListener { dialog, which -> onOwnerOptionSelected(accountInfo, dialog, which) }
        } else {
            DialogInterface.OnClickListener { dialog, which -> onMemberOptionSelected(accountInfo, dialog, which) }
        }
        com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.dialog_title_select_option).setItems(menuId, clickListener).setNegativeButton(getString(android.R.string.cancel), null).show()
    }

    /**
     * The item id reuses the string resource id R.string.menu_add, which onOptionsItemSelected
     * compares against.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.string.menu_add, Menu.NONE, R.string.add_account), MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.string.menu_add) {
            // With no bundle, NewItemFragment starts blank with recordId -1, which puts it in
            // create mode.
            NewItemFragment.launch(requireContext(), null)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The fab is looked up and disabled before super sets up the view. After the first refresh,
     * the query dialog opens so the user can confirm or change the login pair. Confirming
     * refreshes again with the new pair.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fab = view.findViewById<View>(R.id.fab)
        fab?.isEnabled = false
        super.onViewCreated(view, savedInstanceState)
        DebugLog.debugPrint("MultiAccountInfo", "onViewCreated forceRefresh()")
        refresh()
        setupItemTouchListener()

        showQueryAccountDialog()
    }

    /**
     * Drops focus from the search view whenever the screen stops.
     */
    override fun onStop() {
        super.onStop()
        searchView?.clearFocus()
    }

    /**
     * Handles buttons inside a row. The view's tag must be its DeviceManagerViewHolder; any other
     * tag makes the cast throw ClassCastException.
     */
    override fun onClick(v: View) {
        val holder = v.tag as DeviceManagerViewHolder
        when (v.id) {
            R.id.delete_account_button -> {
                DialogHelper.showConfirmDialog(activity, getString(R.string.dialog_title_delete_account), getString(R.string.dialog_delete_message), getString(android.R.string.ok), getString(android.R.string.cancel), object : DialogHelper.DialogCallback() {
                    override fun onConfirm(dialog: DialogInterface) {
                        super.onConfirm(dialog)
                        deleteAccount(holder.accountInfo)
                    }
                })
            }
            R.id.subAddressAccountLoginButton -> {
                val mobile = holder.accountInfo.mobile
                val pwd = holder.accountInfo.pwd
                // This login path does not set selectedAccount. onActivityResult sees whatever
                // option 4 last stored, or null.
                startActivityForResult(AbstractLoginOrUpdateAccountDialog.createLoginIntent(activity, true, mobile, Md5Util.md5(pwd).uppercase(java.util.Locale.getDefault())), requestCode)
            }
            R.id.modify_account_button -> {
                val bundle = Bundle().apply {
                    // rawJson carries the full server object, so NewItemFragment can rebuild the
                    // entry, including recordId, for an update.
                    putString(EXTRA_BUNDLE_MULTI_ACCOUNT_JSON, holder.accountInfo.rawJson)
                }
                NewItemFragment.launch(requireActivity(), bundle)
            }
        }
    }

    /**
     * Option codes: 1 confirms and deletes, 2 copies mobile and password, 3 opens the editor with
     * the row, and 4 starts the login activity for the row. Any other code does nothing.
     */
    private fun performAccountOption(accountInfo: MultiAccountInfo, optionIndex: Int) {
        when (optionIndex) {
            1 -> {
                DialogHelper.showConfirmDialog(activity, getString(R.string.dialog_title_delete_account), getString(R.string.dialog_delete_message), getString(android.R.string.ok), getString(android.R.string.cancel), object : DialogHelper.DialogCallback() {
                    override fun onConfirm(dialog: DialogInterface) {
                        super.onConfirm(dialog)
                        deleteAccount(accountInfo)
                    }
                })
            }
            2 -> {
                // Mobile and password are joined by a newline. For example, mobile m1 and pwd p1
                // copy as m1, a line break, then p1.
                SmartLinkApplication.current().copyToClipboard("${accountInfo.mobile}\n${accountInfo.pwd}")
            }
            3 -> {
                val bundle = Bundle().apply {
                    putString(EXTRA_BUNDLE_MULTI_ACCOUNT_JSON, accountInfo.rawJson)
                }
                NewItemFragment.launch(requireActivity(), bundle)
            }
            4 -> {
                val mobile = accountInfo.mobile
                val pwd = accountInfo.pwd
                // Kept so onActivityResult can store this row's subAddress after a successful
                // login.
                selectedAccount = accountInfo
                val sb = StringBuilder().apply {
                    // The extra string has the form owner_uid=<ownerUid>. For the main-account row
                    // ownerUid is empty, so the string is just owner_uid=.
                    append("owner_uid=", accountInfo.ownerUid)
                }
                val intent = AbstractLoginOrUpdateAccountDialog.createLoginIntentWithExtra(activity, true, mobile, Md5Util.md5(pwd).uppercase(java.util.Locale.getDefault()), sb.toString())
                startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * The owner menu has two entries: index 0 logs in and index 1 copies. Any other index does
     * nothing.
     */
    private fun onOwnerOptionSelected(accountInfo: MultiAccountInfo, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                performAccountOption(accountInfo, 4)
            }
            1 -> {
                performAccountOption(accountInfo, 2)
            }
        }
    }

    /**
     * The member menu has four entries: index 0 logs in, 1 edits, 2 copies and 3 deletes after
     * confirmation.
     */
    private fun onMemberOptionSelected(accountInfo: MultiAccountInfo, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                performAccountOption(accountInfo, 4)
            }
            1 -> {
                performAccountOption(accountInfo, 3)
            }
            2 -> {
                performAccountOption(accountInfo, 2)
            }
            3 -> {
                performAccountOption(accountInfo, 1)
            }
        }
    }

    // Create dialog for input account and pwd
    private fun showQueryAccountDialog() {
        // Cancelling this dialog dismisses the fragment's host as well, not only the dialog.
        val fragment = MultiAccountManageQueryAccountInputDialogFragment()
        fragment.setTitle(getString(R.string.multi_account_manage))
        fragment.setInputCallback { accountID, accountPwd ->
            //save accountID and pwd into cache
            onQueryAccountConfirmed(accountID, accountPwd)
        }
        fragment.setCallback(object : DialogHelper.DialogButtonListener() {
            override fun onCancel(dialog: DialogInterface?) {
                super.onCancel(dialog)
                BaseDialogFragment.dismissHostFragment(this@MultiAccountManagerFragment)
            }
        })

        // 从缓存中读取账号密码
        fragment.setDefaultText(PreferenceHelper.getInstance().defaultPrefs.getString(CACHE_ACCOUNT_ID_KEY, AccountManager.getInstance().getCurrentAccount().mobile))
        // The id prefill falls back to the current account's mobile when nothing is cached, and
        // the password prefill falls back to an empty string.
        fragment.setInitialValue(PreferenceHelper.getInstance().defaultPrefs.getString(CACHE_ACCOUNT_PWD_KEY, null) ?: "")
        fragment.show(childFragmentManager, "MultiAccountInfo:MultiAccountManage")
    }

    /**
     * Puts the pair into the shared cachedAccount, persists it under the two cache keys with a
     * synchronous commit, and reloads the list with it.
     */
    private fun onQueryAccountConfirmed(accountID: String, accountPwd: String): Boolean {
        val account = Account().apply {
            this.mobile = accountID
            this.pwd = accountPwd
        }
        MultiAccountInfo.cachedAccount = account
        // save account id and pwd into default shared preferences
        PreferenceHelper.getInstance().defaultPrefs.edit()
            .putString(CACHE_ACCOUNT_ID_KEY, accountID)
            .putString(CACHE_ACCOUNT_PWD_KEY, accountPwd).commit()

        refresh()
        return false
    }

    /**
     * The isAdded guard is needed because this runs from a delayed callback, and the fragment may
     * be detached by then.
     */
    private fun scrollToTop() {
        if (isAdded) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Sends app.accountmanage.delete with the cached main login and the row's record_id, showing
     * progress until onComplete.
     */
    private fun deleteAccount(accountInfo: MultiAccountInfo) {
        try {
            val params = JSONObject()
            val account = MultiAccountInfo.cachedAccount!!
            params.put("mobile", account.mobile)
            params.put("pwd", Md5Util.md5(account.pwd).uppercase(java.util.Locale.getDefault()))//md5(密码)
            params.put("record_id", accountInfo.recordId)
            showProgress("")
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked("app.accountmanage.delete", params, true), object : RequestHelper.RequestCallback {
                // On success onComplete redraws accountList with showItems, so the screen shows
                // whatever removal onResult has made to the list. On failure it shows the server
                // message as an error.
                override fun onComplete(serviceResultObject: ApiResponse) {
                    dismissProgressDialog()
                    if (serviceResultObject.isSuccess()) {
                        val stringResponse = serviceResultObject.message
                        SmartLinkApplication.current().showMessage(stringResponse)
                        showItems(accountList)
                    } else {
                        SmartLinkApplication.current().showError(requireActivity(), serviceResultObject.message)
                    }
                }

                // On success, removes the first row whose recordId equals the deleted row's. If no
                // row matches, the list is left as it is.
                override fun onResult(serviceResultObject: ApiResponse) {
                    if (serviceResultObject.isSuccess()) {
                        var removedIndex = -1
                        for (i in 0 until accountList.size) {
                            if (accountList[i].recordId == accountInfo.recordId) {
                                removedIndex = i
                                break
                            }
                        }
                        if (removedIndex != -1) {
                            accountList.removeAt(removedIndex)
                        }
                    }
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Receives entries posted by NewItemFragment on the main thread. A recordId already in the
     * list replaces that row in place; any other entry is inserted at index 0, and the list
     * scrolls to the top 200 ms later. Example: with rows -1, 5, 7, an event with 7 replaces the
     * third row. An event with 9 goes before the main-account row, giving 9, -1, 5, 7.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMultiAccountInfoChangeEvent(multiAccountInfo: MultiAccountInfo) {
        var usedIndex = -1
        for (i in 0 until accountList.size) {
            if (accountList[i].recordId == multiAccountInfo.recordId) {
                usedIndex = i
                break
            }
        }
        if (usedIndex != -1) {
            accountList[usedIndex] = multiAccountInfo
        } else {
            accountList.add(0, multiAccountInfo)
        }
        DebugLog.debugPrint("MultiAccountInfo", "onMultiAccountInfoChangeEvent setDataList() " + accountList.size)
        showItems(accountList)
        if (usedIndex == -1) {
            SmartLinkApplication.current().runDelayed(200) {
                scrollToTop()
            }
        }
    }

    /**
     * After a successful login from this screen, clears the cached query login and stores the
     * selected row's subAddress under key_usr_id_note in firstLaunchPrefs, if a row was selected.
     * It then restarts the home page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            MultiAccountInfo.cachedAccount = null
            val account = selectedAccount
            if (account != null) {
                val editor = PreferenceHelper.getInstance().firstLaunchPrefs.edit()
                editor.putString("key_usr_id_note", account.subAddress)
                editor.commit()
            }
            AbstractHomePageActivity.restartHomePage(context)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Registers with EventBus here and unregisters in onDestroy, so the subscription lasts from
     * creation to destruction rather than only while the screen is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * One account row, built from a server object by fromJson or locally for the main account.
     * matches decides whether the row passes the search filter.
     */
    class MultiAccountInfo : SearchableItem {
        var rawJson: String = ""
        var timeStr: String = ""
        var loginTimeStr: String = ""
        var subAddress: String = ""
        var mobile: String = ""
        var pwd: String = ""
        var recordId: Long = -1
        var ownerUid: String = ""
        var note: String = ""
        /**
         * mobile, subAddress and note are lower-cased and searched for the filter anywhere.
         * timeStr is tested only as a prefix and is not lower-cased. For example, filter 12
         * matches a timeStr of 12ab but not ab12.
         */
        override fun matches(lowerCaseFilter: String): Boolean {
            return (mobile.lowercase().contains(lowerCaseFilter)
                    || subAddress.lowercase().contains(lowerCaseFilter)
                    || timeStr.startsWith(lowerCaseFilter)
                    || note.lowercase().contains(lowerCaseFilter))
        }

        /**
         * Computed on each read from the shared cachedAccount, so it changes whenever the cache is
         * set or cleared. It is false when the cache is null or the row has an owner uid.
         */
        val isCurrentUser: Boolean
            get() {
                val account = cachedAccount
                return account != null && account.mobile == mobile && account.pwd == pwd
                        && ownerUid.isEmpty()
            }

        companion object {
            /**
             * Shared by all instances. onQueryAccountConfirmed sets it; a code-0 refresh result
             * and a successful login clear it.
             */
            var cachedAccount: Account? = null // global temp account
            /**
             * Maps server keys to fields. Missing string keys become empty strings, and a missing
             * record_id becomes -1, the value NewItemFragment treats as a new entry.
             */
            fun fromJson(jsonObject: JSONObject): MultiAccountInfo {
                val dev = MultiAccountInfo()
                dev.subAddress = jsonObject.optString("sub_address", "")
                dev.mobile = jsonObject.optString("sub_mobile", "")
                dev.pwd = jsonObject.optString("sub_pwd", "")
                dev.ownerUid = jsonObject.optString("uid", "")
                dev.recordId = jsonObject.optLong("record_id", -1)
                dev.loginTimeStr = jsonObject.optString("login_time_str")
                dev.timeStr = jsonObject.optString("time_str")
                dev.note = jsonObject.optString("note")
                dev.rawJson = jsonObject.toString()
                return dev
            }

            /**
             * getJSONObject throws JSONException on any element that is not an object, and
             * loadDataInBackground turns that into an error response.
             */
            @Throws(JSONException::class)
            fun parseList(jsonArray: JSONArray): ArrayList<MultiAccountInfo> {
                val deviceList = ArrayList<MultiAccountInfo>(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val dev = fromJson(jsonObject)
                    deviceList.add(dev)
                }
                return deviceList
            }
        }
    }

    /**
     * Form for adding or editing one sub-account. recordId -1 means a blank form: the note field
     * and password hint are hidden and the apply section is shown. Any other id reverses those.
     * Submitting or applying sends a gateway request; on success it posts the returned entry over
     * EventBus and closes the host.
     */
    class NewItemFragment : QADKFragment(), View.OnClickListener {
        private var mobileInput: EditText? = null
        private var pwdInput: EditText? = null
        private var addressInput: EditText? = null
        private var noteInput: EditText? = null
        private lateinit var multiAccountInfo: MultiAccountInfo
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The bundle JSON comes from a row's rawJson. Without it the form starts empty with
            // recordId -1.
            val bundleJson = arguments?.getString(EXTRA_BUNDLE_MULTI_ACCOUNT_JSON, null)
            multiAccountInfo = if (bundleJson != null) {
                MultiAccountInfo.fromJson(JSONObject(bundleJson))
            } else {
                MultiAccountInfo()
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_multi_account_manager, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            mobileInput = view.findViewById(R.id.mobile)
            pwdInput = view.findViewById(R.id.password)
            addressInput = view.findViewById(R.id.address)
            noteInput = view.findViewById(R.id.note)
            mobileInput?.setText(multiAccountInfo.mobile)
            pwdInput?.setText(multiAccountInfo.pwd)
            addressInput?.setText(multiAccountInfo.subAddress)
            noteInput?.let { editText ->
                editText.setText(multiAccountInfo.note)
                editText.visibility = if (multiAccountInfo.recordId == -1L) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            view.findViewById<View?>(R.id.pwdHintLayout)?.visibility = if (multiAccountInfo.recordId == -1L) {
                View.GONE
            } else {
                View.VISIBLE
            }

            view.findViewById<Button?>(R.id.cancel_button)?.setOnClickListener(this)
            view.findViewById<Button?>(R.id.submit_button)?.setOnClickListener(this)

            val applyLayout = view.findViewById<View?>(R.id.applyLayout)
            if (applyLayout != null) {
                applyLayout.visibility = if (multiAccountInfo.recordId == -1L) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // apply_button is looked up without a null check, so any layout that has
                // applyLayout must also contain apply_button.
                view.findViewById<View>(R.id.apply_button).setOnClickListener(this)
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.cancel_button -> {
                    BaseDialogFragment.dismissHostFragment(this)
                }
                R.id.apply_button -> {
                    // An empty alias opens an input dialog that does not accept empty input. Its
                    // validator stores the entered value and sends the apply request.
                    multiAccountInfo.subAddress = addressInput?.text.toString().trim()
                    if (multiAccountInfo.subAddress.isEmpty()) {
                        val dialogFragment = QADKInputDialogFragment()
                        dialogFragment.setTitle(requireContext().getText(R.string.dialog_title_input_subaddress))
                        dialogFragment.setAllowEmpty(false)
                        dialogFragment.setHint(getString(R.string.subAddressHint))
                        dialogFragment.setCancelOptions(false, true)
                        dialogFragment.setValidator { input, isTextChanged ->
                            onAddressEntered(input, isTextChanged)
                        }
                        dialogFragment.show(childFragmentManager, "MultiAccountManagerFragment:QADKInputDialogFragment")
                    } else {
                        applyPreAllocatedAccount()
                    }
                }
                R.id.submit_button -> {
                    // All four fields are trimmed. An empty mobile, password or alias stops the
                    // submit silently, without a message, while an empty note is allowed.
                    multiAccountInfo.mobile = mobileInput?.text.toString().trim()
                    multiAccountInfo.pwd = pwdInput?.text.toString().trim()
                    multiAccountInfo.subAddress = addressInput?.text.toString().trim()
                    multiAccountInfo.note = noteInput?.text.toString().trim()
                    if (TextUtils.isEmpty(multiAccountInfo.mobile)) {
                        return
                    }
                    if (TextUtils.isEmpty(multiAccountInfo.pwd)) {
                        return
                    }
                    if (TextUtils.isEmpty(multiAccountInfo.subAddress)) {
                        return
                    }
                    submitCreateOrUpdate()
                }
            }
        }

        /**
         * Stores the alias, fires the apply request and returns false. isTextChanged is not read.
         */
        private fun onAddressEntered(address: String, isTextChanged: Boolean): Boolean {
            multiAccountInfo.subAddress = address
            applyPreAllocatedAccount()
            return false
        }

        /**
         * Asks app.accountmanage.applyPreAllocatedAccount for an account under the entered alias,
         * using the cached main login. The request object carries method and para and goes through
         * prepareRequest before it is sent.
         */
        private fun applyPreAllocatedAccount() {
            try {
                val request = JSONObject()
                val requestMethod = "app.accountmanage.applyPreAllocatedAccount"
                request.put("method", requestMethod)
                val para = JSONObject()
                val account = MultiAccountInfo.cachedAccount!!
                para.put("mobile", account.mobile)
                para.put("pwd", Md5Util.md5(account.pwd).uppercase(java.util.Locale.getDefault()))//md5(密码)
                para.put("sub_address", multiAccountInfo.subAddress)
                request.put("para", para)
                BaseFavorConfig.getDefault().prepareRequest(request, para)
                showProgressDialog("")
                GatewayRequestHelper.requestAsync(false, request, object : RequestHelper.RequestCallback {
                    override fun onComplete(serviceResultObject: ApiResponse) {
                        dismissProgressDialog()
                        if (serviceResultObject.isSuccess()) {
                            val stringResponse = serviceResultObject.message
                            SmartLinkApplication.current().showMessage(stringResponse)
                            BaseDialogFragment.dismissHostFragment(this@NewItemFragment)
                        } else {
                            SmartLinkApplication.current().showError(requireActivity(), serviceResultObject.message)
                        }
                    }

                    // On success, parses the returned data object and posts it.
                    // onMultiAccountInfoChangeEvent in any registered list fragment then inserts
                    // or replaces the row. onComplete shows the message and closes the host.
                    override fun onResult(serviceResultObject: ApiResponse) {
                        if (serviceResultObject.isSuccess()) {
                            val accountJson = serviceResultObject.data
                            serviceResultObject.result = MultiAccountInfo.fromJson(accountJson)
                            EventBus.getDefault().post(serviceResultObject.result)
                        }
                    }
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Sends app.accountmanage.createOrUpdate with the cached main login and the form's fields.
         * record_id is -1 for a form opened blank and the edited row's id otherwise.
         */
        private fun submitCreateOrUpdate() {
            try {
                val request = JSONObject()
                val requestMethod = "app.accountmanage.createOrUpdate"
                request.put("method", requestMethod)// 创建或更新指定子账户信息
                val para = JSONObject()
                val account = MultiAccountInfo.cachedAccount!!
                para.put("mobile", account.mobile)
                para.put("pwd", Md5Util.md5(account.pwd).uppercase(java.util.Locale.getDefault()))//md5(密码)
                para.put("record_id", multiAccountInfo.recordId)
                para.put("sub_mobile", multiAccountInfo.mobile)//子账户手机号
                para.put("sub_pwd", multiAccountInfo.pwd)//子账号密码，明文传输
                para.put("sub_address", multiAccountInfo.subAddress)//子账号别名
                para.put("note", multiAccountInfo.note)
                request.put("para", para)
                BaseFavorConfig.getDefault().prepareRequest(request, para)
                showProgressDialog("")
                GatewayRequestHelper.requestAsync(false, request, object : RequestHelper.RequestCallback {
                    override fun onComplete(serviceResultObject: ApiResponse) {
                        dismissProgressDialog()
                        if (serviceResultObject.isSuccess()) {
                            val stringResponse = serviceResultObject.message
                            SmartLinkApplication.current().showMessage(stringResponse)
                            BaseDialogFragment.dismissHostFragment(this@NewItemFragment)
                        } else {
                            SmartLinkApplication.current().showError(requireActivity(), serviceResultObject.message)
                        }
                    }

                    override fun onResult(serviceResultObject: ApiResponse) {
                        if (serviceResultObject.isSuccess()) {
                            val accountJson = serviceResultObject.data
                            serviceResultObject.result = MultiAccountInfo.fromJson(accountJson)
                            EventBus.getDefault().post(serviceResultObject.result)
                        }
                    }
                })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        companion object NewItemFragmentCompanion {
            /**
             * Sets a default title only if the caller supplied none. It then stores this class's
             * name under extra_className before passing the bundle to
             * FragmentHostActivity.startFragment.
             */
            fun launch(context: Context, newBundle: Bundle?) {
                val bundle = newBundle ?: Bundle()
                if (!bundle.containsKey("Intents:extra_title")) {
                    bundle.putString("Intents:extra_title", context.getString(R.string.new_account))
                }
                bundle.putString("extra_className", NewItemFragment::class.java.name)
                FragmentHostActivity.startFragment(context, bundle)
            }
        }
    }

    companion object {
        /**
         * Bundle key that carries a row's rawJson into NewItemFragment.
         */
        const val EXTRA_BUNDLE_MULTI_ACCOUNT_JSON = "MultiAccountManagerFragment:MultiAccountInfo"
        /**
         * Default-preference keys for the query dialog's account id and password, read as prefills
         * and written on confirmation.
         */
        const val CACHE_ACCOUNT_ID_KEY = "MultiAccountManagerFragment:CACHE_ACCOUNT_ID_KEY"
        const val CACHE_ACCOUNT_PWD_KEY = "MultiAccountManagerFragment:CACHE_ACCOUNT_PWD_KEY"
    }

}
