/*
 * Placeholder screen shown when there is no room: it inflates a fixed layout and sets the activity
 * title to the no-room message once the activity is created.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

public class RemoterEmptyFragment extends QADKFragment {

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here because the activity is attached by this point.
		getActivity().setTitle(R.string.no_room_tip);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remoter_empty_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
