/*
 * Pushes RS232 protocol data, taken from the arguments, to the device as file type 7 named by the
 * protocol id. On completion it posts a DeviceChangeEvent carrying that id and closes the
 * activity.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.DebugLog;

import app.command.CommandFactory;

import app.device.edit.BigFileTransmissionTCPClient;

import event.DeviceChangeEvent;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;

import org.greenrobot.eventbus.EventBus;
import com.jalrolor.app.smartlink.R;

/**
 * 同步RS232串口协议数据到中继器
 */
public class SyncRS232ToPelriRoFragment extends AbstractSyncDataToPelriRoFragment {
	/**
	 * Both values are filled in onCreate. If either is empty, the activity is finished.
	 */
	private String protocolData = "";
	private String protocolId = "";
	
	
	@Override
	protected byte[] loadSyncData() {

		return CommandFactory.buildKeyValueListData(protocolData);
	}

	@Override
	protected void installSyncData(BigFileTransmissionTCPClient connection, byte[] bytes) {
		// File type 7, named by the protocol id, with the payload length sent up front.
		connection.sendFile(7, protocolId, bytes.length, new ByteArrayInputStream(bytes));
	}

	@Override
	protected void notifySyncComplete() {
		DebugLog.debugPrint("SyncRS232ToSuperRepeaterFragment", "syncDataFinish data finish");

		// Does not call the superclass method. It broadcasts the protocol id, then finishes the
		// activity directly.
		DeviceChangeEvent event = new DeviceChangeEvent();
		event.eventId = R.id.command_sync_rs232_device;
		event.data = protocolId;
		EventBus.getDefault().post(event);
		getActivity().finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protocolData = getArguments().getString("extra_rs232_protocol_data", "");
		protocolId = getArguments().getString("extra_rs232_protocol_id", "");
		// onCreate still returns normally after finish() is called.
		if (android.text.TextUtils.isEmpty(protocolData) || TextUtils.isEmpty(protocolId)) {
			DebugLog.logError("SyncRS232ToSuperRepeaterFragment","rs232_protocol_id or rs232_protocol_data is empty");
			getActivity().finish();
		}
	}
}
