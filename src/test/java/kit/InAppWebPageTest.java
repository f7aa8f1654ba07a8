/*
 * Both tests open a page with QADKBrowserFragment.startFragmentForUrl from a placeholder fragment
 * host. They then build BrowserHostActivity from the recorded intent, idle the main looper and
 * find the app's web view in the window's decor view. The first checks that the web view was asked
 * to load the given address. The second plays a page's confirm dialog by calling the web view's
 * chrome client directly, presses the dialog's negative button and checks that the JsResult ends
 * cancelled.
 */
package kit;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

        // The title "Agreement" travels in the same intent as the address; only the intent's
        // target class is asserted.
        QADKBrowserFragment.startFragmentForUrl(screen, page, "Agreement");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserHostActivity.class.getName(), started.getComponent().getClassName());

        BrowserHostActivity browser = Robolectric.buildActivity(BrowserHostActivity.class, started).setup().get();
        // Idling lets the hosted browser fragment attach and issue its load before the web view is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        QADKWebView webView = UiTestSupport.find(browser.getWindow().getDecorView(), QADKWebView.class);
        assertNotNull(webView);
        // Robolectric's web view shadow records the last address passed to a load call, so this
        // shows which page was requested, not that it rendered.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageConfirmGetsTheUsersCancel() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", EmptyFragment.PlaceholderFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        String page = "https://www.portal.example/agreement.html";
        QADKBrowserFragment.startFragmentForUrl(screen, page, "Agreement");
        BrowserHostActivity browser = Robolectric.buildActivity(BrowserHostActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        QADKWebView webView = UiTestSupport.find(browser.getWindow().getDecorView(), QADKWebView.class);

        List<Boolean> confirmed = new ArrayList<>();
        // The receiver appends each result the JsResult reports, so the list records any confirm
        // or cancel that reaches it.
        JsResult result = new JsResult(r -> confirmed.add(r.getResult()));
        // Called as the web view would for a page's confirm("Delete?"); the client answers by
        // showing an AlertDialog.
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, page, "Delete?", result);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // wasCancelled is set only if cancel() was called on this result.
        assertTrue(shadowOf(result).wasCancelled());
        assertEquals(Arrays.asList(), confirmed); // Robolectric's cancel() only sets its flag
    }
}
