/*
 * Hosts a stack of child fragments for template configuration. Item clicks and checks from
 * children go to the subclass's openFragment, which adds a back-stack entry, and Back pops that
 * child stack one entry at a time. When the view is created, a first fragment is opened without a
 * back-stack entry, so it stays as the root. The fragment is registered on the default EventBus
 * from onCreate to onDestroy and finishes its activity on one device-change event.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import app.util.DebugLog;

import handler.BackKeyHandler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.DeviceChangeEvent;

import app.remote.ItemListener;
import app.remote.RemoteItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.jalrolor.app.smartlink.R;

public abstract class AbstractActivityTemplateConfigContainerFragment extends QADKFragment implements ItemListener, BackKeyHandler {
    @Override
    public boolean onItemClicked(RemoteItem item, Fragment fragment) {
        // Clicks and checks are handled the same way, and both add a back-stack entry so Back
        // returns to the previous child.
        return this.openFragment(item, fragment, true);
    }

    @Override
    public boolean onItemChecked(RemoteItem item, Fragment fragment) {
        return this.openFragment(item, fragment, true);
    }

    /**
     * Subclasses place the fragment for the item in the child container; in this class
     * addToBackStack is false only for the initial root.
     */
    protected abstract boolean openFragment(RemoteItem item, Fragment fragment, boolean addToBackStack);

    @Override
    public boolean onBackPressed() {
        return this.popChildBackStack();
    }

    public boolean popChildBackStack() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // With an empty child stack this returns false and leaves Back to the caller.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.content_frame, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShortcutFinishEvent(DeviceChangeEvent dv) {
        // Any other event id is ignored; this one finishes the whole host activity, not just this
        // fragment.
        if (dv.eventId == R.id.command_id_set_iclick_special_inner_device_1) {
            DebugLog.debugPrint("AbstractActivityTemplateConfigContainerFragment", "onShortcutFinishEvent command_id_set_iclick_special_inner_device_1 getActivity().finish()");
            this.getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Opened with a null fragment and no back-stack entry, so popChildBackStack never removes
        // this root and returns false once only the root remains.
        RemoteItem item = new RemoteItem(0, null, "env");
        this.openFragment(item, null, false);
    }
}
