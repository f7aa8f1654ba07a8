/*
 * Hosts a full-screen web page, a QADKBrowserFragment child, with a language parameter appended to
 * its URL. Its button records the display time, posts a DeviceChangeEvent carrying the caller's
 * source id and closes the activity. startGuide packs the URL, key, countdown length, force flag
 * and source into a bundle and opens it in FragmentHostActivity. When the guide is forced or
 * isGuideDue reports it due, onStart disables the button and countdownTask ticks once a second
 * until it re-enables. The back key is always reported as handled.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.PreferenceHelper;
import app.util.DateTimeUtils;

import handler.BackKeyHandler;

import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import event.DeviceChangeEvent;

public class DeviceVideoGuideFragment extends QADKFragment implements View.OnClickListener, BackKeyHandler {
    /**
     * Countdown length in seconds. onCreate replaces it with the argument, and a value of 0 or
     * less turns the countdown off.
     */
    private int maxSeconds = 30;
    private int remainingSeconds = 30;
    private Button guideButton;
    private String guildKey = "";
    /**
     * True while a countdownTask run is queued, so a repeated onStart does not queue a second
     * chain of ticks.
     */
    private boolean countdownPending = false;

    public static String lastDisplayTimeKey(String guildKey) {
        // For key "abc" this gives "abc_last_display_time", the preference key that onClick writes
        // and isGuideDue reads.
        return guildKey + "_last_display_time";
    }

    public static void startGuide(Context context, String guideUrl, String guideKey, int maxSeconds, boolean displayForce, int from, Bundle extras) {
        // A caller-supplied bundle is filled in place rather than copied, so the caller's bundle
        // also receives these keys.
        Bundle bundle = extras;
        if (extras == null) {
            bundle = new Bundle();
        }
        bundle.putString("DeviceVideoGuideFragment:EXTRA_GUILD_URL", guideUrl);
        bundle.putString("DeviceVideoGuideFragment:EXTRA_GUILD_KEY", guideKey);
        bundle.putInt("DeviceVideoGuideFragment:EXTRA_GUILD_MAX_SECOND", maxSeconds);
        bundle.putBoolean("DeviceVideoGuideFragment:EXTRA_GUILD_DISPLAY_FORCE", displayForce);
        bundle.putString("extra_className", DeviceVideoGuideFragment.class.getName());
        bundle.putInt("Intents:extra_source", from);
        // A theme chosen by the caller is kept; only a missing one gets the full-screen
        // no-action-bar theme.
        if (!bundle.containsKey("Intents:extra_theme")) {
            bundle.putInt("Intents:extra_theme", R.style.AppKitTheme_Base_NoActionBar_fullscreen);
        }
        FragmentHostActivity.launch(context, bundle);
    }

    public boolean interceptBackKey() {
        return true;
    }

    @Override
    public boolean onBackKeyPressed() {
        //这个界面需要让用户查看视频，所以这里拦截返回键
        return interceptBackKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSeconds = getArguments().getInt("DeviceVideoGuideFragment:EXTRA_GUILD_MAX_SECOND", 30);
        // An absent key falls back to "DeviceVideoGuideFragment", so guides started without a key
        // share one display time.
        guildKey = getArguments().getString("DeviceVideoGuideFragment:EXTRA_GUILD_KEY", "DeviceVideoGuideFragment");
        if (getActivity() instanceof QADKActionbarActivity) {
            ((QADKActionbarActivity) getActivity()).applyFullScreenWindow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_video_guide_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideButton = (Button) view.findViewById(R.id.start_study_btn);
        guideButton.setOnClickListener(this);
        StringBuilder url = new StringBuilder();
        url.append(getArguments().getString("DeviceVideoGuideFragment:EXTRA_GUILD_URL"));
        // Expects a non-empty URL. A URL ending in '?' gets "lang=" directly, so "page?" becomes
        // "page?lang=" plus the language name. Any other URL gets "&lang=", so "page?a=1" becomes
        // "page?a=1&lang=" plus the name.
        if (url.charAt(url.length() -1) == '?') {
            url.append("lang=");
            url.append(LanguageManager.getInstance().getDisplayName());
        } else {
            url.append("&lang=");
            url.append(LanguageManager.getInstance().getDisplayName());
        }

        QADKBrowserFragment qadkBrowserFragment = new QADKBrowserFragment();
        qadkBrowserFragment.setShowActionBar(false);
        Bundle bundle = QADKBrowserFragment.createDesktopArguments(url.toString(), getArguments().getString("Intents:extra_title",""), false);
        bundle.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
        qadkBrowserFragment.setArguments(bundle);
        // The browser is added as a child fragment into content_fragment_layout, with its action
        // bar and web title turned off. Its title comes from the extra_title argument, or is empty
        // when that is absent.
        getChildFragmentManager().beginTransaction().add(R.id.content_fragment_layout, qadkBrowserFragment).commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_study_btn:
                // The saved time is what isGuideDue compares against on the next start. eventId is
                // the source id stored by startGuide, which a listener matches on to react.
                PreferenceHelper.getInstance().defaultPrefs.edit().putLong(lastDisplayTimeKey(guildKey), new Date().getTime()).commit();
                DeviceChangeEvent event = new DeviceChangeEvent();
                event.eventId = getArguments().getInt("Intents:extra_source");
                EventBus.getDefault().post(event);
                getActivity().finish();
                break;
            default:
                break;
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        boolean isForceDisplay = getArguments().getBoolean("DeviceVideoGuideFragment:EXTRA_GUILD_DISPLAY_FORCE", false);
        if (isForceDisplay || isGuideDue()) {
            if (maxSeconds > 0) {
                guideButton.setEnabled(false);
                // Every onStart restarts the count from maxSeconds. If a tick is already queued,
                // that chain is kept and counts down from the reset value.
                remainingSeconds = maxSeconds;
                guideButton.setText(getString(R.string.study_guide_button_title_countdown, String.valueOf(remainingSeconds)));
                //倒计时任务每秒重新投递自身，直到倒计时结束
                if (!countdownPending) {
                    countdownPending = true;
                    SmartLinkApplication.current().postDelayed(countdownTask, 1000);
                }
            }
        }
    }

    /**
     * Trace with maxSeconds 3: onStart shows 3, the ticks after one and two seconds show 2 and 1,
     * and the third tick finds remainingSeconds at 1. That tick gives the button its normal title
     * and enables it. If the fragment is detached when a tick runs, the chain stops with
     * countdownPending false, so the next onStart can begin a new one.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownPending = false;
            if (isAdded()) {
                if (remainingSeconds > 1) {
                    remainingSeconds--;
                    guideButton.setText(getString(R.string.study_guide_button_title_countdown, String.valueOf(remainingSeconds)));
                    countdownPending = true;
                    SmartLinkApplication.current().postDelayed(this, 1000);
                } else {
                    guideButton.setText(getString(R.string.study_guide_button_title));
                    guideButton.setEnabled(true);
                }
            }
        }
    };

    protected boolean isGuideDue() {
        // -1 stands for a guide whose button was never pressed under this key.
        long lastDisplayTime = PreferenceHelper.getInstance().defaultPrefs.getLong(lastDisplayTimeKey(guildKey), -1);
        long currentTimeMillis = new Date().getTime();
        if (DateTimeUtils.isAtLeastOneDayApart(currentTimeMillis, lastDisplayTime)) {
            return true;
        }
        return false;
    }
}
