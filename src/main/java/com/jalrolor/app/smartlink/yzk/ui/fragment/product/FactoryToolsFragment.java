/*
 * Home screen of a factory account. It shows the production settings (model and printer host),
 * opens the screen that changes them, and scans device codes to print labels. Settings changes
 * arrive as EventBus events and redraw the settings line. Each scanned code for this screen is
 * upper-cased, shown, and sent to print through ProductionEnvViewModel. The view model's state
 * feeds back messages, which are shown once each.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.product;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.toast.SmartLinkApplication;
import app.production.ProductionEnvViewModel;
import app.production.ProductionInfoState;
import event.DeviceChangeEvent;
import event.ScanCodeEvent;

/**
 * The home of a factory account: the production settings in use (model, printer), the way to
 * change them, and scanning a device code to print its QR label.
 */
public class FactoryToolsFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Shows the model label and printer host; written only by showEnv.
     */
    private TextView envView;
    /**
     * Shows the last scanned code, trimmed and upper-cased, even when printing is refused.
     */
    private TextView codeView;
    private ProductionEnvViewModel viewModel;

    /**
     * The host activity builds the fragment from its class name in extra_className and uses the
     * given title.
     */
    public static void start(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_className", FactoryToolsFragment.class.getName());
        bundle.putBoolean("extra_showActionBar", true);
        bundle.putString("Intents:extra_title", context.getString(R.string.yzk_factory_tools_title));
        FragmentHostActivity.start(context, bundle);
    }

    /**
     * Does the same as start.
     */
    public static void launch(Context context) {
        start(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscriptions outlive the
        // view.
        EventBus.getDefault().register(this);
        // The view model is scoped to this fragment. Its state is observed with the fragment as
        // lifecycle owner, so showState runs only while the fragment is active.
        viewModel = new ViewModelProvider(this).get(ProductionEnvViewModel.class);
        viewModel.getLiveState().observe(this, this::showState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.factory_tools_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        envView = view.findViewById(R.id.product_info);
        codeView = view.findViewById(R.id.product_machine_coding);
        view.findViewById(R.id.production_env_layout).setOnClickListener(this);
        view.findViewById(R.id.scan_button).setOnClickListener(this);
        // Called after envView is assigned, since showEnv writes to it directly.
        showEnv();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.production_env_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", ProductionEnvConfigFragment.class.getName());
            bundle.putBoolean("extra_showActionBar", true);
            bundle.putString("Intents:extra_title", getString(R.string.text_production_environment));
            FragmentHostActivity.start(getActivity(), bundle);
        } else if (v.getId() == R.id.scan_button) {
            // The class name's hash is the request code, and scanCodeEvent only accepts events
            // whose source equals it.
            QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, getClass().getName().hashCode());
        }
    }

    /** The settings changed on the production screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductionEnvEvent(DeviceChangeEvent event) {
        if (ProductionEnvDataSource.isOwnEvent(event)) {
            showEnv();
        }
    }

    /** A code scanned for this screen is shown and, with the production settings on, printed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent event) {
        // Scans started from other screens, and empty results, are dropped.
        if (event.source != getClass().getName().hashCode() || TextUtils.isEmpty(event.content)) {
            return;
        }
        // An input of " ab12 " becomes "AB12".
        String code = event.content.trim().toUpperCase();
        codeView.setText(code);
        // An inactive production setup still shows the code but prints nothing; a toast reports
        // why.
        if (!viewModel.isActive()) {
            SmartLinkApplication.current().showToast(R.string.yzk_factory_env_inactive);
            return;
        }
        // The scanned code is passed twice to buildPrintData, and the result is sent to the
        // printer as JSON.
        viewModel.requestPrint(viewModel.buildPrintData(null, code, code).toJson());
    }

    private void showEnv() {
        ProductionEnvDataSource env = ProductionEnvDataSource.getInstance();
        // Model label and printer host on one line, separated by two spaces.
        envView.setText(env.getModelLabel() + "  " + env.getPrinterHost());
    }

    private void showState(ProductionInfoState state) {
        // An error takes precedence over info. After showing either message, the state is cleared
        // or reset through the view model.
        if (state.getError() != null) {
            SmartLinkApplication.current().showMessage(requireActivity(), state.getError().getMessage());
            viewModel.clearError();
        } else if (state.getInfo() != null) {
            SmartLinkApplication.current().showMessage(requireActivity(), state.getInfo().getMessage());
            viewModel.resetState();
        }
    }
}
