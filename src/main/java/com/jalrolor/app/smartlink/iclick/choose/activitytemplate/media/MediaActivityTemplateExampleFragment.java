/*
 * Shows a usage example with a fixed image and a Next button. Next posts a DeviceChangeEvent to
 * the default EventBus, with eventId set to the next-step operation id. It then finishes the host
 * activity, so subscribers elsewhere carry the flow on while this screen closes.
 */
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
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateExampleFragment extends QADKFragment implements View.OnClickListener {
    /**
     * A null opts becomes an empty Bundle. A title already in opts is kept; otherwise the example
     * title string is used. extra_className always names this class.
     */
    public static void launchExample(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_activity_template_use_example));
        }
        opts.putString("extra_className", MediaActivityTemplateExampleFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_activity_template_example, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv = view.findViewById(R.id.device_icon);
        iv.setImageResource(R.drawable.iclick_media_activity_template_exam_image_0332);
        view.findViewById(R.id.button_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_next) {
            DeviceChangeEvent event = new DeviceChangeEvent();
            event.eventId = R.id.operation_next_step;
            // This is a plain post, not a sticky one, so only subscribers registered at this
            // moment receive it. That is also why it happens before finish().
            EventBus.getDefault().post(event);
            getActivity().finish();
        }
    }
}
