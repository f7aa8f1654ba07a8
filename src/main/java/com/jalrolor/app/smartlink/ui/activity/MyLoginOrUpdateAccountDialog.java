/*
 * Extends the login handling so that, after the base class has saved devices, homes and rooms, the
 * "busCWPs" array is also stored as BusCwpRule rows and DeviceCache is marked not loaded.
 */
package com.jalrolor.app.smartlink.ui.activity;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.BusCwpRule;
import app.device.command.DeviceCache;

import app.address.ColumnNames;
import app.address.DeviceBase;

import account.Account;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.List;

import org.json.JSONArray;

public class MyLoginOrUpdateAccountDialog extends LoginOrUpdateAccountDialog{

	public static void parseBusCwps(ContentResolver resolver, final Account account, JSONArray busCwps) {
		if (busCwps != null) {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseBusCWP "+busCwps.toString());
			if (busCwps.length() > 0) {
				List<BusCwpRule> busCwpRuleList = DeviceBase.fromJsonArray(BusCwpRule.class, busCwps);
				ContentValues values = new ContentValues();
				// Every rule is saved with the column at index 10 of ColumnNames.names set to the
				// account uid; a null or empty array saves nothing.
				values.put(ColumnNames.names[10], account.uid);
				DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseBusCWP save busCWPs "+DeviceBase.saveAll(busCwpRuleList, resolver, values));
			}
		} else {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseBusCWP busCWPs == null");
		}
	}

	@Override
	protected void onLoginSaved(ContentResolver resolver, ApiResponse response, Account account) {
		// Runs after handleLoginResponse's transaction has ended, so these rows are written
		// outside it.
		super.onLoginSaved(resolver, response, account);
		JSONArray busCWPs = response.data.optJSONArray("busCWPs");
		parseBusCwps(resolver, account, busCWPs);
		DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "loginFinishFinalStepInBackground BusCWPObjectCache.initCache()");
		// The account becomes the logged-in one only after this (onLoginFinished): the next lookup loads its rules.
		DeviceCache.loaded = false;
	}

}
