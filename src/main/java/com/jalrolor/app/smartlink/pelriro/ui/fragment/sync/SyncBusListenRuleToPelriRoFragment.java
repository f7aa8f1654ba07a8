/*
 * Sends one UART listen rule, parsed in onCreate from a JSON string in the fragment arguments, to
 * the gateway through the base sync flow. loadSyncData turns the rule into bytes and
 * installSyncData streams them named by the rule's record id.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.DebugLog;

import app.device.command.UartListenRule;

import android.os.Bundle;

import java.io.ByteArrayInputStream;

import app.command.CommandFactory;

import app.device.edit.BigFileTransmissionTCPClient;

public class SyncBusListenRuleToPelriRoFragment extends AbstractSyncDataToPelriRoFragment {

    private UartListenRule listenRule;

    @Override
    protected byte[] loadSyncData() {
        return CommandFactory.buildDeviceListData(listenRule);
    }

    @Override
    protected void installSyncData(BigFileTransmissionTCPClient syncSession, byte[] data) {
        syncSession.sendFile(6, String.valueOf(listenRule.getRecordId()), data.length, new ByteArrayInputStream(data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenRule = new UartListenRule();
        // If the key is missing, the rule stays empty and the activity is finished.
        if (getArguments().containsKey("UartListenRuleObject:extra_json_query")) {
            listenRule.parseJson(getArguments().getString("UartListenRuleObject:extra_json_query"));
        } else {
            DebugLog.debugPrint("SyncBusListenRuleToPelriRoFragment", "onCreate not find UartListenRuleObject.EXTRA_JSON_QUERY from getArguments()");
            getActivity().finish();
        }
    }
}
