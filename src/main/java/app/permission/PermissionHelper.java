/*
 * Combines shared Android permission lists and dialogs with a per-caller helper that checks and
 * requests runtime permissions. The static arrays choose Bluetooth and nearby-device permissions
 * by API level when the class loads. Static methods build matching labels and rationales, open
 * location settings, and show a confirm dialog that leads to app settings or a target screen. An
 * instance registers a multiple-permission launcher in its constructor. A check method stores the
 * permissions and reports whether all are granted; requestPermissions then launches that stored
 * set and forwards the result map to its callback.
 */
package app.permission;

import dialog.DialogHelper;
import app.util.BrowserLauncher;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.melritor.app.okpermission.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper
{
    /**
     * Set by the check methods and reused by requestPermissions, so a check has to run before any
     * request.
     */
    private String[] requestedPermissions = null;
    /**
     * Holds only the permissions the last check found granted, up to the first one that was
     * missing.
     */
    private Map<String, Boolean> grantedMap = new HashMap<>(100);
    private ActivityResultLauncher<String[]> launcher;
    private ActivityResultCallback<Map<String, Boolean>> resultCallback;

    public static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static String[] legacyBluetoothPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH};
    public static String[] bluetoothScanPermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Fixed once at class load. From API 31 it holds the runtime connect and scan permissions;
     * below that, fine location plus the legacy Bluetooth permissions.
     */
    public static String[] bluetoothPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? bluetoothScanPermissions : legacyBluetoothPermissions;
    public static String[] bluetoothAdvertisePermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};

    public static String[] nearbyDevicePermissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * From API 31 this adds both location permissions to connect and scan. Below that it is the
     * same legacy set as bluetoothPermissions.
     */
    public static String[] nearbyPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? nearbyDevicePermissions : legacyBluetoothPermissions;

    public static String[] wifiPermissions = new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Example: on API 31 or later, true gives connect, scan, fine and coarse location, and false
     * gives only connect and scan.
     */
    public static String[] getPermissions(boolean withLocation) {
        return withLocation ? PermissionHelper.nearbyPermissions : PermissionHelper.bluetoothPermissions;
    }

    /**
     * Returns a one-element array. Labels here and rationales below follow the same API-level and
     * location split as getPermissions.
     */
    public static String[] getBluetoothPermissionLabel(Context context, boolean withLocation) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(withLocation) {
                return new String[] {context.getString(R.string.okpermission_bluetooth_nearby_location)};
            }
            return new String[] {context.getString(R.string.okpermission_bluetooth_nearby)};
        }

        return new String[] {context.getString(R.string.okpermission_bluetooth)};
    }

    public static String[] getBluetoothRationale(Context context, boolean withLocation) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(withLocation) {
                return new String[] {context.getString(R.string.okpermission_bluetooth_nearby_location_rationale)};
            }
            return new String[] {context.getString(R.string.okpermission_bluetooth_nearby_rationale)};
        }

        return new String[] {context.getString(R.string.okpermission_bluetooth_rationale)};
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for contexts that are not an Activity, which Android requires
     * when starting an activity from them. If no screen handles the intent, the stack trace is
     * printed, and a message dialog appears only when the context is an Activity.
     */
    public static void openLocationSettings(Context context) {
        try {
            Intent intent = PermissionHelper.createLocationSettingsIntent();
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if(context instanceof Activity) {
                DialogHelper.showMessage(context, context.getString(com.melritor.app.kit.R.string.not_found_location_sources_activity));
            }
        }
    }

    /**
     * Location counts as enabled if either the network provider or the GPS provider is on.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isNetworkEnabled || isGPSEnabled;
    }

    public static void showPermissionDialog(Activity activity, String title, Intent intent) {
        PermissionHelper.showPermissionDialogWithDetail(activity, title, intent, false);
    }

    public static Intent createLocationSettingsIntent() {
        return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * The message is always the app-detail prompt. finishOwner decides whether cancelling closes
     * the activity.
     */
    public static void showPermissionDialogWithDetail(Activity activity, String title, Intent intent, boolean finishOwner) {
        PermissionHelper.showDialog(activity, title, activity.getString(com.melritor.app.kit.R.string.menu_go_app_detail), intent, finishOwner);
    }

    /**
     * On confirm, a null intent opens the app's settings, and otherwise the given intent is
     * opened. On cancel, the activity finishes only when finishOwner is true.
     */
    public static void showDialog(Activity activity, String title, String message, Intent targetIntent, boolean finishOwner) {
        DialogHelper.showConfirmDialog(activity, title, message, activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        if(targetIntent == null) {
                            BrowserLauncher.openAppSettings(activity);
                        }
                        else {
                            BrowserLauncher.openIntent(activity, targetIntent);
                        }
                    }
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        if(finishOwner) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * AndroidX accepts registerForActivityResult only before the caller reaches the started state,
     * so construct this helper early, for example as a field or in onCreate.
     */
    public PermissionHelper(ActivityResultCaller caller) {
        launcher = caller.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> onResult(map));
    }

    /**
     * Results go to the callback from the latest requestPermissions call; when no callback is set
     * the result is dropped.
     */
    private void onResult(Map<String, Boolean> map) {
        if(resultCallback != null) {
            resultCallback.onActivityResult(map);
        }
    }

    public boolean checkPermission(Context context, String permission) {
        requestedPermissions = new String[1];
        requestedPermissions[0] = permission;

        return this.checkAllPermissions(context);
    }

    /**
     * Stops at the first permission that is not granted, so grantedMap can hold fewer entries than
     * were requested. Example: for {A, B, C} with B denied, the result is false and grantedMap
     * holds only A.
     */
    public boolean checkAllPermissions(Context context) {
        boolean allPermissionsGranted = true;
        grantedMap.clear();

        for (String p : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;

                break;
            }
            else {
                grantedMap.put(p, true);
            }
        }


        return allPermissionsGranted;
    }

    public boolean checkPermissions(Context context, String[] permissions) {
        requestedPermissions = permissions;

        return this.checkAllPermissions(context);
    }

    /**
     * Launches the array stored by the last check. The callback replaces any earlier one, so only
     * the latest request's callback receives results.
     */
    public void requestPermissions(ActivityResultCallback<Map<String, Boolean>> callback) {
        resultCallback = callback;

        launcher.launch(requestedPermissions);
    }
}
