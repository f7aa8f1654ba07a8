/*
 * Requests a set of runtime permissions in a fragment with no UI of its own. While the system
 * dialog is up it can show an overlay listing each permission's name and rationale, and it reports
 * the outcome to a granted or denied callback. Before the fragment resumes, the caller must call
 * setPermissionInfo and set grantedCallback, deniedCallback and fragmentManager. onCreate
 * registers the launcher; the first onResume adds the overlay and launches the request. The result
 * handler removes the overlay, sorts the results into granted or denied, and removes the fragment
 * through fragmentManager. onDestroy also removes the overlay if it is still attached.
 */
package com.melritor.app.okpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionRequestFragment extends Fragment {

    /**
     * Parallel arrays whose lengths setPermissionInfo keeps equal; null means no overlay is shown.
     */
    private String[] permissionNames, permissionRationales;
    /**
     * Set directly by the caller and invoked with no null check, so both callbacks must be set
     * before a result arrives.
     */
    ModeUtils.OnGrantedListener grantedCallback;
    ModeUtils.OnDeniedListener deniedCallback;
    private View rationaleView;
    /**
     * Kept so the overlay is removed through the same WindowManager it was added to.
     */
    private WindowManager windowManager;

    FragmentManager fragmentManager;
    private String[] permissions = null;
    /**
     * Stops onResume from launching the request twice, since the fragment resumes again after the
     * system dialog closes; setPermissionInfo resets it.
     */
    private boolean requested = false;
    private ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen here, before the fragment starts, because androidx rejects
        // launchers registered later.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> onPermissionResult(results));
    }

    /**
     * For example, {CAMERA=true, LOCATION=false} gives deniedList [LOCATION], so onDenied is
     * called instead of onGranted.
     */
    private void onPermissionResult(Map<String, Boolean> results) {
        if (rationaleView != null) {
            if (windowManager != null) {
                windowManager.removeView(rationaleView);
            }
            rationaleView = null;
        }
        Set<String> keys = results.keySet();
        List<String> deniedList = new ArrayList<>(keys.size());
        for (String key : keys) {
            if (Boolean.FALSE.equals(results.get(key))) {
                deniedList.add(key);
            }
        }
        // An empty result map means the request was cancelled, so every permission counts as denied.
        if (results.isEmpty() && permissions != null) {
            Collections.addAll(deniedList, permissions);
        }
        if (deniedList.isEmpty()) {
            grantedCallback.onGranted();
        } else {
            deniedCallback.onDenied(deniedList);
        }
        // commitAllowingStateLoss lets the self-removal go through even if the host's state has
        // already been saved.
        fragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Returns false at the first permission that is not granted, and true for an empty array;
     * permissions must be non-null.
     */
    boolean hasAllPermissions(Context context) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one row per name, using the rationale at the same index, inside the layout's root
     * container, which is first emptied of any children the layout declares.
     */
    protected View createRationaleView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.request_permission_rationale, null, false);
        ViewGroup rootContainer = (ViewGroup) rootView.findViewById(R.id.rational_root);
        rootContainer.removeAllViews();
        // Zero rows when names are null or empty.
        int count = permissionNames == null || permissionNames.length < 1 ? 0 : permissionNames.length;
        for (int i = 0; i < count; i++) {
            View item = inflater.inflate(R.layout.request_permission_rationale_item, rootContainer, false);
            TextView name = (TextView) item.findViewById(R.id.permission_name);
            TextView rational = (TextView) item.findViewById(R.id.permission_rational);
            name.setText(permissionNames[i]);
            rational.setText(permissionRationales[i]);
            rootContainer.addView(item);
        }
        return rootView;
    }

    boolean hasRationale() {
        return permissionNames != null && permissionNames.length >= 1;
    }

    @Override
    public void onDestroy() {
        if (rationaleView != null) {
            if (windowManager != null) {
                windowManager.removeView(rationaleView);
            }
            rationaleView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!requested) {
            requested = true;
            // The overlay is built only when names were supplied; the permission request below is
            // launched either way.
            rationaleView = hasRationale() ? createRationaleView() : null;
            if (rationaleView != null) {
                windowManager = getActivity().getWindowManager();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // The width is the screen width minus 32dp; for example, 1080px at density 3 gives
                // 1080 − 96 = 984px.
                layoutParams.width = metrics.widthPixels - (int) (metrics.density * 32.0f);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.TOP;
                windowManager.addView(rationaleView, layoutParams);
            }
            permissionLauncher.launch(permissions);
        }
    }

    /**
     * Accepts two shapes: names and rationales both non-empty with equal lengths, or both null.
     * Any other combination throws, including one array being null; for example, 2 names with 1
     * rationale is rejected. The permissions array itself is not checked.
     */
    void setPermissionInfo(String[] permissions, String[] permissionsName, String[] permissionsRational) {
        if (permissionsName != null && permissionsRational != null &&
                permissionsName.length > 0 && permissionsRational.length > 0 &&
                permissionsName.length == permissionsRational.length) {
            this.permissions = permissions;
            this.permissionNames = permissionsName;
            this.permissionRationales = permissionsRational;
            this.requested = false;
        } else if (permissionsName == null && permissionsRational == null) {
            this.permissions = permissions;
            this.permissionNames = null;
            this.permissionRationales = null;
            this.requested = false;
        } else {
            throw new IllegalArgumentException("permissionsName and permissionsRational must have same length");
        }
    }
}
