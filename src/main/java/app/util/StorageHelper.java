/*
 * Singleton that captures the external storage root from Environment when the instance is built,
 * and later stores a Context through init; no method of this class reads either field.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
	private static StorageHelper instance = new StorageHelper();
	private Context context;
	private File externalDirectory;

	private StorageHelper() {
		externalDirectory = Environment.getExternalStorageDirectory();
	}

	public static StorageHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
