/*
 * A non-cancelable list dialog of values from the rf433_power_values array, built entirely in
 * onCreateDialog with no custom view. Picking an item passes its index to the optional confirm
 * listener and then clears the shown flag. Cancel only clears the flag.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import dialog.AlertDialogBuilder;

public class RF433PowerSettingDialogFragment extends QADKDialogFragment {

  /**
   * Optional. When it is null, a selection still closes the dialog but nothing is reported.
   */
  private RF433PowerSettingDialogFragment.OnConfirmListener confirmListener;

  public void setConfirmListener(RF433PowerSettingDialogFragment.OnConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialogBuilder(getActivity())
            .setItems(R.array.rf433_power_values, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // `which` is the position of the picked item in rf433_power_values.
                if (confirmListener != null) {
                  confirmListener.onConfirm(dialog, which);
                }
                // Called after the listener, and on cancel as well, so the flag is cleared on both
                // exits.
                clearShownFlag();
              }
            })
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                clearShownFlag();
              }
            })
            .setTitle(R.string.rf433_send_power).create();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applied after super.onCreate, before the dialog is created.
    setDialogStyle(2);
  }

  /**
   * No custom view; all of the dialog's content comes from onCreateDialog.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

  }

  /**
   * Receives the dialog and the chosen item index when the user picks a value.
   */
  public interface OnConfirmListener {
    void onConfirm(DialogInterface dialog, int which);
  }
}
