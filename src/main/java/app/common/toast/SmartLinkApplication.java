/*
 * Application class built on MainHandler that fixes the package name at class load and, from
 * initFavorConfig, runs FavorConfigImpl's setApplication, initFromApplication and install in that
 * order.
 */
package app.common.toast;

import app.core.MainHandler;
import account.AccountManager;

public class SmartLinkApplication extends MainHandler {
	
	static {
		appPackageName = "com.jalrolor.app.smartlink.aym";
		AccountManager.getInstance();
	}

    private static SmartLinkApplication instance = null;
	public SmartLinkApplication() {
		super();
	}


	public static SmartLinkApplication current() {
		return instance;
	}

	@Override
	protected void initFavorConfig() {
		FavorConfigImpl.getInstance().setApplication(this);
		FavorConfigImpl.getInstance().initFromApplication();
		FavorConfigImpl.getInstance().install();
	}

	@Override
	public void onCreate() {
        // Set before super.onCreate so current() returns this instance during base start-up;
        // before onCreate it returns null.
        instance = this;
		super.onCreate();
	}

}
