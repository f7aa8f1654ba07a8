package kit;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melritor.app.kit.ui.activity.BrowserHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.EmptyFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.widget.webview.QADKWebView;


/** The in-app web page: a screen opens an address; the browser host shows it in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class InAppWebPageTest {

    @Test
    public void addressOpensInTheAppsWebView() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", EmptyFragment.PlaceholderFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        String page = "https://www.portal.example/agreement.html";

        QADKBrowserFragment.startFragmentForUrl(screen, page, "Agreement");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserHostActivity.class.getName(), started.getComponent().getClassName());

        BrowserHostActivity browser = Robolectric.buildActivity(BrowserHostActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        QADKWebView webView = UiTestSupport.find(browser.getWindow().getDecorView(), QADKWebView.class);
        assertNotNull(webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
