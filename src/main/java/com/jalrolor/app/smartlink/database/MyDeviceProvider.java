/*
 * Provider subclass that sets its table list and adds the tarne_fault URIs at class load, then
 * sends change notices for that table to a single table URI.
 */
package com.jalrolor.app.smartlink.database;

import android.net.Uri;

import com.melritor.app.kit.database.AddressProvider;
import com.melritor.app.kit.database.ByteUtil;

public class MyDeviceProvider extends ByteUtil {
	static {
		TABLE_NAMES = new String[] { 
			"DaLei",
			"XiaoLei",
			"PinPai",
			"HaierRegion", 
			"tuijian",
			"Npinpai", 
			"VoicePinPai",
			"policy",
			"tarne_fault" };
		
		// 2048 matches the whole table and 2049 a single row, since "#" matches a numeric path
		// segment.
		mUriMatcher.addURI(AddressProvider.AUTHORITY, "tarne_fault", 2048);
		mUriMatcher.addURI(AddressProvider.AUTHORITY, "tarne_fault/#", 2049);
	}
	
	public static final Uri faultUri = Uri.withAppendedPath(AddressProvider.CONTENT_URI, "tarne_fault");
	@Override
	protected void notifyChange(int what) {
		// Both codes notify faultUri, so a row change also reaches observers of the table; all
		// other codes go to the base class.
		if (what == 2048 || what == 2049) {
			getContext().getContentResolver().notifyChange(faultUri, null);
			return;
		}
		super.notifyChange(what);
	}
}
