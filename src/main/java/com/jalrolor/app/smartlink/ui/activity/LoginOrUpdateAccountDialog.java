/*
 * Handles the login exchange: buildLoginRequest sends the user's mobile, password and any extra
 * parameters to the gateway synchronously, and handleLoginResponse turns the reply into an Account
 * and stores its devices, homes and rooms through the ContentResolver inside a transaction on the
 * account database. While saving devices, parseDevices also picks the controller that becomes the
 * latest-used device, keeping the previous choice when it is still in the list. After the
 * transaction ends, ControllerManager reloads its device and room lists for the account, the
 * latest-used device's label is saved as the default room, and the onLoginSaved hook runs last so
 * subclasses can store more data.
 */
package com.jalrolor.app.smartlink.ui.activity;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import app.address.DeviceBase;

import app.device.command2.ProtocolFactory;

import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;

import java.util.List;
import java.util.Map;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.AppPreferenceManager;

import account.Account;
import account.AccountManager;

import account.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginOrUpdateAccountDialog extends AbstractLoginOrUpdateAccountDialog {

	/**
	 * Saves every controller, then chooses the latest-used device. Types "3" and "4" are skipped
	 * for the choice; the fallback is the first other controller whose protocol yields a message
	 * and for which isTypeOneTwoOrSix() is true or whose type is "8". If the previous latest-used
	 * device's id appears among the kept controllers, the freshly parsed object replaces it;
	 * otherwise the fallback is used, which may be null. Example: previous id 9 and list [type 3
	 * id 5, type 1 id 7, type 8 id 9] saves id 9; previous id 5 saves id 7.
	 */
	public static void parseDevices(ContentResolver resolver, JSONArray devices, Account account) {
		boolean hasFindSelectedOneAndOpen = false;
		DeviceControllerObject welcomeController = ControllerManager.getInstance().getLatestUsedDevice();
		if (devices != null) {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseControllers devices "+devices.toString());
			List<DeviceControllerObject> devs = DeviceBase.fromJsonArray(DeviceControllerObject.class, devices);
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseControllers saved devices "+DeviceBase.saveAll(devs, resolver, new ContentValues()));
			DeviceControllerObject firstOpenController = null;
			for(DeviceControllerObject dev : devs) {
				if (dev.deviceType.equals("3") 
						|| dev.deviceType.equals("4") ) {
					continue;
				}
				if (firstOpenController == null) {
					if (ProtocolFactory.createMessage(dev.protocol) != null) {
						if (dev.isTypeOneTwoOrSix() || dev.deviceType.equals("8")) {
							firstOpenController = dev;
						}
					}
				}
				if (welcomeController != null && welcomeController.id == dev.id) {
					hasFindSelectedOneAndOpen = true;
					welcomeController = dev;
				}
			}
			// Reached only with a non-null list, so the flag always ends true here and a null
			// fallback clears the saved device.
			if (!hasFindSelectedOneAndOpen) {
				hasFindSelectedOneAndOpen = true;
				welcomeController = firstOpenController;
			}
		} else {
			DebugLog.logError("MyLoginOrUpdateAccountDialog", "parseControllers devices == null");
		}

		if (hasFindSelectedOneAndOpen) {
			ControllerManager.getInstance().saveLatestUsedDevice(welcomeController);
		} else {
			// Only a null devices array gets here.
			ControllerManager.getInstance().saveLatestUsedDevice(null);
		}
		
	
	}

	public static void parseHomes(ContentResolver resolver, JSONArray homes) {

		if (homes != null ) {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseHomes "+homes.toString());
			int saveHomes = 0;
			if (homes.length() >0) {
				for(int index =0;index<homes.length();index++) {
					try {
						// Each home is parsed and saved on its own; a malformed entry is printed
						// and skipped, and saveHomes counts only saves that returned true.
						if (HomeManagerFragment.parseHouseInfo(homes.getJSONObject(index)).save(resolver, null)) {
							saveHomes++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "save homes "+saveHomes);
		} else {
			DebugLog.logError("MyLoginOrUpdateAccountDialog", "parseHomes homes == null");
		}
		
	}

	public static void parseRooms(ContentResolver resolver, JSONArray rooms) {

		if (rooms != null) {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseRooms "+rooms.toString());
			if (rooms.length() > 0) {
				// Rooms are saved with null ContentValues, while devices get an empty set.
				List<RoomObject> roomObjectList = DeviceBase.fromJsonArray(RoomObject.class, rooms);
				DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseRooms save rooms "+DeviceBase.saveAll(roomObjectList, resolver, null));
			}
		} else {
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "parseRooms romes == null");
		}
	}
	@Override
	protected AccountInfo handleLoginResponse(ContentResolver resolver, ApiResponse response) throws JSONException {
		// getJSONObject throws JSONException when "account" is missing, so the method fails before
		// opening the database; the three arrays use optJSONArray, so a missing one arrives as
		// null and is only logged.
		final Account account = Account.fromJson(response.data.getJSONObject("account"));
		SQLiteDatabase db = AccountManager.getInstance().openDatabase(asContext(), true);
		db.beginTransaction();
		try {
			JSONArray devices = response.data.optJSONArray("devices");
			parseDevices(resolver, devices, account);
			
			
			JSONArray homes = response.data.optJSONArray("homes");
			parseHomes(resolver, homes);
			
			JSONArray rooms = response.data.optJSONArray("rooms");
			parseRooms(resolver, rooms);
			
			// Marked successful only if all three parse steps return without throwing;
			// endTransaction then commits, and otherwise it rolls back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ControllerManager.getInstance().reInitDeviceObjects(account);
		ControllerManager.getInstance().reInitRoomList(account);
		DeviceControllerObject default_room = ControllerManager.getInstance().getLatestUsedDevice();
		if (default_room != null) {
			// The home page reads "key_default_room" as the current room name and matches
			// controllers against this label.
			AppPreferenceManager.getInstance().edit().putString("key_default_room", default_room.getBxkLabel()).commit();
		}
		// The hook runs after the ControllerManager lists are rebuilt and outside the transaction.
		onLoginSaved(resolver, response, account);

		return account;
	}
	@Override
	protected ApiResponse buildLoginRequest() {
		final ApiResponse result = new ApiResponse();
		try {
			JSONObject params = new JSONObject();
			// The request carries this method name plus a "para" object with mobile, pwd and each
			// extraParams entry; an extra entry keyed "mobile" or "pwd" replaces the value put
			// before it.
			params.put("method", "xygj.user.login_v2");
			JSONObject info = new JSONObject();
			info.put("mobile", mobile);
			info.put("pwd", password);
			if(extraParams != null) {
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					info.put(entry.getKey(), entry.getValue());
				}
			}
			params.put("para", info);
			FavorConfigImpl.getInstance().applyParams(params, info);
			DebugLog.debugPrint("MyLoginOrUpdateAccountDialog", "LoginAsyncTask request "+params.toString());
			// The call is synchronous and its response is returned unchanged.
			ApiResponse response = GatewayRequestHelper.requestSync(false, params);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			result.code = -1;
			result.message = SmartLinkApplication.current().getErrorMessage(e);
		}
		return result;
	}

	/**
	 * Empty hook called at the end of handleLoginResponse; MyLoginOrUpdateAccountDialog overrides
	 * it to store more rows.
	 */
	protected void onLoginSaved(ContentResolver resolver, ApiResponse response, Account account) {
	}
}
