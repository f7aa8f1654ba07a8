package session;

import app.address.AddressInfo;
import app.common.toast.SmartLinkApplication;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

/**
 * Session state of the signed-in user that the account screens update: the privacy-agreement
 * choice and, after a login, the current home of the new account.
 */
public final class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();
    private boolean agreementChecked;

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    public void setAgreementChecked(boolean checked) {
        agreementChecked = checked;
    }

    /** Picks the current home among the homes the login stored for the new account. */
    public void refreshAfterLogin() {
        AddressInfo.current = null;
        HomeManagerFragment.ensureHomeSelected(SmartLinkApplication.current(), false);
    }

    /** Forgets what belonged to the previous account: its homes' weather. */
    public void clearCache() {
        app.address.WeatherCache.WeatherCacheManager.cache.clear();
    }
}
