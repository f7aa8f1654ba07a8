/*
 * Opened through startExample inside a FragmentHostActivity. Its only action is the confirm
 * button, and it keeps no state, so each confirm sends one event and ends the activity.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the light key definition picture; confirming posts operation_next_step and closes the host
 * activity.
 */
public class LightActivityTemplateExampleFragment extends QADKFragment implements View.OnClickListener {

    public static void startExample(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The default title is set only when the caller's bundle lacks one.
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.light_default_example_title));
        }
        // Names the fragment class the host activity is to show.
        bundle.putString("extra_className", LightActivityTemplateExampleFragment.class.getName());
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_light_example_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(R.drawable.info_light_key_define);

        view.findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                // The event carries only eventId and no data, so listeners act on the id alone.
                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                deviceChangeEvent.eventId = R.id.operation_next_step;
                // The event is posted before finish: the category chooser goes on to the light
                // devices.
                EventBus.getDefault().post(deviceChangeEvent);
                getActivity().finish();
                break;
        }
    }
}
