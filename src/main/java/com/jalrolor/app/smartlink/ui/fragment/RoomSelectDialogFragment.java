/*
 * Shows a dialog that lets the user pick one room and hands the choice to an ErrorResponse
 * callback. On first start it shows a progress dialog and loads every room's full name on a
 * TaskRunner task. The result decides the path: no rooms gives the callback null, exactly one room
 * is chosen without asking, and more rooms open a list dialog. Every path ends by dismissing this
 * fragment.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.TaskRunner;

import callback.ErrorResponse;

import app.device.command.RoomObject;

import dialog.AlertDialogBuilder;

import android.content.DialogInterface;
import android.os.Bundle;

import app.command.ControllerManager;

import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import java.util.List;

/**
 * 选择房间的dialog
 *
 */
public class RoomSelectDialogFragment extends QADKDialogFragment {
	/**
	 * Receives the chosen room, or null when no room exists; it may be left unset, and each call
	 * checks it first.
	 */
	private ErrorResponse<RoomObject> callback;
	private String title="";
	private boolean pickerShown;
	
	public void setCallback(ErrorResponse<RoomObject> callback) {
		this.callback = callback;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	protected void showRoomPicker() {
		showProgressDialog("");
		TaskRunner.run(new TaskRunner.TaskCallback() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public Object doInBackground() {
				List<RoomObject> roomObjectList = ControllerManager.getInstance().getAllRoomObjectList();
				String[] values = new String[roomObjectList.size()];
				int index=0;
				for(RoomObject roomObject: roomObjectList) {
					// The names array is built in the same order as roomObjectList, so a list
					// index from the dialog maps straight back to its room.
					values[index] = roomObject.getFullName();
					index++;
				}
				
				return new Object[]{values, roomObjectList};
			}

			@Override
			public void onResult(Object result) {
				dismissProgressFragment();
				if(result instanceof Object[]) {
					Object[] objects = (Object[]) result;
					final String[] values = (String[]) objects[0];
					final List<RoomObject> roomObjectList = (List<RoomObject>) objects[1];
					if(values.length == 0) {
						if(callback != null) {
							callback.onRoomSelected(null);
						}
						dismiss();
						return;
					}
					// With a single room the list is skipped and that room is passed on at once.
					if(values.length == 1) {
						if(callback != null) {
							callback.onRoomSelected(roomObjectList.get(0));
						}
						dismiss();
						return;
					}
					new AlertDialogBuilder(getActivity())
					.setItems(values, (dialog, which) -> onItemSelected(roomObjectList, dialog, which))
					.setTitle(title)
					.setOnDismissListener(new AlertDialogBuilder.DialogListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							super.onDismiss(dialog);
							// Dismissing the list dialog in any way also dismisses this fragment,
							// because onCreate made it not cancelable.
							dismiss();
						}
					})
					.setNegativeButton(getString(android.R.string.cancel))
					.show();
				}
			}

			private void onItemSelected(List<RoomObject> roomObjectList, DialogInterface dialog, int which) {
				if(callback != null) {
					callback.onRoomSelected(roomObjectList.get(which));
				}
				dismiss();
			}

			@Override
			public void onCancel() {
				
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogStyle(1);
		setCancelable(false);
		setCancelableOnTouchOutside(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs only on the first onStart, so going back to the foreground keeps the picker already
		// shown.
		if(!pickerShown) {
			pickerShown = true;
			showRoomPicker();
		}
	}
}
