/*
 * Navigation screen with two buttons. One opens the category chooser for activity templates. The
 * other, only for a logged-in account, opens a browser page hosted in FragmentHostActivity, with
 * the JS-bridge config fragment class named in the bundle. A user who is not logged in gets a
 * message dialog instead of the page.
 */
package com.jalrolor.app.smartlink.kt

import app.address.AddressInfo
import app.permission.LanguageManager
import dialog.DialogHelper
import account.AccountManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateChooseCategoryFragment
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityUserQuickConfigTemplateJSBridgeConfigFragment
import com.melritor.app.kit.ui.activity.FragmentHostActivity
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment
import com.melritor.app.kit.ui.fragment.QADKFragment

/**
 * 设备配网导航界面
 */
class QuickConfigNavigationFragment : com.melritor.app.kit.ui.fragment.QADKFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quick_config_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.newLanButton).setOnClickListener(this)
        view.findViewById<View>(R.id.forTestButton).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.newLanButton -> {
                // Starts the category chooser with no extra arguments.
                ActivityTemplateChooseCategoryFragment.start(context, null)
            }
            R.id.forTestButton -> {
                // The browser page needs the current account in its query, so the button only
                // proceeds when a user is logged in.
                if(AccountManager.getInstance().isLoggedIn()) {
                    // The query string carries the current language display name, the account
                    // values and the current home id. The page title comes from the LICENSE_Title
                    // string.
                    val bundle = QADKBrowserFragment.createDesktopArguments("https://www.share.example/sharedevice_test/index.html?lang=${LanguageManager.getInstance().displayName}&uid=${AccountManager.getInstance().getUid()}&pwd=${AccountManager.getInstance().getAccount().pwd}&home_id=${AddressInfo.current.homeId}", this.getString(com.melritor.app.kit.R.string.LICENSE_Title), false)
                    // Hides the web page's own title in the browser fragment.
                    bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false)
                    // Under extra_className the bundle names the fragment class for the host
                    // activity to show. openModifyAddressPage uses the same key.
                    bundle.putString("extra_className", ActivityUserQuickConfigTemplateJSBridgeConfigFragment::class.java.name)
                    com.melritor.app.kit.ui.activity.FragmentHostActivity.startFragment(context, bundle)
                } else {
                    DialogHelper.showMessage(context, getString(R.string.msg_smarthome_account_mode_dialog))
                }
            }
        }
    }

}
