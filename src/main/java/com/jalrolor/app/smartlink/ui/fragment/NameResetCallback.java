/*
 * Handles the reply to the nickname change that SettingsFragment sends. On success, onResult
 * writes the new name into the current account in memory and into that account's AddressProvider
 * row, then puts the account into the response's result. onComplete closes dialog 10008, then
 * either redraws the fragment's header and toasts the server message, or shows the message in a
 * dialog.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.RequestHelper;

import dialog.DialogHelper;

import android.content.ContentResolver;
import android.content.ContentValues;

import app.common.toast.SmartLinkApplication;

import account.Account;
import account.AccountManager;

import com.melritor.app.kit.database.AddressProvider;

import account.AccountInfo;

/**
 * 修改用户昵称请求的回调
 *
 */
class NameResetCallback implements RequestHelper.RequestCallback {
	final SettingsFragment fragment;
	final String newName;
	NameResetCallback(SettingsFragment fragment, String newName) {
		this.fragment = fragment;
		this.newName = newName;
	}
	@Override
	public void onComplete(ApiResponse apiResponse) {
		// Same dialog id that resetUserName shows before sending, so it is closed on success and
		// on failure.
		fragment.dismissDialog(10008);
		if(apiResponse.isSuccess()) {
			// Relies on onResult having put the updated account into result; a success without
			// onResult running would pass some other result here.
			fragment.onAccountChanged((AccountInfo) apiResponse.result);
			SmartLinkApplication.current().showToast(apiResponse.message);
		} else {
			DialogHelper.showMessage(fragment.getActivity(), apiResponse.message);
		}
	}
	@Override
	public void onResult(ApiResponse apiResponse) {
		if(apiResponse.isSuccess()) {
			AccountInfo currentAccount = AccountManager.getInstance().getCurrentAccount();
			currentAccount.name = newName;
			ContentValues cv = new ContentValues();
			// Only the name column, at index 2 of Account.COLUMN_NAMES, is updated, in the row
			// whose _id matches the account id.
			cv.put(Account.COLUMN_NAMES[2], newName);
			ContentResolver cr = fragment.getActivity().getContentResolver();
			AddressProvider.update(cr, AddressProvider.Addresses.CONTENT_URI, cv, "_id =?",  new String[]{String.valueOf(currentAccount.id)});
			apiResponse.result = currentAccount;
		}
	}
}
