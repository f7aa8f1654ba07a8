/*
 * Settings screen built on SettingsFragment. bindViews wires the rows to this fragment's click
 * handling and shows or hides the privileged rows from the current account's levels and
 * privileges. handleMenuClick routes each row id to a login check, a message, or a page opened
 * through FragmentHostActivity or the in-app browser, and hands unknown ids to the parent. Long
 * presses add two extras: the user-id note offers a copy menu, and the avatar opens the
 * command-code dialog served by CommandCodeInputListener. onAccountChanged fills the user-id note,
 * and a successful account update returning to onActivityResult clears the AI hub scene and
 * if-then caches.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.util.PreferenceHelper;

import popup.ModeUtils;

import app.permission.LanguageManager;

import alarm.AcCheckView;

import dialog.DialogHelper;

import account.Account;

import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import account.AccountInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.hxd.developmentkit.HxdDevelopmentKitFragment;
import com.jalrolor.app.smartlink.iclick.GetUserDeviceCodeHelpListFragment;
import com.jalrolor.app.smartlink.kt.MultiAccountManagerFragment;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListFragment;
import com.jalrolor.app.smartlink.kt.offlineuser.OfflineSupporterHomeFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.ui.fragment.SettingsFragment;
import com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment;
import com.jalrolor.app.smartlink.ui.fragment.wallpaper.WallpaperMainFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKMultiLanguageSettingFragment;

/**
 * onClick here handles family_member_manager itself and passes every other row to the parent's
 * onClick, while handleMenuClick covers the remaining row ids.
 */
public class iCLICKSettingsFragment extends SettingsFragment{
    /**
     * Set to GONE in bindViews and made visible only for an account with level 1.
     */
    private View factoryToolsView;
    /**
     * May be null if the layout has no usr_id_note, which is why the long-press hookup and
     * onAccountChanged check it before use.
     */
    private TextView userIdNoteView;
    /**
     * Single-item copy menu anchored on userIdNoteView, built on each bindViews and opened by the
     * note's long press.
     */
    private PopupMenu popupMenu;
    /**
     * Calls the parent first, then wires this screen's rows. Each account-dependent row is set
     * hidden before its check, so it stays hidden when no account is current or the check fails.
     */
    @Override
    protected void bindViews(View rootview) {
        super.bindViews(rootview);
        rootview.findViewById(R.id.hae_upload).setOnClickListener(this);
        rootview.findViewById(R.id.game_tips).setOnClickListener(this);
        rootview.findViewById(R.id.group_manager).setOnClickListener(this);
        rootview.findViewById(R.id.hae_kit).setOnClickListener(this);
        rootview.findViewById(R.id.language).setOnClickListener(this);
        rootview.findViewById(R.id.usercenter).setOnClickListener(this);
        rootview.findViewById(R.id.family_member_manager).setOnClickListener(this);
        rootview.findViewById(R.id.logout).setOnClickListener(this);

        userIdNoteView = rootview.findViewById(R.id.usr_id_note);
        // The ContextThemeWrapper applies OverflowMenuStyle to the popup; the item id is the
        // string resource id itself, which onCopyMenuItemSelected matches against.
        popupMenu = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.OverflowMenuStyle), userIdNoteView);
        popupMenu.getMenu().add(0, R.string.ac_copy, 0, R.string.ac_copy);
        popupMenu.setGravity(Gravity.TOP);
        popupMenu.setOnMenuItemClickListener(this::onCopyMenuItemSelected);
        if (userIdNoteView != null) {
            userIdNoteView.setOnLongClickListener(this::onUserIdNoteLongClick);
        }
        factoryToolsView = rootview.findViewById(R.id.factory_tools);
        factoryToolsView.setVisibility(View.GONE);
        // The click listener is set even when the row stays GONE, since a gone view receives no
        // taps.
        factoryToolsView.setOnClickListener(this);
        // account level flags: 1 factory tools, 8 integrator orders, 16 offline supporter
        if (Account.hasLevel(AccountManager.getInstance().getCurrentAccount(), 1)) {
            factoryToolsView.setVisibility(View.VISIBLE);
        }
        rootview.findViewById(R.id.avater_icon).setOnLongClickListener(this::showCommandCodeInputDialog);
        rootview.findViewById(R.id.user_device_help).setOnClickListener(this);
        // Shown only when a current account exists and its privileges contain code_handler.
        rootview.findViewById(R.id.user_device_help).setVisibility(View.GONE);
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account!=null && account.privileges.contains("code_handler")) {
            rootview.findViewById(R.id.user_device_help).setVisibility(View.VISIBLE);
        }
        rootview.findViewById(R.id.aquaculture).setOnClickListener(this);
        // INVISIBLE keeps the row's space in the layout, unlike GONE, so the aquaculture row
        // always leaves a blank gap here.
        rootview.findViewById(R.id.aquaculture).setVisibility(View.INVISIBLE);
        SwitchCompat switchCompat = rootview.findViewById(R.id.alarm_siren);
        if (switchCompat != null) {
            // The switch starts from the stored AcCheckView state, and applyCheckedState writes
            // each later change straight back.
            switchCompat.setChecked(AcCheckView.getInstance().isChecked());
            switchCompat.setOnCheckedChangeListener(iCLICKSettingsFragment::applyCheckedState);
        }
        rootview.findViewById(R.id.integrator_order).setVisibility(View.INVISIBLE);
        // Unlike the rows above, integrator and offline rows get a click listener only when their
        // level check passes.
        if (Account.hasLevel(AccountManager.getInstance().getCurrentAccount(), 8)) {
            rootview.findViewById(R.id.integrator_order).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.integrator_order).setOnClickListener(this);
        }
        rootview.findViewById(R.id.offline_supporter).setVisibility(View.GONE);
        if (Account.hasLevel(AccountManager.getInstance().getCurrentAccount(), 16)) {
            rootview.findViewById(R.id.offline_supporter).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.offline_supporter).setOnClickListener(this);
        }
    }
    /**
     * Builds the dialog on the first avatar long press and reuses it afterwards; empty input is
     * refused by the dialog. Returning true consumes the long press so no ordinary click follows.
     */
    private boolean showCommandCodeInputDialog(View view) {
        if (commandCodeInputDialog2 == null) {
            commandCodeInputDialog2 = new QADKInputDialogFragment();
            commandCodeInputDialog2.setCancelOptions(false, true);
            commandCodeInputDialog2.setTitle(getString(R.string.ac_input_command_code_msg));
            commandCodeInputDialog2.setAllowEmpty(false);
            commandCodeInputDialog2.setOnConfirmListener(new CommandCodeInputListener(this));
        }
        commandCodeInputDialog2.show(getChildFragmentManager(), "iCLICKSettingsFragment:commandCodeInputDialogFragment");
        return true;
    }
    /**
     * Cached command-code dialog; null until the first avatar long press.
     */
    private QADKInputDialogFragment commandCodeInputDialog2;

    /**
     * Returns true so the long press is consumed and only the menu appears.
     */
    private boolean onUserIdNoteLongClick(View v) {
        ModeUtils.showPopupMenu(getActivity(), popupMenu, userIdNoteView);
        return true;
    }

    /**
     * Copies the note's whole text, which includes the title and stored note line when
     * onAccountChanged added one.
     */
    private boolean onCopyMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.ac_copy) {
            SmartLinkApplication.current().copyToClipboard(userIdNoteView.getText());
        }
        return true;
    }

    private static void applyCheckedState(CompoundButton buttonView, boolean isChecked) {
        AcCheckView.getInstance().setChecked(isChecked);
    }

    /**
     * Standard factory; the bundle becomes the arguments later forwarded by startLogin and the
     * integrator and offline rows.
     */
    public static iCLICKSettingsFragment newInstance(Bundle bundle) {
        iCLICKSettingsFragment fragment = new iCLICKSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes this fragment's own arguments on to the login page.
     */
    protected void startLogin() {
        LoginFragment.start(getActivity(), getArguments());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the account-update dialog started from the logout row; only a
        // RESULT_OK return clears the cached scene and if-then lists. The parent still receives
        // every result.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            RoomSceneListFragment.resetAiHubSceneCache();
            PelriRoIfThenListFragment.resetAllAiHubIfThenCache();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Most rows that need an account show the no-login message when signed out; the reconnect row
     * opens the login page instead. Hosted pages get their class under extra_className and their
     * title under Intents:extra_title.
     */
    @Override
    protected void handleMenuClick(int id) {
        if (id ==  R.id.hae_upload) {
            if (AccountManager.getInstance().isLogin()) {
                if (AccountManager.getInstance().isFunctionSupported(null)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_className", WallpaperMainFragment.class.getName());
                    bundle.putString("Intents:extra_title", getString(R.string.hae_upload));
                    FragmentHostActivity.start(getContext(), bundle);
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.ac_not_support_this_function));
                }
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.game_tips) {
            if (AccountManager.getInstance().isLogin()) {
                // The room chooser opens only when checkHomeSelected returns true.
                if (HomeManagerFragment.checkHomeSelected(getContext(), true)) {
                    RoomChooseFragment.launch(getContext(), new Bundle());
                }
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.hae_kit) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", HxdDevelopmentKitFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.hae_work_vm_title));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (id == R.id.factory_tools) {
            if (AccountManager.getInstance().isLogin()) {
                FactoryToolsFragment.launch(getContext());
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.reconnect) {
            if (AccountManager.getInstance().isLogin()) {
                choosePhoto(getActivity() , 2);
            } else {
                LoginFragment.start(getActivity(), null);
            }
        } else if (id == R.id.language) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", QADKMultiLanguageSettingFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.ac_devicefirmware_version_title));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (id == R.id.user_device_help) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", GetUserDeviceCodeHelpListFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.ac_user_device_help_msg));
            FragmentHostActivity.start(getContext(), bundle);
        } else if (id == R.id.aquaculture) {
            if (AccountManager.getInstance().isLogin()) {
                AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                // The three %s slots take uid, pwd and the language display name, in that order.
                String pn = info.uid;
                String pw = info.pwd;
                String lan = LanguageManager.getInstance().getDisplayName();

                QADKBrowserFragment.startFragmentForUrl(getContext(), String.format("https://www.smarthome.example/package/mypackage.html?uid=%s&pwd=%s&lang=%s", pn, pw, lan), "");
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.group_manager) {
            if (AccountManager.getInstance().isLogin()) {
                // The bundle is empty; it only satisfies the launch signature.
                if (HomeManagerFragment.checkHomeSelected(getContext(), true)) {
                    Bundle bundle = new Bundle();
                    SupportedSmartDeviceControllerChooseFragment.launch( getContext(), bundle);
                }
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.usercenter) {
            if (AccountManager.getInstance().isLogin()) {
                // Builds SubMit.html?accountID=<uid>&uid=<uid>&lang=<language>; with no current
                // account the uid parts are skipped, giving ?accountID=&lang=<language>.
                StringBuilder builer = new StringBuilder();
                builer.append("https://www.smarthome.example/ins/SubMit.html").append("?accountID=");
                AccountInfo currentAccount = AccountManager.getInstance().getCurrentAccount();
                if (currentAccount != null) {
                    builer.append(currentAccount.uid).append("&uid=").append(currentAccount.uid);
                }
                builer.append("&lang=").append(LanguageManager.getInstance().getDisplayName());
                Bundle bundle = QADKBrowserFragment.createArgumentsWithClass(builer.toString(), getString(R.string.usercenter), QADKBrowserFragment.class.getName());
                // Stops the browser page from showing the web page's own title, keeping the
                // usercenter string as the title.
                bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
                FragmentHostActivity.start(getActivity(), bundle);
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.ac_no_login_tips));
            }
        } else if (id == R.id.logout) {
            // Whatever the row id suggests, confirming opens the login-or-update dialog prefilled
            // with the current uid and password. It is started with request code 1 so
            // onActivityResult can clear the caches afterwards.
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.ac_account_update), new DialogHelper.DialogCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    AccountInfo currentAccount = AccountManager.getInstance().getCurrentAccount();
                    if (currentAccount == null) {
                        // Without a current account there is nothing to prefill, so the confirm
                        // does nothing.
                        return;
                    }
                    startActivityForResult(AbstractLoginOrUpdateAccountDialog.createIntent(getActivity(),
                            false, currentAccount.uid, currentAccount.pwd), 1);
                }
            });
        } else if (id == R.id.integrator_order) {
            // Copies this fragment's arguments so the hosted page receives them along with its own
            // title and class; the offline supporter row below does the same.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("Intents:extra_title", getString(R.string.ac_integrator_order_list));
            bundle.putString("extra_className", IntegratorOrderListFragment.class.getName());
            FragmentHostActivity.start(getActivity(), bundle);
        } else if (id == R.id.offline_supporter) {
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("Intents:extra_title", getString(R.string.ac_offline_supporter_manager));
            bundle.putString("extra_className", OfflineSupporterHomeFragment.class.getName());
            FragmentHostActivity.start(getActivity(), bundle);
        }
        else {
            // Any id not matched above, including rows the parent registers, goes to the parent.
            super.handleMenuClick(id);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this screen's own layout, which bindViews then expects to contain every row id
        // it looks up.
        return inflater.inflate(R.layout.ac_icklick_settings_fragment, container, false);
    }

    @Override
    public void onClick(View v) {
        // This row is handled here before handleMenuClick is ever reached.
        if (v.getId() == R.id.family_member_manager) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_className", MultiAccountManagerFragment.class.getName());
            bundle.putString("Intents:extra_title", getString(R.string.ac_family_member_manager));
            FragmentHostActivity.start(getContext(), bundle);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Returns false, paired with onCreateView supplying this screen's own layout instead.
     */
    protected boolean isDefaultLayoutEnabled() {
        return false;
    }
    @Override
    public void onAccountChanged(AccountInfo accountInfo) {
        super.onAccountChanged(accountInfo);
        if (userIdNoteView != null) {
            userIdNoteView.setVisibility(View.GONE);
        }
        if (accountInfo instanceof Account) {
            Account account = (Account) accountInfo;
            if (userIdNoteView != null) {
                userIdNoteView.setVisibility(View.VISIBLE);
                // Reads the stored note, defaulting to empty when none has been saved.
                String userValue = PreferenceHelper.getInstance().firstLaunchPrefs.getString("key_usr_id_note", "");
                if (!TextUtils.isEmpty(userValue)) {
                    // A stored note of abc becomes a line break, the note title, a colon and abc;
                    // an empty note adds nothing.
                    userValue = "\n"+ getString(R.string.smartlink_settings_userid_note_title) + ": "+ userValue;
                }
                // The format gets two arguments: the first 13 characters of uid, and the full uid
                // followed by the note line, so uid 1234567890123456 gives 1234567890123 and
                // 1234567890123456. substring(0, 13) needs a uid of at least 13 characters.
                userIdNoteView.setText(getString(R.string.smartlink_settings_userid_note, account.uid.substring(0, 13), account.uid+userValue));
            }
        }
    }
}
