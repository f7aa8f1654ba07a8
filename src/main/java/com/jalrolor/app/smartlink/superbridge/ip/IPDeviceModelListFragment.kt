/*
 * Shows the models under one brand record and turns a chosen model plus a typed 2.4G address into
 * a code record for adding a device. onCreate reads the brand from the arguments, and
 * loadInBackground fetches its IP detail, which the parse callback turns into records. The
 * action-bar search filters by deviceModel on an IO coroutine, working from a snapshot held in
 * unfilteredList while a search is active. A click opens one reused input dialog: a valid submit
 * saves the address and calls fetchCodeBy24g, and the dialog's other button opens
 * IPBridgeConfigFragment with the model's IP settings.
 */
package com.jalrolor.app.smartlink.superbridge.ip

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import app.common.toast.SmartLinkApplication
import app.device.command.BrandRecord
import app.device.command.DeviceInfo
import app.device.edit.ICLICKAddDeviceHelper
import app.device.edit.TwoFourGHelper
import app.device2.DeviceTextHolder
import app.device2.ProductApi
import study.StudyController
import app.util.ApiResponse
import app.util.ByteUtils
import app.util.PreferenceHelper
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSimpleChooseXiaoleiListFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.widget.QADKRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 厂家类目下的“型号”列表。
 *
 * - Query 通过 extra_json_query 传入 BrandRecord
 * - 支持搜索，选择型号后输入2.4G地址获取对应编码
 */
class IPDeviceModelListFragment : iCLICKSimpleChooseXiaoleiListFragment<BrandRecord>() {
    /**
     * Set in onCreate from the launch arguments; when null, loadInBackground uses
     * StudyController's selected record instead.
     */
    private var queryObject: BrandRecord? = null
    /**
     * Copy of the full list taken when the search text first becomes non-empty; null means no
     * search is active.
     */
    private var unfilteredList: List<BrandRecord>? = null

    /**
     * Created on the first click and reused for later clicks.
     */
    private var ipInputDialog: RF2_4GIPOutputConfigDialogFragment? = null

    private var pendingDevice: BrandRecord? = null

    /**
     * Only the latest filter run is kept, so an older run cannot show stale results over a newer
     * query.
     */
    private var filterJob: Job? = null

    /**
     * 在后台按型号过滤未过滤的列表，再回到主线程显示结果。
     */
    private fun filterDataList(filter: String) {
        filterJob?.cancel()
        filterJob = lifecycleScope.launch(Dispatchers.IO) {
            // With no snapshot the list is cleared; otherwise the match ignores case, so models
            // "AB-100", "ab-200" and "CD-1" filtered by "ab" give the first two.
            val filtered = unfilteredList?.let { source ->
                val tmp: MutableList<BrandRecord> = ArrayList()
                for (item in source) {
                    val deviceCategory = item.deviceModel
                    if (deviceCategory.contains(filter, true)) {
                        tmp.add(item)
                    }
                }
                tmp
            } ?: emptyList()

            // setItems touches the adapter and must run on the main thread; a cancelled run stops
            // here without showing its result.
            withContext(Dispatchers.Main) {
                setItems(filtered)
            }
        }
    }

    /**
     * Runs asynchronously despite its name; the progress dialog cannot be cancelled, so the user
     * waits until the response is shown.
     */
    private fun loadDeviceCodeInfoSync(device: BrandRecord, address: String, outputCom: String) {
        // 这里获取2.4G模块对应的编码库
        showNonCancelableProgress("")
        lifecycleScope.launch(Dispatchers.IO) {
            // address is the 8-character hex input and outputCom is the tag of the chosen output
            // radio button; the model adds its protocol type and record id.
            val response = ProductApi.fetchCodeBy24g(requireContext(), address, outputCom, device.protocolType, device.recordId)
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                if (response.isSuccess) {
                    // On success the parsed result is assumed to be a BrandRecord; any other type
                    // fails this cast.
                    val code: BrandRecord = response.result as BrandRecord
                    ICLICKAddDeviceHelper.goToAddFragment(
                        requireActivity(),
                        code,
                        null
                    )
                } else {
                    // On failure the server message is shown and the user stays on this list.
                    SmartLinkApplication.current().showMessage(requireActivity(), response.message)
                }
            }
        }
    }

    override fun loadInBackground(): Any {
        // queryObject is normally set by onCreate, so the fallback is used only when it is
        // missing.
        val rcCode: BrandRecord = queryObject ?: StudyController.getInstance().selectedRecord
        // The parse callback puts in result.result the parsed brand list, so callers receive
        // records rather than raw data.
        var response = ProductApi.fetchIpDetail(rcCode.protocolType, rcCode.aiBrandId, null) {
            // The ApiResponse is changed in place, so the returned response already carries parsed
            // records.
            parseModelsInto(it)
        }
        return response
    }

    private fun parseModelsInto(result: ApiResponse) {
        result.result = ProductApi.parseBrandList(result)
    }

    override fun onBindItem(
        holder: QADKRecyclerView.BaseViewHolder<*>,
        position: Int
    ) {
        // Other holder types are left as they are.
        if (holder is DeviceTextHolder) {
            holder.icon?.visibility = View.GONE
        }
    }

    override fun createViewHolder(
        context: Context?,
        parent: ViewGroup?
    ): QADKRecyclerView.BaseViewHolder<*> {
        return DeviceTextHolder.createTextViewHolder(
            context,
            parent
        )
    }

    override fun onItemClicked(
        xiaolei: BrandRecord
    ) {
        showInputDialog(xiaolei)
    }

    private fun showInputDialog(device: BrandRecord) {
        // The dialog instance is shared, but the callback set below is replaced on every click so
        // it acts on the model just clicked.
        pendingDevice = device
        var inputDialog = ipInputDialog
        // Hint and note are set only once, when the dialog is first created.
        if (inputDialog == null) {
            inputDialog = RF2_4GIPOutputConfigDialogFragment()
            ipInputDialog = inputDialog
            inputDialog.setAllowEmpty(false)
            inputDialog.setHint(getString(R.string.input_simple_hint))
            val decription = getString(R.string.input_simple_hint_ip_2_4G_note)
            inputDialog.setNote(TwoFourGHelper.buildDescription(requireActivity(), decription))
        }
        val preferenceHelper = PreferenceHelper.getInstance()
        // Prefills the last address that passed validation, saved under the same key below.
        inputDialog.setDefaultText(preferenceHelper.firstLaunchPrefs.getString("KEY_ip_2_4g_address_last", ""))
        inputDialog.setOutputCallback(object : RF2_4GIPOutputConfigDialogFragment.OutputConfigCallback {
            override fun onInputSubmitted(new2_4gInput: String, outputCom: String, changed: Boolean): Boolean {
                // The address must be exactly 8 characters, e.g. "1A2B3C4D" passes this check and
                // "1A2B3C" does not; returning true keeps the dialog open.
                if (TextUtils.isEmpty(new2_4gInput) || new2_4gInput.length != 8) {
                    SmartLinkApplication.current().showToast(R.string.help_2_4g_addressInput_invalid)
                    return true
                }
                try {
                    // Both conversions only validate the hex text; their results are discarded,
                    // and a NumberFormatException sends control to the catch block.
                    ByteUtils.hexToBytes(new2_4gInput)
                    ByteUtils.hexToBytes(outputCom)
                    // commit writes synchronously, before the request starts, so the address is
                    // remembered even if the fetch then fails.
                    preferenceHelper.firstLaunchPrefs.edit()
                        .putString("KEY_ip_2_4g_address_last", new2_4gInput).commit()
                    loadDeviceCodeInfoSync(device, new2_4gInput, outputCom)
                    // false lets the dialog run its default confirm or close path.
                    return false
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    SmartLinkApplication.current().showToast(R.string.help_2_4g_addressInput_invalid)
                }
                return true
            }

            // Ignores the typed address and opens the bridge setup using only the chosen output
            // and the model's IP fields.
            override fun onOutputSelected(new2_4gInput: String, outputCom: String) {
                IPBridgeConfigFragment.launch(
                    requireContext(),
                    outputCom,
                    device.ipControlMethod,
                    device.ipControlPort,
                    device.configGuide
                )
            }
        })
        inputDialog.show2(
            childFragmentManager, "IPDeviceModelListFragment:device2_4G_addressInputDialogFragment"
        )
    }

    /**
     * requireArguments throws if the fragment was started without arguments; the JSON key must
     * match the one written by launch.
     */
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        val record = BrandRecord()
        record.parseJson(requireArguments().getString(
            "Intents:extra_json_query"
        ))
        queryObject = record
        // Without this, onCreateOptionsMenu and its search view are never called.
        setHasOptionsMenu(true)
    }

    companion object Launcher {
        /**
         * Packs title, brand JSON and this class name into the bundle that FragmentHostActivity
         * uses to host this fragment.
         */
        fun launch(
            context: Context,
            smartDeviceControllerObject: BrandRecord
        ) {
            val bundles = Bundle()
            bundles.putString(
                "Intents:extra_title",
                smartDeviceControllerObject.getAliasOrName()
            )
            bundles.putString(
                "Intents:extra_json_query",
                smartDeviceControllerObject.json
            )
            bundles.putString(
                "extra_className",
                IPDeviceModelListFragment::class.java.name
            )
            FragmentHostActivity.launch(context, bundles)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val menuItem: MenuItem
        // The cast requires the layout's root view to be a SearchView.
        val searchView =
            LayoutInflater.from(context).inflate(
                R.layout.xiaolei_device_category_actionbar_layout,
                null
            ) as SearchView
        // search_src_text is the text field inside the SearchView.
        val autoCompleteTextView =
            searchView.findViewById<View>(
                R.id.search_src_text
            ) as AutoCompleteTextView

        autoCompleteTextView.threshold = 1
        autoCompleteTextView.maxLines = 1
        searchView.setIconifiedByDefault(true)
        searchView.inputType = InputType.TYPE_TEXT_VARIATION_FILTER
        searchView.queryHint = getString(R.string.device_type_searchview_hint)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit is consumed with no action, because filtering already happens on each text
            // change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            // E.g. with 5 items, typing "a" saves all 5 and filters them, typing "ab" filters the
            // same 5 again, and clearing the text shows the 5 and drops the snapshot.
            override fun onQueryTextChange(newText: String): Boolean {
                val oldList = unfilteredList
                if (newText.length == 0 && oldList != null) {
                    filterJob?.cancel()
                    setItems(oldList)
                    unfilteredList = null
                }
                if (newText.length > 0) {
                    unfilteredList = unfilteredList
                        ?: ArrayList(items).also { unfilteredList = it }
                    // An empty snapshot skips filtering, so the empty list stays as it is.
                    if (unfilteredList!!.isNotEmpty()) {
                        filterDataList(newText)
                    }
                }
                return true
            }
        })
        //add searchView to actionbar menu
        menuItem = menu.add(
            Menu.NONE,
            R.id.menu_search,
            0,
            R.string.menu_search_devicode
        )
        // The search view replaces the item's normal button, and the item is always shown in the
        // action bar.
        menuItem.actionView = searchView
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuItem.setIcon(R.drawable.ab_search_api_holo_dark)
    }
}
