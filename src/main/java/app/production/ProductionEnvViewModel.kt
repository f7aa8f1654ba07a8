/*
 * Drives production-line operations through the shared ProductionEnvDataSource: factory info
 * updates, model updates that may be followed by a label print, device registration, and printing.
 * Each public operation first raises a busy flag (updating, registering or printing) in the state
 * flow. It then hands the data source a helper object holding its arguments. When the helper's
 * onResult fires, the matching private object clears the flag and records info or an error, and on
 * failure it stores a retry lambda that calls the same public method with the same arguments.
 * Observers read liveState, which is refreshed by assigning the flow's current value after state
 * changes.
 */
package app.production

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.device.command.DeviceInfo
import app.production.create
import app.printer.PrintCallback
import app.util.ApiResponse
import app.util.DebugLog
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class ProductionEnvViewModel @JvmOverloads constructor(application : Application) : AndroidViewModel(application) {

    /**
     * All state changes use update with copy, so fields a step does not name keep their current
     * values.
     */
    private val mutableState = MutableStateFlow(ProductionInfoState())
    private val state: StateFlow<ProductionInfoState> = mutableState

    /**
     * Only changes when code assigns mutableState.value to it, so a flow update without that
     * assignment is not seen through liveState.
     */
    private val mutableLiveState = MutableLiveData<ProductionInfoState>()
    val liveState : LiveData<ProductionInfoState> = mutableLiveState

    /**
     * Read from the data source on every access rather than cached.
     */
    val printerName:String
        get() {
            return printer.modelName
        }

    private val printer: ProductionEnvDataSource

    init {
        // Uses the data source's shared instance, which requestPrint fetches again on its own.
        printer = ProductionEnvDataSource.getInstance()
    }

    /**
     * Marks the state as updating and sends the device info to the data source; the response is
     * handled later in AddOrUpdateFactoryInfoCoroutine.onResult.
     */
    fun addOrUpdateFactoryInfo(otaDeviceInfo : DeviceInfo) {
        DebugLog.debugPrint(TAG, "addOrUpdateFactoryInfo")
        viewModelScope.launch {
            mutableState.update { currentState ->
                currentState.copy (
                    updating = true
                )
            }
            printer.addFactoryInfo(otaDeviceInfo, AddOrUpdateFactoryInfoCoroutine.CoroutineInvokedHelper(this@ProductionEnvViewModel, otaDeviceInfo)
            )
        }
    }

    /**
     * As an object it holds no per-call state, so the view model and device info reach onResult
     * through the helper's constructor.
     */
    private object AddOrUpdateFactoryInfoCoroutine {

        // Forwards the data source's response to onResult with the captured arguments
        class CoroutineInvokedHelper constructor(private val mViewModel: ProductionEnvViewModel, private val mOtaDeviceInfo : DeviceInfo) : ApiResponseCoroutine {

            override fun onResult(response: ApiResponse) {
                AddOrUpdateFactoryInfoCoroutine.onResult(mViewModel, mOtaDeviceInfo, response)
            }

        }


        private fun onResult(
            viewModel : ProductionEnvViewModel,
            otaDeviceInfo : DeviceInfo,
            result: ApiResponse) {
            // Only a failed response changes state here: updating is cleared, the message becomes
            // the error, and retry repeats addOrUpdateFactoryInfo with the same device info.
            if (!result.isSuccess) {
                viewModel.mutableState.update { currentState ->
                    currentState.copy(
                        updating = false,
                        error = create(message = result.message),
                        retry = {viewModel.addOrUpdateFactoryInfo(otaDeviceInfo)}
                    )
                }
                // Copies the flow's value into liveState so observers see the error.
                viewModel.mutableLiveState.value = viewModel.mutableState.value
                return
            }
        }
    }

    /**
     * thenPrintJSON is optional: when it is non-null and the model update succeeds, a print job is
     * started with it instead of showing an info message.
     */
    fun updateFactoryModelInfo(device_mac:String, model : String, thenPrintJSON : JSONObject?) {
        DebugLog.debugPrint(TAG, "updateFactoryModelInfo isActive = ${isActive()}")
        viewModelScope.launch {
            mutableState.update { currentState ->
                currentState.copy (
                    updating = true
                )
            }

            // Publishes the updating flag to liveState before the request is sent, so observers
            // see progress right away.
            mutableLiveState.value = mutableState.value
            printer.updateFactoryModel(device_mac, model,
                UpdateFactoryModelCoroutine.CoroutineInvokedHelper(       thenPrintJSON, this@ProductionEnvViewModel, device_mac, model)
            )
        }
    }

    private object UpdateFactoryModelCoroutine {

        // Forwards the data source's response to onResult with the captured arguments
        class CoroutineInvokedHelper constructor(private val mThenPrintJSON: JSONObject?,
            private val mViewModel: ProductionEnvViewModel,
            private val mDeviceMac: String,
            private val mModelName : String) : ApiResponseCoroutine {

            override fun onResult(response: ApiResponse) {
                UpdateFactoryModelCoroutine.onResult(mThenPrintJSON, mViewModel, mDeviceMac, mModelName, response)
            }
        }

        /**
         * Checks three outcomes in order. A failure records an error with a retry. A success with
         * print data clears updating and passes the JSON to requestPrint. Any other success clears
         * updating and shows the response message as info.
         */
        private fun onResult(
            thenPrintJSON: JSONObject?,
            viewModel : ProductionEnvViewModel,
            deviceMac : String,
            modelName : String,
            result: ApiResponse) {
            if (!result.isSuccess) {
                viewModel.mutableState.update { currentState ->
                    currentState.copy(
                        updating = false,
                        error = create(message = result.message),
                        retry = {viewModel.updateFactoryModelInfo(deviceMac, modelName, thenPrintJSON)}
                    )
                }
                viewModel.mutableLiveState.value = viewModel.mutableState.value
                return
            }
            // For example, a successful update called with a non-null JSON ends here without
            // setting info; requestPrint later sets info or an error when the printer reports
            // back.
            if (null != thenPrintJSON) {
                viewModel.mutableState.update { currentState ->
                    currentState.copy (
                        updating = false
                    )
                }
                viewModel.mutableLiveState.value = viewModel.mutableState.value
                // Printing starts only after the cleared updating flag has been published.
                viewModel.requestPrint(thenPrintJSON)
                return
            }
            viewModel.mutableState.update { currentState ->
                currentState.copy(
                    updating = false,
                    info = create(message = result.message)
                )
            }
            viewModel.mutableLiveState.value = viewModel.mutableState.value
        }
    }

    /**
     * model may be null. allowRegister goes to the data source and is also captured as
     * isQualified, so a retry repeats the same registration choice.
     */
    fun registerAndAuthWiFiDevice(deviceMac: String, model : String?, deviceName: String, allowRegister : Boolean) {
        DebugLog.debugPrint(TAG, "registerAndAuthWiFiDevice")
        viewModelScope.launch {
            mutableState.update { currentState ->
                currentState.copy(
                    registering = true
                )
            }
            printer.registerDevice(deviceMac, model, deviceName, allowRegister,
                RegisterAndAuthCoroutine.CoroutineInvokedHelper(this@ProductionEnvViewModel, deviceMac, model, deviceName, allowRegister)
            )
        }
    }

    private object RegisterAndAuthCoroutine {

        // Forwards the data source's response to onResult with the captured arguments
        class CoroutineInvokedHelper constructor(
            private val mViewModel: ProductionEnvViewModel,
            private val mDeviceMac: String,
            private val mDeviceModel: String?,
            private val mDeviceName: String,
            private val mQualified: Boolean) : ApiResponseCoroutine {

            override fun onResult(response: ApiResponse) {
                RegisterAndAuthCoroutine.onResult(mViewModel, mDeviceMac, mDeviceModel, mDeviceName, mQualified, response)
            }

        }

        /**
         * Failure clears registering and stores the error plus a retry with the original four
         * arguments; success clears registering and shows the response message as info.
         */
        private fun onResult(
            viewModel: ProductionEnvViewModel,
            deviceMac : String,
            deviceModel : String?,
            deviceName: String,
            isQualified : Boolean,
            result: ApiResponse) {
            if (!result.isSuccess) {
                viewModel.mutableState.update { currentState ->
                    currentState.copy (
                        registering = false,
                        error = create(message = result.message),
                        retry = {viewModel.registerAndAuthWiFiDevice(deviceMac, deviceModel, deviceName, isQualified)}
                    )
                }
                viewModel.mutableLiveState.value = viewModel.mutableState.value
                return
            }
            viewModel.mutableState.update { currentState ->
                currentState.copy(
                    registering = false,
                    info = create(message = result.message)
                )
            }
            viewModel.mutableLiveState.value = viewModel.mutableState.value
        }
    }

    /**
     * Delegates to the data source; updateFactoryModelInfo also logs this value.
     */
    fun isActive() : Boolean {
        return printer.isActive
    }

    /**
     * Clears only info, leaving any error and retry in place; clearError removes those.
     */
    fun resetState () {
        mutableState.update { currentState ->
            currentState.copy(
                info = null
            )
        }
        mutableLiveState.value = mutableState.value
    }

    /**
     * The title is blank when the data source's isPrintTitle is false; otherwise a null title
     * falls back to modelLabel. For example, with isPrintTitle true and title null, the title
     * becomes modelLabel, and a null bottom becomes "". The count always comes from printCount.
     */
    fun buildPrintData(title: String?, qrcode : String, bottom : String?) : PrintableProductionInfoData {
        return PrintableProductionInfoData(
            title = if (printer.isPrintTitle) (title ?: printer.modelLabel) else "",
            qrcode = qrcode,
            bottom = bottom ?: "",
            count = printer.printCount
        )
    }

    /**
     * Sets printing and sends the JSON to the printer; the result and missing-printer callbacks
     * below clear printing and record the outcome.
     */
    fun requestPrint(data : JSONObject) {
        DebugLog.debugPrint(TAG, "requestPrint $data")
        mutableState.update { currentState ->
            currentState.copy(
                printing = true
            )
        }
        // Fetches the shared data source again here rather than using the printer field.
        ProductionEnvDataSource.getInstance().printJson(data, object : PrintCallback() {

                override fun onPrintResult(message: CharSequence) {
                    // An empty message means success and shows the print_completed string as info;
                    // any non-empty text is taken as the failure reason and stored as the error.
                    if (TextUtils.isEmpty(message)) {
                        DebugLog.debugPrint("ProductionEnvViewModel", "onPrinted success")
                        mutableState.update { currentState ->
                            currentState.copy(
                                printing = false,
                                info = create(message = getApplication<Application>().getString(R.string.print_completed))
                            )
                        }
                        mutableLiveState.value = mutableState.value
                        return
                    } else {
                        DebugLog.debugPrint("ProductionEnvViewModel", "onPrinted fail")
                        mutableState.update { currentState ->
                            currentState.copy(
                                printing = false,
                                error = create(message = message.toString())
                            )
                        }
                        mutableLiveState.value = mutableState.value
                    }
                }

            // Reports a missing printer as an error prefixed with "Printer: ". Unlike the data
            // source calls, it stores no retry.
            override fun onPrinterMissing() {
                mutableState.update { currentState ->
                    currentState.copy(
                        printing = false,
                        error = create(message = "Printer: " + getApplication<Application>().getString(R.string.printer_missing))
                    )
                }
                mutableLiveState.value = mutableState.value
            }

            // Start events leave the state unchanged; printing stays true until one of the
            // callbacks above runs.
            override fun onPrintStarted() {}
        }
        )
    }

    /**
     * Clears the error together with its retry, so a dismissed error leaves no retry in the state.
     */
    fun clearError() {
        mutableState.update { currentState ->
            currentState.copy (
                error = null,
                retry = null
            )
        }
        mutableLiveState.value = mutableState.value
    }

    companion object {
        /**
         * The print callbacks log with the same text written as a literal.
         */
        private const val TAG = "ProductionEnvViewModel"
    }
}
