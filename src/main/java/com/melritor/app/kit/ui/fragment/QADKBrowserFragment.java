/*
 * Shows a web page in a fragment that BrowserHostActivity hosts, configured by a Bundle that the
 * static helpers build. onCreate loads the shared protected URL prefixes, clears session cookies
 * and reads the URL and flags from the arguments. onViewCreated then inflates the toolbar stub,
 * binds the toolbar views, finds or creates the QADKWebView, registers this fragment as its
 * callback and loads the URL. The web view's callbacks then drive the title, progress bar, back
 * and close buttons, and routing of links to external apps. They also handle JavaScript dialogs
 * and the rotated fullscreen custom view. File uploads run through a lazily created
 * WebViewConfigurator and request code 11000, and the camera or picker result comes back through
 * onPhotoTaken or onImagePicked.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.DebugLog;

import com.melritor.app.kit.widget.webview.WebCustomViewCallback;
import com.melritor.app.kit.widget.webview.WebViewCallback;
import com.melritor.app.kit.widget.webview.WebViewFileChooserCallback;
import dialog.DialogHelper;
import app.permission.WebViewConfigurator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.BrowserHostActivity;
import com.melritor.app.kit.widget.webview.QADKWebView;

import java.lang.reflect.Field;

public class QADKBrowserFragment extends QADKFragment implements WebViewCallback, WebCustomViewCallback,
        WebViewFileChooserCallback
{

    protected static Object lock = new Object();

    /**
     * The only launch route shown: the Bundle goes to BrowserHostActivity.launch, and the
     * "extra_className" key in it names the fragment class the host should build.
     */
    public static void startFragmentWithArgs(Context context, Bundle arguments)
    {
        BrowserHostActivity.launch(context, arguments);

    }

    /**
     * Uses default options: mobile site and toolbar layout id 0, which makes onViewCreated fall
     * back to getToolbarLayoutRes().
     */
    public static void startFragmentForUrl(Context activity, String url, String extraName)
    {
        startFragmentForUrlWithOptions(activity, url, extraName, false, 0);
    }

    public static void startFragmentForUrlWithOptions(Context activity, String url, String extraName, boolean desktopSite, int extraToolBarId)
    {
        DebugLog.debugPrint("QADKBrowserFragment", "startFragment url " + url);
        startFragmentWithArgs(activity, createArguments(url, extraName, desktopSite, extraToolBarId));
    }
    /**
     * Uses the same keys as createArguments, but names className as the fragment to build. The
     * desktop-site and toolbar-layout keys are not set, so readArguments and onViewCreated read
     * their defaults, false and 0. A null or empty extraName leaves the title key out, and
     * bindViews then applies no initial title.
     */
    public static Bundle createArgumentsWithClass(String url, String extraName, String className)
    {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(extraName))
            args.putString("Intents:extra_name", extraName);
        final int theme = R.style.AppKitTheme_Base_NoActionBar_BrowserActivity;
        args.putInt("Intents:extra_theme", theme);
        args.putString("extra_className", className);
        args.putBoolean("extra_showActionBar", false);
        args.putString("Intents:extra_uri", url);
        return args;
    }

    public static Bundle createDesktopArguments(String url, String extraName, boolean desktopSite)
    {
        return createArguments(url, extraName, desktopSite, 0);
    }

    /**
     * These keys are read back elsewhere: the URI and desktop flag in readArguments, the name as
     * the initial title in bindViews, and the toolbar layout in onViewCreated. An extraToolBarId
     * of 0 selects the default toolbar layout.
     */
    public static Bundle createArguments(String url, String extraName, boolean desktopSite, int extraToolBarId)
    {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(extraName))
            args.putString("Intents:extra_name", extraName);
        final int theme = R.style.AppKitTheme_Base_NoActionBar_BrowserActivity;
        args.putInt("Intents:extra_theme", theme);
        args.putString("extra_className", QADKBrowserFragment.class.getName());
        args.putBoolean("QADKBrowserFragment:extra_desktopsite", desktopSite);
        args.putInt("QADKBrowserFragment:extra_extra_tool_bar_layout", extraToolBarId);
        args.putBoolean("extra_showActionBar", false);

        args.putString("Intents:extra_uri", url);
        return args;
    }

    protected View appBarLayout;
    protected Toolbar toolbar;

    private TextView titleView;
    protected ActionMenuView menuView;


    protected ImageView finishButton;
    private ViewStub toolBarStub;

    /**
     * When false, the app bar is hidden, and applyTitle and setTitleIfEnabled send titles to the
     * activity instead of the toolbar.
     */
    protected boolean showActionBar = true;
    protected boolean useTitleView = true;

    /**
     * Gates only the page titles that onReceivedTitle reports. The initial title from the
     * arguments is still applied through applyTitle.
     */
    protected boolean needDisplayWebTitle = true;

    protected ProgressBar progressBar;

    /**
     * Shared by every instance and loaded from resources by the first onCreate. Until then it is
     * null and isProtectedUrl returns false.
     */
    private static String[] protectedUrlPrefixes;

    private String logTag = QADKBrowserFragment.class.getSimpleName();
    private boolean desktopSite = false; //设置桌面版本

    private LinearLayout webViewContainer;
    protected QADKWebView webView;

    protected String url; //要载入的URL
    protected String title; //标题
    /**
     * Taken from the toolbar in bindViews and removed from it. It is put back only while the web
     * view has history to go back to.
     */
    protected Drawable navigationIcon; //返回图标

    protected static final FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * The callback the WebView passed to onShowCustomView. It is told when the fullscreen view is
     * dismissed.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null while a fullscreen view is shown or still animating out. It holds the
     * FullScreenContainer, not the view the WebView supplied.
     */
    private View customView;

    /**
     * Created on first use. Holds the pending upload callbacks between a chooser request and its
     * result, or until a cancel or denial clears them.
     */
    private WebViewConfigurator fileChooserHelper;

    private void ensureFileChooserHelper()
    {
        if (fileChooserHelper == null)
            fileChooserHelper = new WebViewConfigurator();
    }

    /**
     * onViewCreated calls this only when the layout has no R.id.webView. Subclasses can override
     * it to supply their own web view.
     */
    protected QADKWebView createWebView()
    {
        QADKWebView webView = new QADKWebView(getActivity());
        return webView;
    }

    /**
     * The single-file chooser path always requests the camera, under the shared chooser request
     * code 11000.
     */
    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadMessage)
    {
        ensureFileChooserHelper();
        fileChooserHelper.uploadMessage = uploadMessage;
        requestCamera(getContext(), 11000);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        ensureFileChooserHelper();
        fileChooserHelper.filePathCallbacks = filePathCallback;
        fileChooserHelper.fileChooserParams = fileChooserParams;
        for (String mime : fileChooserParams.getAcceptTypes())
        {
            if ("*/*".equals(mime) || mime.equals(""))
            {
                requestFilePicker(getContext(), 11000);
                return true;
            }
        }

        requestCamera(getContext(), 11000);
        return true;
    }

    @Override
    public void onOpenFileChooserAccept(ValueCallback<Uri> valueCallback, String acceptType, String capture)
    {
        ensureFileChooserHelper();
        fileChooserHelper.uploadMessage = valueCallback;

        if ("*/*".equals(acceptType) || acceptType.equals(""))
            requestFilePicker(getContext(), 11000);
        else
            requestCamera(getContext(), 11000);
    }

    protected void readArguments()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            this.url = args.getString("Intents:extra_uri");
            if (!TextUtils.isEmpty(this.url))
                this.url = this.url.trim();
            this.desktopSite = args.getBoolean("QADKBrowserFragment:extra_desktopsite", false);
            this.needDisplayWebTitle = args.getBoolean("QADKBrowserFragment:extra_need_display_web_title", true);
        }
    }

    /**
     * Runs from onViewCreated after the toolbar stub is inflated, so the toolbar ids are findable
     * at this point. Each view lookup is null-checked before it is used.
     */
    protected void bindViews(View layoutView)
    {
        this.appBarLayout = layoutView.findViewById(R.id.app_bar_layout);
        if (this.appBarLayout != null)
            this.appBarLayout.setVisibility(this.showActionBar ? View.VISIBLE : View.GONE);
        this.titleView = (TextView) layoutView.findViewById(R.id.toolBarTitle);

        this.menuView = (ActionMenuView) layoutView.findViewById(R.id.action_menu_view);
        if (this.menuView != null)
        {
            // refreshMenu dereferences menuView, which is why it is called only inside this null
            // check.
            refreshMenu();
            menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    return QADKBrowserFragment.this.onOptionsItemSelected(menuItem);
                }
            });
        }

        this.progressBar = (ProgressBar) layoutView.findViewById(R.id.progressbar);

        this.toolbar = (Toolbar) layoutView.findViewById(R.id.app_bar);

        Bundle arguments =
                getArguments() == null ? new Bundle() : getArguments();
        if (toolbar != null)
        {
            // The back arrow is saved and hidden here. onPageNavigationChanged shows it again only
            // once the web view has history.
            this.navigationIcon = toolbar.getNavigationIcon();
            toolbar.setNavigationIcon(null);
            toolbar.setLogo(null);
            // The navigation button only steps back through web history and never finishes the
            // activity; the close logo below does that.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (webView.canGoBack())
                    {
                        webView.goBack();
                    }
                }
            });

            // The close button is shown unless the arguments explicitly set
            // "extra_need_display_close" to false.
            if (arguments.getBoolean("QADKBrowserFragment:extra_need_display_close", true))
            {
                toolbar.setLogo(R.drawable.abc_ic_clear_mtrl);
                try
                {
                    // The close button is Toolbar's private logo view, read by reflection through
                    // the field named "mLogoView". If that field is missing, the exceptions are only
                    // logged and finishButton stays null, so every later use null-checks it.
                    Field e = Toolbar.class.getDeclaredField("mLogoView");
                    e.setAccessible(true);
                    finishButton = (ImageView) e.get(toolbar);
                    finishButton.setId(R.id.button_finish);
                    finishButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            getActivity().finish();
                        }
                    });
                }
                catch (NoSuchFieldException e1)
                {
                    e1.printStackTrace();
                }
                catch (IllegalAccessException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        applyTitle(arguments.getString("Intents:extra_name", ""));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        DebugLog.debugPrint(logTag, "onReceivedError errorCode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        DebugLog.debugPrint(logTag, "shouldOverrideUrlLoading " + url);
        // Download links, configured protected prefixes and any non-http(s) scheme but file: are
        // handed to an external app. When no app accepts the intent, it falls through to return
        // false and the WebView loads the URL itself (as it does file: pages).
        if (!url.startsWith("file:") && (isDownloadUrl(url) || isProtectedUrl(url) || (!url.startsWith("http:") && !url.startsWith("https:"))))
            try
            {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse(url));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
                return true;
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        return false;
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap facIcon)
    {
    }

    /**
     * Routes the title the same way as setTitleIfEnabled, but skips empty titles and ignores
     * needDisplayWebTitle.
     */
    protected void applyTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
        {
            if (this.toolbar != null && this.showActionBar)
            {
                if (useTitleView && this.titleView != null)
                {
                    this.titleView.setText(title);
                }
                else
                {
                    toolbar.setTitle(title);
                }
            }
            else
            {
                getActivity().setTitle(title);
            }
        }
    }

    @Override
    public void onPageNavigationChanged(WebView webview, String url)
    {
        // Reads the fragment's own webView field rather than the webview parameter when deciding
        // whether to show the back controls.
        if (webView != null)
        {
            if (webView.canGoBack())
            {
                if (this.finishButton != null)
                    this.finishButton.setVisibility(View.VISIBLE);

                // The arrow can only come back if bindViews found one on the toolbar to save.
                if (this.navigationIcon != null)
                {
                    if (this.toolbar != null)
                    {
                        this.toolbar.setNavigationIcon(this.navigationIcon);
                    }
                }
            }
            else
            {
                if (this.toolbar != null)
                    toolbar.setNavigationIcon(null);
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result)
    {
        // The result is confirmed right after the message is shown, without waiting for the dialog
        // to close, so the page's script carries on at once.
        DialogHelper.showMessage(getActivity(), message);
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result)
    {
        // No dialog (the activity is finishing): false leaves the result to the web view.
        return DialogHelper.showConfirmDialog(getActivity(), message, new DialogHelper.DialogCallback()
        {
            @Override
            public void onPositive(DialogInterface dialog)
            {
                result.confirm();
            }

            @Override
            public void onNegative(DialogInterface dialog)
            {
                result.cancel();
            }

            // Dismissing the dialog with back or a tap outside also reports false to the page,
            // just as the negative button does.
            @Override
            public void onCancel(DialogInterface dialog)
            {
                result.cancel();
            }
        }) != null;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        //为了在新窗口中直接打开(浏览器打开)
        Message href = webView.getHandler().obtainMessage();
        // Fills the message's data with the focused anchor under the key "url". With no focused
        // link the URL is empty and the method returns false.
        webView.requestFocusNodeHref(href);
        String url = href.getData().getString("url");
        DebugLog.debugPrint(logTag, "onCreateWindow url=" + url);
        if (TextUtils.isEmpty(url))
            return false;
        // Uses the same routing rule as shouldOverrideUrlLoading: these URLs go to an external
        // app, and if none is found the failure is only printed.
        if (!url.startsWith("file:") && (isDownloadUrl(url) || isProtectedUrl(url) || (!url.startsWith("http:") && !url.startsWith("https:"))))
            try
            {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse(url));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        else
            startFragmentForUrl(getContext(), url, "");
        return false;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        // Only logs the request. Returning null lets every resource load normally.
        DebugLog.debugPrint(logTag, logTag + " shouldInterceptRequest resourceUrl=" + url);
        return null;
    }

    /**
     * A hook that runs after the views are bound and the web view is configured, but before the
     * initial URL loads.
     */
    protected void onViewBound(View view)
    {

    }

    /**
     * Subclasses that override this must still register these three callbacks, or the page events
     * stop reaching this fragment.
     */
    protected void configureWebView(QADKWebView webView)
    {
        webView.setWebViewCallback(this);
        webView.setWebCustomViewCallback(this);
        webView.setWebViewFileChooserCallback(this);
    }


    /**
     * The bar holds 100 times the reported percentage, so 42 is stored as 4200. At 100 or more the
     * bar is set and hidden. Below 100 it is shown and updated only when the stored value changes.
     */
    @Override
    public void onProgressChanged(WebView webview, int newProgress)
    {
        if (progressBar == null)
            return;

        DebugLog.debugPrint(logTag, "onProgressChanged " + newProgress);
        if (newProgress >= 100)
        {
            if (progressBar != null)
            {
                DebugLog.debugPrint(logTag, "onProgressChanged point 2");
                progressBar.setProgress(100 * newProgress);
                progressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            if (progressBar.getProgress() != 100 * newProgress)
            {
                DebugLog.debugPrint(logTag, "onProgressChanged point 1");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(100 * newProgress);
            }
        }
    }

    /**
     * Rebuilds the toolbar's ActionMenuView by clearing it and calling onCreateOptionsMenu with
     * the activity's inflater. menuView must be non-null.
     */
    public void refreshMenu()
    {
        menuView.getMenu().clear();
        onCreateOptionsMenu(menuView.getMenu(), getActivity().getMenuInflater());
    }

    /**
     * If no subclass set a title, the title field falls back to the URL. The URL is passed to
     * loadUrl even when it is null.
     */
    protected void loadInitialUrl()
    {
        if (TextUtils.isEmpty(title))
            title = url;

        loadUrl(url);
    }

    /**
     * A plain prefix match against each configured string. The first match returns true.
     */
    protected boolean isProtectedUrl(String url)
    {
        if (protectedUrlPrefixes != null)
        {
            for (String str : protectedUrlPrefixes)
            {
                if (url.startsWith(str))
                {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isDownloadUrl(String url)
    {
        return (url.endsWith(".apk") || url.endsWith(".pdf") || url.endsWith(".txt") || url.endsWith(".rar") || url.endsWith(".zip"));
    }

    /**
     * The single overridable entry point for loads triggered by the fragment itself.
     */
    protected void loadUrl(String url)
    {
        this.webView.loadUrl(url);
    }

    public String getFragmentName()
    {
        return getClass().getSimpleName();
    }

    /**
     * The default toolbar layout, inflated into the stub when the arguments carry toolbar id 0.
     */
    protected int getToolbarLayoutRes()
    {
        return R.layout.activity_browser_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The tag uses getFragmentName, so subclasses log under their own simple class name.
        this.logTag = this.getFragmentName() + ":QADKBrowserFragment";

        if (protectedUrlPrefixes == null)
            protectedUrlPrefixes = getResources().getStringArray(R.array.protected_url_prefixes);

        // Each new browser screen clears the session cookies in the process-wide CookieManager.
        CookieManager.getInstance().removeSessionCookie();

        readArguments();
    }


    /**
     * Adds one refresh item that always shows as an action; onOptionsItemSelected handles its id.
     * bindViews feeds this menu to the toolbar's ActionMenuView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem refresh = menu.add(0, R.id.menu_refresh, 0, R.string.menu_refresh);
        refresh.setIcon(R.drawable.menu_reload_url);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_browser, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The web view is destroyed only when its overrideUrlEnabled flag is false. History is
        // cleared before destroy().
        if (webView != null && !webView.overrideUrlEnabled)
        {
            webView.clearHistory();
            webView.destroy();
            System.gc();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_refresh)
        {
            reloadWithoutCache();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void reloadWithoutCache()
    {
        // Passing true clears the disk cache as well, so the reload fetches the page again rather
        // than serving it from cache.
        webView.clearCache(true);
        webView.reload();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onPause and onResume require webView to be set, which onViewCreated does.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }

    /**
     * The order matters. The stub is inflated first so bindViews can find the toolbar, then the
     * web view is found or created, configured, passed to onViewBound and finally loaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.toolBarStub = (ViewStub) view.findViewById(R.id.tool_bar_viewStub);
        if (this.toolBarStub != null)
        {
            // getArguments() is not null-checked here, so a layout with the stub needs arguments.
            // An id of 0 selects the default layout, and a negative id leaves the stub uninflated.
            int toolBarLayoutId = getArguments().getInt("QADKBrowserFragment:extra_extra_tool_bar_layout", 0);
            if (toolBarLayoutId == 0)
            {
                toolBarLayoutId = getToolbarLayoutRes();
            }
            if (toolBarLayoutId > 0)
            {
                this.toolBarStub.setLayoutResource(toolBarLayoutId);
                this.toolBarStub.inflate();
            }
        }

        bindViews(view);

        this.webViewContainer = (LinearLayout) view.findViewById(R.id.webViewContainer);
        this.webView = (QADKWebView) view.findViewById(R.id.webView);
        if (this.webView == null)
        {
            // Without R.id.webView in the layout, a web view is created, detached from any parent
            // and added to the container. If the container is missing, the error is logged and the
            // unattached web view is still configured and loaded.
            this.webView = createWebView();
            if (this.webView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }

            if(webViewContainer == null)
                DebugLog.logError(logTag, "onViewCreated you must apply a webView Container with id webViewContainer, or webView in layout");
            else
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.webViewContainer.addView(webView, layoutParams);
            }
        }
        configureWebView(webView);

        onViewBound(view);
        loadInitialUrl();
    }

    /**
     * A black backdrop that consumes every touch, so nothing beneath it in the decor view reacts
     * while fullscreen content is shown.
     */
    static class FullScreenContainer extends FrameLayout
    {
        public FullScreenContainer(Context context)
        {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt)
        {
            return true;
        }
    }

    /**
     * Only one custom view is shown at a time. The web view is hidden, and the WebView's view is
     * wrapped in a container added to the decor view with width and height swapped, then rotated
     * 90 degrees over 500 ms. This makes the content appear landscape without changing the
     * activity's orientation.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        if (webView == null)
            return;

        // if a view already exists then immediately terminate the new one
        if (customView != null)
        {
            callback.onCustomViewHidden();
            return;
        }

        this.customViewCallback = callback;
        webView.setVisibility(View.GONE);

        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        DebugLog.debugPrint(logTag, "onShowCustomView decorView.getChildCount()=" + decorView.getChildCount());

        FullScreenContainer fullscreenContainer = new FullScreenContainer(getActivity());
        fullscreenContainer.addView(view, fullScreenLayoutParams);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // width and height are swapped because the container is rotated by 90 degrees
        layoutParams.height = decorView.getWidth();
        layoutParams.width = decorView.getHeight();

        decorView.addView(fullscreenContainer, layoutParams);
        customView = fullscreenContainer;

        // The window is put into fullscreen here; onCustomViewHidden clears these flags again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //控制横竖屏切换的动画
        fullscreenContainer.setPivotX(decorView.getWidth() / 2);
        fullscreenContainer.setPivotY(decorView.getWidth() / 2);
        float scale = decorView.getWidth() / layoutParams.width;
        fullscreenContainer.setScaleX(scale);
        fullscreenContainer.setScaleY(scale);
        ViewCompat.animate(fullscreenContainer)
                .rotation(90) //以View的中心点为圆心转动
                .scaleX(1)  ////缩放比例
                .scaleY(1)
                .setDuration(500)
                .start();

    }

    /**
     * Tells the WebView, restores the window flags, then rotates back to 0 while fading out over
     * 500 ms. The container is removed and the web view shown only when the animation ends or is
     * cancelled. Until then customView stays set, so hasCustomView returns true and
     * onShowCustomView rejects new views.
     */
    @Override
    public void onCustomViewHidden()
    {
        if (customView == null)
            return;

        DebugLog.debugPrint(logTag, "onCustomViewHidden");

        if (this.customViewCallback != null)
            this.customViewCallback.onCustomViewHidden();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        float scale = decorView.getWidth() / customView.getWidth();

        ViewCompat.animate(customView)
                .rotation(0) //以View的中心点为圆心转动
                .alpha(0)
                .scaleX(scale)  ////缩放比例
                .scaleY(scale)
                .setDuration(500)
                .setListener(new ViewPropertyAnimatorListener()
                {
                    @Override
                    public void onAnimationEnd(View view)
                    {
                        decorView.removeView(customView);
                        customView = null;
                        webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view)
                    {
                        decorView.removeView(customView);
                        customView = null;
                        webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(View view)
                    {

                    }
                })
                .start();
    }

    @Override
    protected void onRequestDialogCancel(int requestCode, DialogInterface dialog)
    {
        // Request code 11000 marks the file chooser flow. Cancelling clears the helper's pending
        // callbacks, and super is still called in every case.
        if (requestCode == 11000)
        {
            if (fileChooserHelper != null)
                fileChooserHelper.clearCallbacks();
        }
        super.onRequestDialogCancel(requestCode, dialog);
    }

    @Override
    protected void onPhotoTaken(int requestCode)
    {
        if (requestCode == 11000)
        {
            // Camera results with requestType 11002 send cameraFile as a file URI, using result
            // code 1. Other request types under 11000 are dropped.
            if (this.requestType == 11002)
            {
                ensureFileChooserHelper();
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(cameraFile));
                fileChooserHelper.sendResult(1, Activity.RESULT_OK, intent);
            }
        }
        else
            super.onPhotoTaken(requestCode);
    }

    @Override
    protected void onRequestDenied(int requestCode)
    {
        // For the chooser code, a denial clears the pending callbacks and, unlike a cancel, does
        // not reach super.
        if (requestCode == 11000)
        {
            if (fileChooserHelper != null)
                fileChooserHelper.clearCallbacks();
        }
        else
            super.onRequestDenied(requestCode);
    }

    @Override
    protected void onImagePicked(Uri uri, int requestCode)
    {
        if (requestCode == 11000)
        {
            // A picked URI is sent with result code 2 for requestType 11001 or 3 for 11003. Any
            // other request type is dropped.
            if (this.requestType == 11001)
            {
                ensureFileChooserHelper();
                Intent intent = new Intent();
                intent.setData(uri);
                fileChooserHelper.sendResult(2, Activity.RESULT_OK, intent);
            }
            else if (this.requestType == 11003)
            {
                ensureFileChooserHelper();
                Intent intent = new Intent();
                intent.setData(uri);
                fileChooserHelper.sendResult(3, Activity.RESULT_OK, intent);
            }
        }
        else
            super.onImagePicked(uri, requestCode);
    }

    public void goBack()
    {
        // Does nothing while no web view exists.
        if (webView != null)
        {
            webView.goBack();
        }
    }

    public boolean canGoBack()
    {
        return webView != null && webView.canGoBack();
    }

    /**
     * Routes the title the same way as applyTitle, but only when needDisplayWebTitle is set, and
     * it passes empty titles through.
     */
    protected void setTitleIfEnabled(String title)
    {
        if (this.needDisplayWebTitle)
        {
            if (this.toolbar != null && this.showActionBar)
            {
                if (useTitleView && this.titleView != null)
                {
                    this.titleView.setText(title);
                }
                else
                {
                    toolbar.setTitle(title);
                }
            }
            else
            {
                getActivity().setTitle(title);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title)
    {
        DebugLog.debugPrint(logTag, "onReceivedTitle " + title);
        if (title != null && !title.startsWith("http"))
            setTitleIfEnabled(title);
    }

    /** The page has finished loading (see onPageFinished2). */
    public boolean isPageFinished()
    {
        return isWebViewActive();
    }

    /**
     * Set in onStart and cleared in onStop before super runs.
     */
    private boolean started;

    /** Between onStart and onStop. */
    public boolean isStarted()
    {
        return started;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop()
    {
        started = false;
        super.onStop();
    }

    /** The prefix of this screen's log tags (its fragment name). */
    public String getTagPrefix()
    {
        return getFragmentName();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Forwards to onPageFinished2, which is the method subclasses override.
        onPageFinished2(view, url);
    }

    /** Hook: the page finished loading. */
    public void onPageFinished2(WebView view, String url)
    {
    }

    public boolean isWebViewActive()
    {
        // pageFinished is QADKWebView's own flag; this returns false while there is no web view.
        return webView != null && webView.pageFinished;
    }

    /**
     * May be called before the views are bound. The value is kept and bindViews applies it then.
     */
    public void setShowActionBar(boolean showActionBar)
    {
        this.showActionBar = showActionBar;
        if (this.appBarLayout != null)
            this.appBarLayout.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
    }

    public boolean hasCustomView()
    {
        return customView != null;
    }

    /**
     * Does nothing while no web view exists.
     */
    public void clearWebCache(boolean includeDiskFiles)
    {
        if (webView != null)
            webView.clearCache(includeDiskFiles);
    }
}
