package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import event.DeviceChangeEvent;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows an example screen; its single button posts a device-change event and closes the activity.
 */
public class MediaActivityTemplateExampleFragment extends QADKFragment implements View.OnClickListener {
    public static void launchExample(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(2131889394));
        }
        opts.putString("extra_className", MediaActivityTemplateExampleFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493289, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv = view.findViewById(2131297345);
        iv.setImageResource(2131231538);
        view.findViewById(2131296766).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131296766) {
            // The event is posted before finish so subscribers get it while this screen is still
            // open.
            DeviceChangeEvent event = new DeviceChangeEvent();
            event.eventId = 2131298083;
            EventBus.getDefault().post(event);
            getActivity().finish();
        }
    }
}
