/*
 * Collects a target, either an activity with its fragment manager or a fragment with its child
 * manager, plus the two listeners. request() then either answers at once or adds a
 * PermissionRequestFragment that reports back through the wrapped listeners. One of the with()
 * overloads must run before request(), which reads context and fragmentManager.
 */
package com.melritor.app.okpermission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Asks for runtime permissions: with(activity or fragment).onGranted(..).onDenied(..).request(..).
 * Granted already: onGranted at once. Otherwise a headless PermissionRequestFragment asks, showing
 * each permission's name and rationale over the screen while the system dialog is up.
 */
public class PermissionRequest {
    private Context context;
    private FragmentManager fragmentManager;
    private ModeUtils.OnGrantedListener granted;
    private ModeUtils.OnDeniedListener denied;

    public PermissionRequest with(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    /**
     * The child manager makes the headless fragment a child of this fragment rather than of the
     * activity.
     */
    public PermissionRequest with(Fragment fragment) {
        this.context = fragment.requireContext();
        this.fragmentManager = fragment.getChildFragmentManager();
        return this;
    }

    public PermissionRequest onGranted(ModeUtils.OnGrantedListener listener) {
        this.granted = listener;
        return this;
    }

    public PermissionRequest onDenied(ModeUtils.OnDeniedListener listener) {
        this.denied = listener;
        return this;
    }

    public void request(String permission, String name, String rationale) {
        // A null name or rationale becomes a null array, which fits the rule of both null or one
        // per permission.
        request(new String[]{permission}, name == null ? null : new String[]{name}, rationale == null ? null : new String[]{rationale});
    }

    /** names and rationales: both null, or one of each per permission. */
    public void request(String[] permissions, String[] names, String[] rationales) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setPermissionInfo(permissions, names, rationales);
        // When every permission is already held, no fragment is added and only onGranted can run.
        if (fragment.hasAllPermissions(context)) {
            if (granted != null) {
                granted.onGranted();
            }
            return;
        }
        // These lambdas read the listener fields when the answer arrives, so a missing listener is
        // just skipped.
        fragment.grantedCallback = () -> {
            if (granted != null) granted.onGranted();
        };
        fragment.deniedCallback = list -> {
            if (denied != null) denied.onDenied(list);
        };
        // The fragment gets the same manager it is added to.
        fragment.fragmentManager = fragmentManager;
        // Allowing state loss lets the add go through even after the host's state has been saved.
        fragmentManager.beginTransaction().add(fragment, "PermissionRequestFragment").commitAllowingStateLoss();
    }
}
