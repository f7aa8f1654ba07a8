/*
 * Lets an operator view and change the production settings kept in the ProductionEnvDataSource
 * singleton, test the printer link and print QR codes. onViewCreated fills the widgets from the
 * singleton, and clicks and spinner changes write back to it, setting settingsChanged. The view
 * model's live state drives progress dialogs, error alerts and messages through handleState. Scan
 * results come back as EventBus events tagged with a hash of this class's name. onDestroy drops
 * any temporary printer host, closes the printer connection and, if settings changed, posts an
 * update event.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.product;

import listener.OnActionListener;
import callback.TextCallback;
import app.common.toast.SmartLinkApplication;
import event.ScanCodeEvent;
import app.production.PrintableProductionInfoData;
import app.production.ProductionEnvViewModel;
import app.production.ProductionInfoState;
import dialog.AlertDialogBuilder;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.jalrolor.app.smartlink.ui.fragment.QRCodeShowDialogFragment;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ProductionEnvConfigFragment extends QADKFragment implements View.OnClickListener {
    private Spinner modelSpinner;
    private Spinner printCountSpinner;
    SwitchCompat switchActive;
    SwitchCompat switchPrintTitle;
    private EditText hostEdit;
    private EditText portEdit;
    private EditText codeEdit;
    /**
     * Set by every handler that writes a stored setting; the test-connect button does not set it,
     * since it only uses a temporary host.
     */
    private boolean settingsChanged = false;
    private ProductionEnvViewModel viewModel;
    private Handler handler;
    /**
     * Checks the state in a fixed order (error, then info, then loading, then saving), so a state
     * carrying both an error and a loading flag shows only the error.
     */
    private void handleState(ProductionInfoState productionInfoState) {
        if (productionInfoState.getError() != null) {
            dismissProgressFragment();
            if (productionInfoState.getRetry() != null) {
                // With a retry action, a dialog that can't be cancelled is shown, and closing it
                // runs the retry through DismissListener; without one, the error is only shown as
                // a message.
                new AlertDialogBuilder(requireActivity())
                        .setMessage(productionInfoState.getError().getMessage())
                        .setTitle(R.string.qadk_notice)
                        .setNegativeButton(android.R.string.cancel)
                        .setOnDismissListener(new DismissListener(this,productionInfoState))
                        .setCancelable(false)
                        .show();
            } else {
                SmartLinkApplication.current().showMessage(requireActivity(),productionInfoState.getError().getMessage());
            }
            // Cleared once handled, so the error is not shown again when the state is next
            // delivered.
            viewModel.clearError();
        } else if (productionInfoState.getInfo() != null) {
            dismissProgressFragment();
            SmartLinkApplication.current().showMessage(requireActivity(),productionInfoState.getInfo().getMessage());
            viewModel.resetState();
        } else if (productionInfoState.isLoading()) {
            showProgressDialog(getString(R.string.qadk_bottom_hide_text));
        } else if (productionInfoState.isSaving()) {
            showProgressDialog(getString(R.string.qadk_user_name_text));
        }
    }

    @Override
    public void onClick(View view) {
        final String host;
        final String port;
        final QRCodeShowDialogFragment dialog;
        switch (view.getId()) {
            case R.id.switch_button:
                settingsChanged = true;
                // Toggles the stored flag, then reads it back, so the switch shows what the data
                // source now holds.
                ProductionEnvDataSource.getInstance().setActive(!ProductionEnvDataSource.getInstance().isActive());
                switchActive.setChecked(ProductionEnvDataSource.getInstance().isActive());
                break;
            case R.id.start_print_button:
                host = hostEdit.getText().toString().trim();
                port = portEdit.getText().toString().trim();
                // Both fields must be non-empty; otherwise the click does nothing and shows no
                // message.
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
                    return;
                }
                settingsChanged = true;
                // Saving the host also clears any temporary override left by the test button.
                ProductionEnvDataSource.getInstance().setPrinterHost(host, port);
                // The count is parsed from the spinner's item text, so the items must be plain
                // integers or parseInt throws.
                ProductionEnvDataSource.getInstance().setPrintCount(Integer.parseInt(printCountSpinner.getSelectedItem().toString()));
                ProductionEnvDataSource.getInstance().setPrintTitle(switchPrintTitle.isChecked());
                break;
            case R.id.try_connect_button:
                host = hostEdit.getText().toString().trim();
                port = portEdit.getText().toString().trim();
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
                    return;
                }
                // The typed host is tried as a temporary override without being saved; onDestroy
                // clears it.
                ProductionEnvDataSource.getInstance().overridePrinterHost(host, port);
                try {
                    SmartLinkApplication.current().showToast(R.string.qicool_start_connect_text);
                    ProductionEnvDataSource.getInstance().printQrCode("Hello", new TextCallback() {
                        @Override
                        public void onResult(final CharSequence message) {
                            // An empty message means the send succeeded, since the data source
                            // replies with an empty string on success.
                            if (!TextUtils.isEmpty(message)) {
                                // Shown on the UI thread; once the user has left the screen there is
                                // no activity and the message comes as a toast.
                                SmartLinkApplication.current().runOnUiThread(() -> SmartLinkApplication.current().showMessage(getActivity(), message.toString()));
                            }
                        }

                        // These two report whether the TCP connect itself worked; a send result,
                        // if any, comes through onResult.
                        @Override
                        public void onError() {
                            SmartLinkApplication.current().showToast(R.string.qadk_status_connected_error);
                        }

                        @Override
                        public void onDone() {
                            SmartLinkApplication.current().showToast(R.string.status_connected);
                        }
                    });
                }catch (JSONException e) {
                    // buildPrintJson can throw while building the test payload; the error text is
                    // shown to the user.
                    e.printStackTrace();
                    SmartLinkApplication.current().showError(SmartLinkApplication.current().getExceptionMessage(e));
                }
                break;
            case R.id.print_button:
                // The code is trimmed and upper-cased, so " ab12 " is printed as "AB12".
                final String code = codeEdit.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(code)) {
                    SmartLinkApplication.current().showToastText(getString(R.string.alarm_remark_text));
                    return;
                }
                // When production mode is active, the dialog shows title, QR code and bottom text
                // from the view model, and its action uploads that print data for the code;
                // otherwise it shows the bare code.
                if (viewModel.isActive()) {
                    final PrintableProductionInfoData info = viewModel.buildPrintData(null, code, code);
                    dialog = QRCodeShowDialogFragment.createWithTitle(info.getTitle(), info.getQrcode(), info.getBottom());
                    dialog.setActionListener(new OnActionListener() {
                        @Override
                        public void onAction(View view) {
                            viewModel.updateFactoryModelInfo(code,viewModel.getPrinterName(), info.toJson());
                        }
                    });
                } else {
                    dialog = QRCodeShowDialogFragment.create(code);
                }
                dialog.show2(requireActivity().getSupportFragmentManager(), "ProductionEnvConfigFragment:QRCodeShowDialogFragment");
                break;
            case R.id.scan_button:
                // The request code is this class name's hash, which scanCodeEvent checks so that
                // only scans started here fill the code field.
                QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, getClass().getName().hashCode());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, matching the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
        handler = new Handler();
        this.viewModel = new ViewModelProvider(this).get(ProductionEnvViewModel.class);
        // Observed with the fragment, not its view, as lifecycle owner.
        viewModel.getLiveState().observe(this, this::handleState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_production_env, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the override first means any later print uses the saved host again.
        ProductionEnvDataSource.getInstance().overridePrinterHost("", "");
        ProductionEnvDataSource.getInstance().disconnect();
        if (settingsChanged) {
            ProductionEnvDataSource.getInstance().postUpdateEvent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchActive = view.findViewById(R.id.active_switch);
        switchActive.setChecked(ProductionEnvDataSource.getInstance().isActive());
        switchPrintTitle = view.findViewById(R.id.print_title_switch);
        switchPrintTitle.setChecked(ProductionEnvDataSource.getInstance().isPrintTitle());
        view.findViewById(R.id.switch_button).setOnClickListener(this);
        modelSpinner = view.findViewById(R.id.model_spinner);
        // The stored model value is used directly as the spinner position.
        modelSpinner.setSelection(ProductionEnvDataSource.getInstance().getModel());
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settingsChanged = true;
                ProductionEnvDataSource.getInstance().setModel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        printCountSpinner = view.findViewById(R.id.print_count_spinner);
        // A count of 1 selects the first item and any other count the second; for example, a
        // stored 2 selects position 1.
        if (ProductionEnvDataSource.getInstance().getPrintCount() == 1) {
            printCountSpinner.setSelection(0);
        } else {
            printCountSpinner.setSelection(1);
        }
        hostEdit = view.findViewById(R.id.host_edit);
        portEdit = view.findViewById(R.id.port_edit);
        view.findViewById(R.id.try_connect_button).setOnClickListener(this);
        view.findViewById(R.id.start_print_button).setOnClickListener(this);

        final String host = ProductionEnvDataSource.getInstance().getPrinterHost();
        // Only a value with exactly one colon fills the fields: "host:port" splits into two parts,
        // while a value with more colons leaves both fields empty.
        final String[] hostParts = host.split(":");
        if (hostParts.length == 2) {
            hostEdit.setText(hostParts[0]);
            portEdit.setText(hostParts[1]);
        }
        codeEdit = view.findViewById(R.id.code_edit);
        view.findViewById(R.id.scan_button).setOnClickListener(this);
        view.findViewById(R.id.print_button).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent event) {
        // Matches the request code sent in the scan_button handler.
        if (event.source == getClass().getName().hashCode()) {
            codeEdit.setText(event.content);
        }
    }
}
