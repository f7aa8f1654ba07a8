/*
 * Login screen. onCreate reads the login type from the arguments and enables the privacy agreement
 * UI only if the privacy URL string is non-empty. onViewCreated wires the buttons and prefills the
 * account and password from AccountManager; a phone number in the arguments overrides the account.
 * It also mirrors the agreement checkbox into PreferenceHelper and UserDataManager. login()
 * validates the input, upper-cases the MD5 of the password, remembers the account and starts the
 * login dialog activity with request code 1. A RESULT_OK answer refreshes user and account data,
 * finishes this activity and opens the home page. Find-password and register open other fragments,
 * forwarding these arguments plus the typed number.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DebugLog;
import util.EmaiUtils;
import app.util.Md5Util;
import app.util.PreferenceHelper;
import app.util.CompatChecker;

import data.AccountDataManager;

import app.common.toast.SmartLinkApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import app.util.DeviceInfo;

import event.ModeUtils;

import org.greenrobot.eventbus.EventBus;

import app.core.MainHandler;

import session.UserDataManager;

import account.AccountManager;

/**
 * Login screen with account and password input and an optional privacy agreement check.
 */
public class LoginFragment extends QADKFragment implements View.OnClickListener {

  /**
   * Passed as extra_className by start() so that FragmentHostActivity hosts this fragment as its
   * root.
   */
  public static String className = "com.jalrolor.app.smartlink.ui.fragment.LoginFragment";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLog.debugPrint("MyLoginActivity", "onCreate()");
    // The arguments may be null, in which case loginType keeps its default of 0.
    arguments = getArguments();
    if (arguments != null) {
      loginType = arguments.getInt("Intents:extra_type");
    }
    if (!TextUtils.isEmpty(getString(R.string.url_privacy))) {
      hasAgreementUrl = true;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    View buttonFindPassword = view.findViewById(R.id.login_find_password_button);
    buttonFindPassword.setOnClickListener(this);
    View buttonLogin = view.findViewById(R.id.login_button);
    buttonLogin.setOnClickListener(this);
    View buttonRegister = view.findViewById(R.id.login_register_button);
    buttonRegister.setOnClickListener(this);

    if (hasAgreementUrl) {
      View openAgreementButton = view.findViewById(R.id.privacy_agreement_url);
      openAgreementButton.setOnClickListener(this);
      // The checkbox is only bound when there is a privacy URL; otherwise it stays null and
      // isAgreementChecked treats the agreement as given.
      agreementCheckBox = (CheckBox) view.findViewById(R.id.privacy_agreement_checkbox);
      // Pushes the initial checkbox state into both stores so they match the UI before any change.
      // Unlike onAgreementChanged, this posts no event.
      PreferenceHelper.getInstance().setPrivacyAgreed(agreementCheckBox.isChecked());
      UserDataManager.getInstance().setAgreementChecked(agreementCheckBox.isChecked());
      agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChanged(buttonView, isChecked));
    }

    telInput = (EditText) view.findViewById(R.id.main_login_account);
    // The last account is shown first, and a non-empty extra_tel argument replaces it.
    telInput.setText(AccountManager.getInstance().getLastAccount());
    if (arguments != null) {
      String tel1 = arguments.getString("Intents:extra_tel");
      if (!TextUtils.isEmpty(tel1)) {
        telInput.setText(tel1);
      }
    }
    // The cursor goes to the trimmed length. This is never past the end, since trimming can only
    // shorten the text.
    telInput.setSelection(telInput.getText().toString().trim().length());
    passwordInput = (EditText) view.findViewById(R.id.main_login_password);
    passwordInput.setText(AccountManager.getInstance().getLastPassword());
    DebugLog.debugPrint("MyLoginActivity", "isHighTextContrastEnabled " + MainHandler.isHighTextContrastEnabled(getActivity()));
  }

  /**
   * Order matters: the preference is saved first, then the event is built from the value read back
   * from the preference, then UserDataManager is updated.
   */
  private static void onAgreementChanged(CompoundButton buttonView, boolean isChecked) {
    PreferenceHelper.getInstance().setPrivacyAgreed(isChecked);
    EventBus.getDefault().post(new ModeUtils(PreferenceHelper.getInstance().isPrivacyAgreed()));
    UserDataManager.getInstance().setAgreementChecked(isChecked);
  }

  /**
   * The caller's bundle is merged after the title, so it may override the title.
   * extra_HomeAsUpEnabled and extra_className are written last, so callers cannot override them.
   */
  public static void start(Context context, Bundle bundle) {
    Bundle args = new Bundle();
    args.putString("Intents:extra_title", context.getString(R.string.login_title));
    if (bundle != null) {
      args.putAll(bundle);
    }
    args.putBoolean("extra_HomeAsUpEnabled", false);
    args.putString("extra_className", className);
    FragmentHostActivity.startRootFragment(context, args);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.login_find_password_button:
        openFindPassword();
        break;
      case R.id.login_button:
        // Checks run in order: service availability, then emulator detection, then login(). Each
        // failure shows a message and stops.
        if (!CompatChecker.isAvailable()) {
          SmartLinkApplication.current().createServiceUnavailableDialog(getActivity()).show();
          return;
        }
        MainHandler.getInstance();
        if (DeviceInfo.isEmulator()) {
          SmartLinkApplication.current().showToast("APP无法在模拟器上使用");
          return;
        }
        login();
        break;
      case R.id.login_register_button:
        // Registration is refused until the agreement is checked, while find-password has no such
        // gate.
        if (!isAgreementChecked()) {
          SmartLinkApplication.current().showToastById(R.string.hint_must_agree_agreement);
          break;
        }
        openRegister();
        break;
      case R.id.privacy_agreement_url:
        if (hasAgreementUrl) {
          openAgreement();
        }
        break;
    }
  }

  protected void openAgreement() {
    String url = getString(R.string.url_privacy);
    // Opens the privacy URL in a browser fragment with an empty title.
    Bundle args = QADKBrowserFragment.createDesktopArguments(url, "", false);
    FragmentHostActivity.startFragment(getContext(), args);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 matches the one used in login(). Any other code, or a result other than OK,
    // is passed to super.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        // Cached user and account data are refreshed, cleared and reloaded before onLoginSuccess
        // closes this screen.
        UserDataManager.getInstance().refreshAfterLogin();
        UserDataManager.getInstance().clearCache();
        AccountDataManager.getInstance().reload();
        onLoginSuccess(loginType);
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  protected EditText telInput;
  protected EditText passwordInput;
  protected CheckBox agreementCheckBox;
  protected int loginType;
  protected Bundle arguments;

  /**
   * Set only in onCreate, from whether the privacy URL resource is non-empty.
   */
  protected boolean hasAgreementUrl = false;

  protected void openFindPassword() {
    // Only trimmed here, whereas openRegister and login also remove inner spaces.
    String tel = telInput.getText().toString().trim();
    Bundle bundle = new Bundle();
    if (arguments != null) {
      bundle.putAll(arguments);
    }
    if (!TextUtils.isEmpty(tel)) {
      bundle.putString("Intents:extra_tel", tel);
    }
    bundle.putString("extra_className", FindPasswordFragment.class.getName());
    bundle.putBoolean("extra_showActionBar", true);
    bundle.putString("Intents:extra_title", getString(R.string.btn_find_password));
    FragmentHostActivity.startFragment(getActivity(), bundle);
  }

  protected void openRegister() {
    // Spaces are removed throughout, so " 123 4567 8901 " becomes "12345678901".
    String tel = telInput.getText().toString().trim().replaceAll(" ", "");
    Bundle bundle = new Bundle();
    if (arguments != null) {
      bundle.putAll(arguments);
    }
    if (!TextUtils.isEmpty(tel)) {
      bundle.putString("Intents:extra_tel", tel);
    }
    bundle.putString("extra_className", RegisterFragment.class.getName());
    bundle.putBoolean("extra_showActionBar", true);
    bundle.putString("Intents:extra_title", getString(R.string.register_title));
    FragmentHostActivity.startFragment(getActivity(), bundle);
  }

  /**
   * Returns true when there is no agreement UI or the checkbox was not bound; otherwise it returns
   * the checkbox state.
   */
  protected boolean isAgreementChecked() {
    if (hasAgreementUrl) {
      return (agreementCheckBox != null) ? agreementCheckBox.isChecked() : true;
    }
    return true;
  }

  protected void login() {
    String tel = telInput.getText().toString().trim().replaceAll(" ", "");
    // An empty account returns silently, without a toast.
    if (TextUtils.isEmpty(tel)) {
      return;
    }
    // Any '@' selects email validation. Otherwise dashes, spaces and plus signs are stripped and
    // at least 11 characters are required. For example, "+1-234-567 8901" becomes "12345678901"
    // (11, accepted), while "123-4567" becomes "1234567" (7, rejected).
    if (tel.contains("@")) {
      if (!EmaiUtils.isEmail(tel)) {
        SmartLinkApplication.current().showToastById(R.string.input_correct_email);
        return;
      }
    } else {
      tel = tel.replaceAll("[- +]", "");
      if (tel.length() < 11) {
        SmartLinkApplication.current().showToastById(R.string.input_correct_tel_number);
        return;
      }
    }

    String password = passwordInput.getText().toString().trim();
    if (TextUtils.isEmpty(password)) {
      SmartLinkApplication.current().showToastById(R.string.input_password_hint);
      return;
    }
    // The agreement is checked after the input checks, so input errors are reported first.
    if (!isAgreementChecked()) {
      SmartLinkApplication.current().showToastById(R.string.hint_must_agree_agreement);
      return;
    }

    // Only the upper-cased MD5 of the trimmed password is passed on. The account is remembered
    // before the login outcome is known.
    password = Md5Util.md5(password).toUpperCase();
    AccountManager.getInstance().setLastAccount(tel);

    // Request code 1 routes the result to onActivityResult.
    startActivityForResult(AbstractLoginOrUpdateAccountDialog.createIntent(getActivity(), true, tel, password), 1);
  }

  /**
   * The loginType parameter is unused here. The host activity is finished before the home page
   * starts.
   */
  protected void onLoginSuccess(int loginType) {
    getActivity().finish();
    AbstractHomePageActivity.start(getContext());
  }
}
