/*
 * Serves a help and shortcuts screen: it inflates a layout of entry rows, registers itself as
 * their click listener, and routes each click by view id to a camera scan, remote or repeater
 * management, device study, quick configuration, guide documents or web pages. Most destinations
 * open through FragmentHostActivity with a Bundle naming a fragment class and a title, or through
 * QADKBrowserFragment with a URL carrying the current display language. Account login and
 * HomeManagerFragment.ensureHomeCreated gate several routes before anything opens. Quick
 * configuration first needs a current remote: ensureDeviceSelected either finds one, makes the
 * sole remote current, or shows a chooser whose pick continues in onDeviceChosen. Static state on
 * other classes is read and written here: the current remote and switched flag, the study device
 * id and cached web views.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.util.BrowserLauncher;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import app.device.command.DeviceInfo;

import app.address.AddressInfo;

import app.permission.LanguageManager;
import app.permission.PermissionHelper;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityIntegratorTemplateJSBridgeConfigFragment;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKSupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.iclick.iCLICKAppHelpFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.jalrolor.app.smartlink.kt.QuickConfigNavigationFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.LuntanAccountFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.webview.QADKWebView;
import com.melritor.app.okpermission.PermissionRequest;

import java.util.List;

import app.command.ControllerManager;

import iclick.remote.ICLickRemoteHelper;

import app.pelriro.PelriRoHelper;

import app.common.toast.PlatformFavorConfigImpl;

import account.AccountManager;

import dialog.AlertDialogBuilder;

/**
 * Clicks are handled by the fragment itself: onViewCreated registers it on the rows and onClick
 * dispatches on the clicked view's id, so a new entry needs both a listener registration and a
 * matching case.
 */
public class UserQuickGuildFragment extends QADKFragment implements View.OnClickListener {

    /**
     * The permissions list is not consulted; any denial shows the same camera message through
     * PermissionHelper, with null as the final argument.
     */
    private void showCameraPermissionDenied(List<String> permissions) {
        PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.failtoast_camera_permission_denied_camera_message), null);
    }

    /**
     * Passes the fragment class by name plus a title to FragmentHostActivity, the same key pair
     * used by several routes in onClick; it is reached both from a direct click and from the
     * chooser callback.
     */
    private void openQuickConfigPage() {
        Bundle arguments = new Bundle();
        arguments.putString("Intents:extra_title", getString(R.string.config_quick_configure_title));
        arguments.putString("extra_className", QuickConfigNavigationFragment.class.getName());
        FragmentHostActivity.start(getActivity(), arguments);
    }

    /**
     * Chooser callback: which is the tapped row index and maps straight into deviceControllers,
     * because ensureDeviceSelected filled the label array in list order. The chosen remote is made
     * current before the pending action runs.
     */
    private void onDeviceChosen(List<DeviceControllerObject> deviceControllers, int actionId, DialogInterface dialog, int which) {
        ICLickRemoteHelper.setCurrentRemote(deviceControllers.get(which));
        // Only the quick configuration action continues here; any other action id just leaves the
        // chosen remote current.
        switch (actionId) {
            case R.id.layout_usequickguild_smartconfig:
                openQuickConfigPage();
                break;
        }
    }

    /**
     * Opens the capture activity limited to QR mode, with the home model id as the scan origin and
     * first show mode 1.
     */
    private void openRemoteCapture() {
        Bundle data = new Bundle();
        data.putInt("extra_scan_task_from", R.id.model_home);
        data.putInt("EXTRA:FIRST_SHOW_MODE", 1);
        data.putBoolean("EXTRA:SHOW_QR_MODE_ONLY", true);
        CloudCodeRemoteCaptureActivity.start(getContext(), data);
    }

    /**
     * Called when the home has no remotes to choose from; it shows an alert built from the title
     * and confirm strings.
     */
    protected void showLoginRequiredDialog() {
        new AlertDialogBuilder(getContext()).setTitle(getString(R.string.apppage_tackiclick_text_text3)).setMessage(getString(R.string.app_confirm)).setDialogListener(new AlertDialogBuilder.DialogListener()).show();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is on the clicked view's id; the forum and forum instance ids share one case
        // further down.
        switch (v.getId()) {
            case R.id.layout_entrance_link_remote:
                // The capture screen opens only from the granted callback, so it never starts
                // without camera permission; the two strings are the request's explanation and its
                // title.
                new PermissionRequest().with(this)
                        .onGranted(() -> openRemoteCapture())
                        .onDenied(permissions -> showCameraPermissionDenied(permissions))
                        .request("android.permission.CAMERA", getString(R.string.okpermission_camera), getString(R.string.app_require_permission_title));
                break;
            case R.id.layout_usequickguild_manageiclick:
                // Three gates in order: a logged in account, ensureHomeCreated returning true,
                // then whether the home already holds remotes.
                if (AccountManager.getInstance().isLoggedIn()) {
                    if (HomeManagerFragment.ensureHomeCreated(getContext(), true)) {
                        // With remotes present the management list opens; with none the user goes
                        // to the category chooser to add one.
                        if (ICLickRemoteHelper.getHomeRemotes().size() > 0) {
                            iCLICKRemoteManageFragment.launch(getActivity(), null);
                        } else {
                            iCLICKRemoteManageFragment.iCLICKChooseRemoteCategoryFragment.launchCategoryChooser(getContext(), null);
                        }
                    }
                } else {
                    // Without login only an explanatory dialog is shown and nothing opens.
                    DialogHelper.show(getActivity(), getString(R.string.user_empty_account_desc));
                }
                break;
            case R.id.layout_usequickguild_managesuperrepeater:
                // Unlike the remote route, this one checks no login, only that a home exists.
                if (HomeManagerFragment.ensureHomeCreated(getContext(), true)) {
                    // Any sub-device known to ControllerManager opens the repeater manager with an
                    // empty bundle and 0; otherwise the category page opens.
                    if (ControllerManager.getInstance().getSubDeviceList().size() > 0) {
                        Bundle bundle = new Bundle();
                        PelriRoManageFragment.launch(getActivity(), bundle, 0);
                    } else {
                        PelriRoHelper.openCategoryPage(getActivity(), null);
                    }
                }
                break;

            case R.id.layout_usequickguild_managethirdpartdevice:
                if (HomeManagerFragment.ensureHomeCreated(getContext(), true)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_title", getString(R.string.config_devicelibrary_title));

                    // Hosts the device library navigation fragment by class name, titled with the
                    // device library string.
                    bundle.putString("extra_className", MyDeviceLibraryNavigationFragment.class.getName());
                    FragmentHostActivity.start(getActivity(), bundle);
                }
                break;
            case R.id.layout_usequickguild_manageiclickstudy:
                if (HomeManagerFragment.ensureHomeCreated(getContext(), true)) {
                    // The study target goes into a static field of the device chooser class rather
                    // than the bundle; it is assigned before the room chooser launches, and the
                    // bundle carries only action id 2 and the title.
                    iCLICKSupportedSmartDeviceControllerChooseFragment.studyDeviceId = R.id.studyDevice_iCLICK;
                    Bundle bundle = new Bundle();
                    bundle.putInt("RoomChooseFragment:extra_action_id", 2);
                    bundle.putString("Intents:extra_title", getString(R.string.config_study));
                    RoomChooseFragment.launch(getActivity(), bundle);
                }
                break;
            case R.id.layout_usequickguild_smartconfig:
                if (HomeManagerFragment.ensureHomeCreated(getContext(), true)) {
                    // True means a remote is already current and the page opens now; false means
                    // either no remotes or a chooser is showing, and in the chooser case
                    // onDeviceChosen opens the page after a pick.
                    boolean isSelected = ensureDeviceSelected(R.id.layout_usequickguild_smartconfig);
                    if (isSelected) {
                        openQuickConfigPage();
                    }
                }
                break;
            case R.id.layout_usequickguild_faiot_docoffical:
                // The manual gets a language suffix except for Chinese: with a display name of X
                // it ends in user_guide_manual_X.pdf, while simplified or traditional Chinese
                // gives user_guide_manual.pdf.
                String systemVersionURL = "https://www.docs.example:8443/pdfjs/legacy/web/viewer.html?file=pdf/user_guide_manual";
                if (!LanguageManager.getInstance().isSimplifiedChinese() && !LanguageManager.getInstance().isTraditionalChinese()) {
                    systemVersionURL += "_" + LanguageManager.getInstance().getDisplayName();
                }
                systemVersionURL += ".pdf";

                // A web view is used here only to read the engine version: the shared noise view
                // if set, otherwise a secondary view created once and kept in the static field so
                // later clicks reuse it.
                QADKWebView noiseWebView = PlatformFavorConfigImpl.noiseWebView;
                if (noiseWebView == null) {
                    if (PlatformFavorConfigImpl.secondaryWebView == null) {
                        PlatformFavorConfigImpl.secondaryWebView = new QADKWebView(getContext());
                    }
                    noiseWebView = PlatformFavorConfigImpl.secondaryWebView;
                }
                // The leading number of the version decides where the PDF opens: "120.0.6099.0"
                // gives major 120, above 88, so the in-app desktop browser is used; "88.0.4324"
                // gives 88 and falls back to the external browser.
                String userAgent = noiseWebView.getChromeVersion();
                boolean isNewWebView = false;

                // An empty version, or one with no dot, leaves isNewWebView false and so also uses
                // the external browser.
                if (!TextUtils.isEmpty(userAgent)) {
                    boolean isErrUserAgent = userAgent.contains(".");
                    if (isErrUserAgent) {
                        int point = userAgent.indexOf(".");
                        if (point >= 0) {
                            int major = Integer.valueOf(userAgent.substring(0, point));
                            DebugLog.logError("UserQuickGuildFragment", "ChromeVersion " + major);
                            if (major > 88) {
                                isNewWebView = true;
                            }
                        }
                    }
                }
                if (isNewWebView) {
                    // The in-app viewer hides the web page title bar; the heading comes from the
                    // document string passed as the second argument.
                    Bundle newWebViewArgs = QADKBrowserFragment.createDesktopArguments(systemVersionURL, getString(R.string.config_faiot_device_feature_docoffical), false);
                    newWebViewArgs.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                    FragmentHostActivity.start(getContext(), newWebViewArgs);
                } else {
                    // Same URL, opened through BrowserLauncher for the older engine case.
                    BrowserLauncher.openUrl(getContext(), systemVersionURL);
                }
                break;
            case R.id.layout_usequickguild_updatehelp:
                // Loads the guide bundled in the app assets, passing the display language as the
                // lang query value.
                Bundle guideArgs = QADKBrowserFragment.createDesktopArguments("file:///android_asset/www/iclick_user_guild/index.html?lang=" + LanguageManager.getInstance().getDisplayName(), getString(R.string.config_update_help), false);
                guideArgs.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                FragmentHostActivity.start(getContext(), guideArgs);
                break;
            case R.id.button_supported_devices:
                // This and the next two routes differ only in page path and heading; each appends
                // the display language as lang.
                QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.portal.example/ins/howtouse.html?lang=" + LanguageManager.getInstance().getDisplayName(), getString(R.string.user_guide_supported_devices));
                break;
            case R.id.layout_usequickguild_applyhighlevel:
                QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.portal.example/ins/GaoShouJinJie.html?lang=" + LanguageManager.getInstance().getDisplayName(), getString(R.string.config_apply_advanced_user));
                break;
            case R.id.layout_usequickguild_qa:
                QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.portal.example/instroduce/questionAnswers.html?lang=" + LanguageManager.getInstance().getDisplayName(), getString(R.string.config_qa_quester_and_answer));
                break;
            case R.id.layout_usequickguild_train:
                // The training page also receives the account uid, read at click time with no
                // login check on this route.
                QADKBrowserFragment.startFragmentForUrl(getContext(), "https://www.portal.example/AI2/train.html?lang=" + LanguageManager.getInstance().getDisplayName() + "&uid=" + AccountManager.getInstance().getUid(), getString(R.string.config_train_fiot_device));
                break;
            case R.id.layout_usequickguild_open_luntan:
            case R.id.layout_usequickguild_open_ins:
                // Both forum entries open LuntanAccountFragment with ACTION_OPEN, and only for a
                // logged in account.
                if (AccountManager.getInstance().isLoggedIn()) {
                    Bundle arguments = new Bundle();
                    arguments.putString("LuntanAccountFragment:EXTRA_ACTION", "ACTION_OPEN");
                    arguments.putString("extra_className", LuntanAccountFragment.class.getName());
                    arguments.putString("Intents:extra_title", getString(R.string.csdn_title_fiot_csdn_luntan_ins_tips));
                    FragmentHostActivity.start(getContext(), arguments);
                } else {
                    DialogHelper.show(getContext(), getString(R.string.user_empty_account_desc));
                }

                break;
            case R.id.layout_usequickguild_managefamilygroup:
                if (AccountManager.getInstance().isLoggedIn()) {
                    // The share page URL carries the language, account fields and the home id from
                    // AddressInfo.current, all read at click time.
                    Bundle arguments = QADKBrowserFragment.createDesktopArguments("https://www.portal.example/share/index.html?lang=" + LanguageManager.getInstance().getDisplayName() + "&uid=" + AccountManager.getInstance().getUid() + "&pwd=" + AccountManager.getInstance().getAccount().pwd + "&home_id=" + AddressInfo.current.homeId,
                            getString(R.string.action_share_iclick_family), false);
                    arguments.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);

                    // Bundle.putString replaces any extra_className already in the arguments, so
                    // the host activity receives this class name whatever createDesktopArguments
                    // stored.
                    arguments.putString("extra_className", ActivityIntegratorTemplateJSBridgeConfigFragment.class.getName());
                    FragmentHostActivity.start(getContext(), arguments);
                } else {
                    DialogHelper.show(getContext(), getString(R.string.user_empty_account_desc));
                }

                break;
            case R.id.layout_usequickguild_feedback:
                if (AccountManager.getInstance().isLoggedIn()) {
                    // Help and feedback opens with a dialog theme and passes its heading under the
                    // name key rather than the title key the other routes use.
                    Bundle arguments = new Bundle();
                    arguments.putString("extra_className", iCLICKAppHelpFragment.class.getName());
                    arguments.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                    arguments.putInt("Intents:extra_theme", R.style.DialogFragmentTheme);
                    arguments.putString("Intents:extra_name", getString(R.string.config_title_help_and_feedback));
                    FragmentHostActivity.start(getContext(), arguments);
                } else {
                    DialogHelper.show(getContext(), getString(R.string.user_empty_account_desc));
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.use_quick_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows looked up with a null check are treated as optional in the layout; the four rows
        // set without a check must exist in use_quick_guild, or setOnClickListener throws a
        // NullPointerException.
        View linkRemote = view.findViewById(R.id.layout_entrance_link_remote);
        if (linkRemote != null) {
            linkRemote.setOnClickListener(this);
        }

        View manageRemote = view.findViewById(R.id.layout_usequickguild_manageiclick);
        manageRemote.setOnClickListener(this);
        View managethirdpartdevice = view.findViewById(R.id.layout_usequickguild_managethirdpartdevice);
        managethirdpartdevice.setOnClickListener(this);

        View smartConfigButton = view.findViewById(R.id.layout_usequickguild_smartconfig);
        smartConfigButton.setOnClickListener(this);
        View managePelriRo = view.findViewById(R.id.layout_usequickguild_managesuperrepeater);
        managePelriRo.setOnClickListener(this);
        // The announcement stub is inflated on every view creation; ViewStub.inflate works only
        // once per stub, which holds because each created view has its own stub.
        ViewStub viewStub = view.findViewById(R.id.recyclerview_usequickguild_announcement);
        viewStub.inflate();

        View faiotCased = view.findViewById(R.id.layout_usequickguild_faiot_docoffical);
        if (faiotCased != null) {
            faiotCased.setOnClickListener(this);
        }

        View updatHelp = view.findViewById(R.id.layout_usequickguild_updatehelp);
        if (updatHelp != null) {
            updatHelp.setOnClickListener(this);
        }

        View luntanEntrance = view.findViewById(R.id.layout_usequickguild_open_luntan);
        if (luntanEntrance != null) {
            luntanEntrance.setOnClickListener(this);
        }

        View trainData = view.findViewById(R.id.layout_usequickguild_train);
        if (trainData != null) {
            trainData.setOnClickListener(this);
        }

        View activityEntrance = view.findViewById(R.id.layout_usequickguild_managefamilygroup);
        if (activityEntrance != null) {
            activityEntrance.setOnClickListener(this);
        }

        View feedback = view.findViewById(R.id.layout_usequickguild_feedback);
        if (feedback != null) {
            feedback.setOnClickListener(this);
        }

        // The forum instance entry is hidden for Chinese locales and shown and wired otherwise;
        // while GONE it receives no clicks.
        if (LanguageManager.getInstance().isSimplifiedChinese() || LanguageManager.getInstance().isTraditionalChinese()) {
            view.findViewById(R.id.layout_usequickguild_open_ins).setVisibility(View.GONE);
        } else {
            View luntanInsEntrance = view.findViewById(R.id.layout_usequickguild_open_ins);
            luntanInsEntrance.setVisibility(View.VISIBLE);
            luntanInsEntrance.setOnClickListener(this);
        }
    }

    /**
     * 确保当前家庭中已选定一台远程；没有远程或需要用户选择时返回 false。
     *
     * @param actionId 用户选择远程后要继续执行的操作
     * @return 是否已有当前的远程
     */
    protected boolean ensureDeviceSelected(int actionId) {
        // A stored remote is reused unless remoteSwitched is set; when either condition fails, the
        // selection is rebuilt from the home remote list.
        if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
            List<DeviceControllerObject> deviceControllers = ICLickRemoteHelper.getHomeRemotesByType("");
            String[] devices = new String[deviceControllers.size()];
            int index = 0;
            // Labels follow list order so a dialog index maps back to the same remote; with device
            // info a label reads Name(ModelFeature), without it just the alias or name.
            for (DeviceControllerObject remote : deviceControllers) {
                String deviceInfoString = ICLickRemoteHelper.getDeviceInfo(remote);
                String showText = null;
                if (!TextUtils.isEmpty(deviceInfoString)) {
                    DeviceInfo deviceInfo = ICLickRemoteHelper.parseDeviceInfo(deviceInfoString);
                    showText =
                            remote.getAliasOrName() + "(" + deviceInfo.model + ICLickRemoteHelper.getFeatureText(deviceInfo.feature) + ")";
                } else {
                    showText = remote.getAliasOrName();
                }
                devices[index++] = showText;
            }

            // Zero remotes shows a dialog and returns false with nothing selected; one remote is
            // made current silently and falls through to return true; two or more show a
            // non-cancelable chooser and return false at once.
            if (deviceControllers.size() <= 0) {
                showLoginRequiredDialog();
                return false;
            } else if (deviceControllers.size() == 1) {
                // 只有一台远程时直接作为当前的远程
                ICLickRemoteHelper.setCurrentRemote(deviceControllers.get(0));
            } else {
                // 用户可以选择作为当前的远程
                new AlertDialogBuilder(getContext())
                        .setTitle(getString(R.string.apppage_tackiclick_text_text3))
                        .setCancelable(false)
                        .setMessage(getString(R.string.iclick_choose_device))
                        .setDialogListener(new AlertDialogBuilder.DialogListener() {})
                        .setItems(devices, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener captures deviceControllers and actionId, both
                                // effectively final, so the tapped index resolves against the
                                // exact list that was shown.
                                onDeviceChosen(deviceControllers, actionId, dialog, which);
                            }
                        })
                        .show();
                // False here means the choice is still pending; callers must not proceed, since
                // the selection arrives later through onDeviceChosen.
                return false;
            }
        }
        // Reached when a remote was already current and not switched, or when the sole home remote
        // was just made current.
        return true;
    }
}
