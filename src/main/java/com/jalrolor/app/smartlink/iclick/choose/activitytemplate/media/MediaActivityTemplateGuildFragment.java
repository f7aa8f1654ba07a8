package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

/**
 * Guide screen whose one button closes the host activity.
 */
public class MediaActivityTemplateGuildFragment extends QADKFragment implements View.OnClickListener {
    public static void launchGuild(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(2131889395));
        }
        opts.putString("extra_className", MediaActivityTemplateGuildFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493290, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(2131296694).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131296694) {
            // This ends the activity after any shared-element transition, not just this fragment.
            getActivity().finishAfterTransition();
        }
    }
}
