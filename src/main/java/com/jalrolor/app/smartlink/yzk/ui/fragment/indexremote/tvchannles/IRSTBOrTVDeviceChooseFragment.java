/*
 * A chooser screen for set-top box or TV remote devices. launch tags the argument bundle with this
 * class's name and hands it to FragmentHostActivity. Tapping a listed device forwards that
 * device's json, with this screen's arguments, to the channels screen. On the first resume only,
 * an empty list brings up a notice whose dismissal closes the host activity.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles;

import app.address.DeviceBase;

import app.device.command.DeviceControllerObject;

import dialog.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.iCLICKDeviceChooseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * 用于电视盒子选择窗口
 */

public class IRSTBOrTVDeviceChooseFragment extends iCLICKDeviceChooseFragment{
	private boolean firstResume = true;

	public static void launch(Context context, Bundle arguments) {
		// A null bundle is replaced so the class-name key can always be stored.
		if (arguments == null) {
			arguments = new Bundle();
		}
		arguments.putString("extra_className", IRSTBOrTVDeviceChooseFragment.class.getName());
		FragmentHostActivity.startFragment(context, arguments);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_view_0: {
				int postion = recyclerView.getChildAdapterPosition(v);
				DeviceBase deviceBase = (DeviceBase) adapter.getItem(postion);
				deviceBase = (DeviceControllerObject) deviceBase;
				// The arguments are copied, so adding the query key leaves this fragment's own
				// arguments unchanged.
				Bundle bundle = new Bundle(getArguments());
				bundle.putString("Intents:extra_json_query", deviceBase.json);
				IRStbChannelsMainFragment.start(getContext(), bundle);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag limits the empty-list check to one resume per instance, so returning from the
		// channels screen never shows the notice again.
		if (firstResume) {
			firstResume = false;
			if (adapter.getItemCount() == 0) {
				DialogHelper.showConfirm(getContext(), "", getString(R.string.message_irstb_channel_empty), new DialogHelper.DialogCallback(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						super.onDismiss(dialog);
						// With no device to choose, dismissing the notice ends the whole host
						// screen, not just the dialog.
						getActivity().finish();
					}
				});
			}
		}
		
	}
}
