/*
 * Shows a guide screen from a single layout whose Done button closes the host activity. It is
 * started through launchGuild, which uses the same FragmentHostActivity pattern as the other
 * screens here.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateGuildFragment extends QADKFragment implements View.OnClickListener {
    /**
     * A null opts becomes an empty Bundle. The guide title is set only when the caller gave none,
     * and extra_className is always overwritten with this class.
     */
    public static void launchGuild(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_activity_template_use_guild));
        }
        opts.putString("extra_className", MediaActivityTemplateGuildFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_activity_template_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_done) {
            // finishAfterTransition lets any exit transition run before the activity closes,
            // unlike a plain finish.
            getActivity().finishAfterTransition();
        }
    }
}
