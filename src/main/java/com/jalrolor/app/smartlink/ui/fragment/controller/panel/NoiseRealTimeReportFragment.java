/*
 * Shows a live noise chart in a web view, with a child check panel for the same device.
 * onViewCreated finds the level text view and, when a controller object exists, attaches a
 * NoiseRealTimeCheckDevicePanelFragment whose PanelHandler2 wraps this fragment, so device states
 * reach updateFromDevice. Each NoiseReadings update refreshes the level text and adds one point to
 * the chart through the JS "add" call. The JS "clear" call empties the chart when its page
 * finishes loading, and the empty loading hooks leave only live points.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import app.util.DebugLog;

import app.heatpump.NoiseReadings;

import app.heatpump.DeviceState;

import app.ac.panel.PanelHandler2;

import app.ac.panel.BaseView;

import app.common.toast.PlatformFavorConfigImpl;

import app.device.command.CommandList;

import event.AppSyncFinishEvent;

import event.ControllerResultEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.RemoterEchartFragment;
import com.jalrolor.app.smartlink.widget.AqiLevelTextView;
import com.melritor.app.kit.widget.webview.QADKWebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoiseRealTimeReportFragment extends RemoterEchartFragment implements BaseView {

    /**
     * The panel's handler is injected rather than built, so the panel reports to the outer
     * fragment. setHelper must run before the panel creates its handler; otherwise
     * createPanelHandler2 returns null.
     */
    public static class NoiseRealTimeCheckDevicePanelFragment extends RealTimeCheckDevicePanelFragment {
        private PanelHandler2 helper;
        @Override
        protected PanelHandler2 createPanelHandler2() {
            return helper;
        }

        public void setHelper(PanelHandler2 helper) {
            this.helper = helper;
        }
    }

    /**
     * Formats the update time as minutes and seconds for the x axis; a reading at 12:05:07 gives
     * "05:07".
     */
    private DateFormat timeFormat = new SimpleDateFormat("mm:ss");
    /**
     * One object is reused for every point; each update overwrites xdata and ydata before it is
     * serialized.
     */
    JSONObject dataJson = new JSONObject();
    private NoiseRealTimeCheckDevicePanelFragment checkPanel;

    @Override
    protected QADKWebView createWebView() {
        // Uses the shared web view instance held by the platform config instead of creating one.
        return PlatformFavorConfigImpl.noiseWebView;
    }

    @Override
    protected void loadEchartData() {
    }

    @Override
    protected void bindViews(View rootLayout) {
        super.bindViews(rootLayout);
        titleView.setText(getString(R.string.simple_echart_title_noise));
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        super.onPageFinished2(view, url);
        // Empties the chart once the page has loaded, so each showing starts without points.
        callJsFunc2("clear", "");
    }

    @Override
    protected synchronized void prepareEchartData2(final boolean rebuild) {
    }

    @Override
    protected void updateLiveEchartData2(DeviceState status) {
        // States of any other type are ignored.
        if (status instanceof NoiseReadings) {
            NoiseReadings noiseState = ((NoiseReadings)status);
            aqiLevelView.setText(noiseState.formatNoiseDaytime(true));
            // The level view gets the raw daytime value; the text shown is set separately from the
            // formatted reading.
            aqiLevelView.updateAqiLevel(8, noiseState.noiseDaytime);
            try {
                // One chart point pairs the formatted update time with the same reading formatted
                // with the false flag.
                dataJson.put("xdata", timeFormat.format(new Date(status.lastUpdateTime)));
                dataJson.put("ydata", noiseState.formatNoiseDaytime(false));
                callJsFunc2("add", dataJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showEchartData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_realtime_report_carbondioxide, container, false);
    }

    private AqiLevelTextView aqiLevelView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aqiLevelView = (AqiLevelTextView) view.findViewById(R.id.aqi_level);
        // The check panel is attached only when a controller object exists, and it replaces
        // whatever is in the check_result container.
        if (smartDeviceControllerObject != null) {
            checkPanel = new NoiseRealTimeCheckDevicePanelFragment();
            checkPanel.setArguments(getArguments());
            checkPanel.setHelper(new PanelHandler2(this));
            getChildFragmentManager().beginTransaction().replace(R.id.check_result, checkPanel).commit();
        }
    }

    //传感器的状态回调函数
    @Override
    public void updateFromDevice(DeviceState deviceState) {
        DebugLog.debugPrint("NoiseRealTimeCheckFragment", "updateOtherPanelViews()");
        // Every device state is passed to the chart update.
        updateLiveEchartData2(deviceState);
    }

    @Override
    public void handleCommand(CommandList.Command command, DeviceState responseValue) {

    }

    @Override
    public void onAppSyncFinish(AppSyncFinishEvent event) {

    }

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
    }
}
