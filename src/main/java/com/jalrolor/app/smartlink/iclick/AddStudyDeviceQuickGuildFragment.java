/*
 * Shows a learning guide screen whose infrared or RF section depends on the study type argument.
 * Its start button either opens the video guide or jumps straight to the redirect target. For
 * STUDY_TYPE_FIRST, the video guide opens only when DateTimeUtils reports at least a day since the
 * stored time. The guide's button then posts a DeviceChangeEvent carrying start_study_btn, which
 * this fragment (registered on EventBus for its lifetime) turns into a delayed redirect.
 * redirectToHost opens FragmentHostActivity with a copy of the arguments and finishes the current
 * activity.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.PreferenceHelper;
import app.util.DateTimeUtils;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class AddStudyDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_quick_study_guild, container, false);
        // Arguments must be non-null here and in onClick. A missing study type counts as
        // STUDY_TYPE_FIRST, and a type outside the three checked leaves both sections as the
        // layout declares them.
        int studyType = getArguments().getInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIRST);
        if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_FIRST) {
            view.findViewById(R.id.new_ir).setVisibility(View.VISIBLE);
            view.findViewById(R.id.new_rf).setVisibility(View.GONE);
        } else if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_THIRD || studyType == StudyCodeModePanelFragment.STUDY_TYPE_SECOND) {
            view.findViewById(R.id.new_ir).setVisibility(View.GONE);
            view.findViewById(R.id.new_rf).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.start_study_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_study_btn:
                int studyType = getArguments().getInt("extra_study_type", StudyCodeModePanelFragment.STUDY_TYPE_FIRST);
                if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_FIRST) {
                    // -1 is read when the key has never been written.
                    long timeInMillis = PreferenceHelper.getInstance().defaultPrefs.getLong("key_id_study_guild_display_time", -1);
                    long currentTimeMillis = new Date().getTime();
                    if (DateTimeUtils.isAtLeastOneDayApart(currentTimeMillis, timeInMillis)) {
                        // The time is saved before the guide opens, so a later press is checked
                        // against this moment. The guide starts with 0 seconds and no forced
                        // display, so its onStart never disables the button for a countdown.
                        PreferenceHelper.getInstance().defaultPrefs.edit().putLong("key_id_study_guild_display_time", currentTimeMillis).commit();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("https://www.appsite.example/");
                        stringBuilder.append("instroduce/v3.html?");
                        DeviceVideoGuideFragment.startGuide(getContext(), stringBuilder.toString(), "key_id_study_guild_display_time", 0, false, R.id.start_study_btn, null);
                    } else  {
                        redirectToHost();
                    }
                } else {
                    redirectToHost();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoGuideFinishEvent(DeviceChangeEvent event) {
       if (event.eventId == R.id.start_study_btn) {
           // Only events whose eventId equals start_study_btn, the source id passed to startGuide,
           // are acted on. The 500 ms delay runs through the application handler, so this fragment
           // may be detached by then; finishIfAdded checks isAdded before redirectToHost uses
           // getActivity.
           SmartLinkApplication.current().postDelayed(this::finishIfAdded, 500);
       }
    }

    private void finishIfAdded() {
        if (isAdded()) {
            redirectToHost();
        }
    }

    protected void redirectToHost() {
        // The arguments are copied so the key swap below leaves this fragment's own bundle
        // unchanged. A non-empty redirect class name moves to extra_className, the key startGuide
        // also fills with the fragment class to host.
        Bundle intentExtras = new Bundle(getArguments());
        String classNameRedirect = intentExtras.getString("Intents:extra_redirect");
        if (!TextUtils.isEmpty(classNameRedirect)) {
            intentExtras.remove("Intents:extra_redirect");
            intentExtras.putString("extra_className", classNameRedirect);
        }
        FragmentHostActivity.launch(getActivity(), intentExtras);
        getActivity().finish();
    }
}
