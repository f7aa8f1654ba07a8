/*
 * Shows a remote-control panel for a non-AC device, reusing the study-edit panel base class for
 * key views and test sends. Keys come from the device's ykMessage JSON: keys without values are
 * dropped and the rest are split into main and page lists by keyIndex. Tapping a key sends it
 * through testStudyCode. The options menu opens the device editor or pins a home-screen shortcut.
 * Pinning builds the icon from an image view loaded in onCreate, asks the launcher through
 * ShortcutInstaller, and shows a dialog that ShortcutReceiver closes when the launcher's callback
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;
import app.util.DensityUtil;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ShortcutInfo;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.CheckedTextView;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import app.device.edit.ICLICKAddDeviceHelper;

import app.common.toast.SmartLinkApplication;

import app.command.StudyCodeCodec;

import launcher.ShortcutInstaller;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;

public class iHomeNonACDeviceRemoteControlPanelFragment extends DeviceKeyWithStudyEditModePanelFragment {
    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired across the
     * fragment's life.
     */
    private ShortcutReceiver shortcutReceiver = null;
    /**
     * Off-screen view used only as the source of the shortcut icon; after the first pin its tag
     * caches the finished IconCompat.
     */
    private CachedAspectRatioImageView iconView = null;
    /**
     * Set only while the pin dialog is open; the receiver dismisses it and clears it.
     */
    private androidx.appcompat.app.AlertDialog shortcutDialog = null;

    public class ShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action closes the pending dialog; when none is
            // open nothing happens.
            DebugLog.debugPrint("iHomeNonACDeviceRemoteControlPanelFragment", "ShortcutReceiver.onReceive " + intent.getAction());
            if (shortcutDialog != null) {
                shortcutDialog.dismiss();
                shortcutDialog = null;
            }
        }
    }

    private void createShortcut() {
        try {
            Intent shortcutIntent = new Intent("com.jalrolor.app.smartlink.aym.intent.action.VIEW_SHORTCUT");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shortcutIntent.setPackage(getContext().getPackageName());
            shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);


            // The shortcut carries only the device id, serialized as JSON; toJson can throw
            // JSONException, which is caught at the end.
            ShortcutInfo shortcutInfo = new ShortcutInfo();
            shortcutInfo.sid = deviceConfig.id;
            shortcutIntent.putExtra("DeviceShortcutObject:Shortcut_info", shortcutInfo.toJson().toString());

            shortcutIntent.putExtra("WelcomeActivity:extra_go_home_delay", 0);//直接就跳到首页
            IconCompat iconCompat = null;
            if (iconView != null) {
                // The icon is built once, when the tag is empty and the image has loaded as a
                // BitmapDrawable; otherwise the launcher icon below is used and nothing is cached.
                if (iconView.getTag() == null) {
                    if(iconView.getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) iconView.getDrawable();
                        int w = bitmapDrawable.getIntrinsicWidth();
                        int h = bitmapDrawable.getIntrinsicHeight();
                        // Example: a 96x72 px bitmap with 6dp equal to 18 px gives a 114 px
                        // square. The bitmap is drawn at (9, 21), centered on a primary-color
                        // background.
                        int size = h > w ? h : w;
                        int padding = DensityUtil.dpToPx(getActivity(), 6);
                        size += padding;
                        Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newBitmap);
                        canvas.drawColor(getResources().getColor(R.color.appColorPrimary));
                        canvas.drawBitmap(bitmapDrawable.getBitmap(), (size - w) * 1.f / 2, (size - h) * 1.f / 2, bitmapDrawable.getPaint());
                        iconCompat = IconCompat.createWithBitmap(newBitmap);
                        iconView.setTag(iconCompat);
                    }
                } else if (iconView.getTag() instanceof IconCompat) {
                    iconCompat = (IconCompat) iconView.getTag();
                }
            }
            if (iconCompat == null) {
                iconCompat = IconCompat.createWithResource(getActivity(), R.drawable.icon_launcher);
            }
            Intent.ShortcutIconResource resource = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.icon_launcher);
            // The shortcut id is the device id, so pinning the same device again uses the same
            // shortcut id.
            ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(getContext(), String.valueOf(deviceConfig.id))
                    .setIcon(iconCompat)
                    .setLongLabel(deviceConfig.getAliasOrName())
                    .setIntent(shortcutIntent).build();

            Intent callbackIntent = new Intent("com.jalrolor.app.smartlink.aym.intent.shortcut.created");
            // The callback broadcast reaches ShortcutReceiver; the two flags are separate bits, so
            // adding them gives the same value as combining them with OR.
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(getActivity(), 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
            boolean b = ShortcutInstaller.requestPinShortcut(getContext(), shortcutInfoCompat, shortcutCallbackIntent, resource);
            DebugLog.debugPrint("iHomeNonACDeviceRemoteControlPanelFragment", "createShortcut() " + b);
            // The dialog shows only when the pin request is accepted; a refused request shows a
            // toast and opens no dialog.
            if (b) {
                shortcutDialog = DialogHelper.showDialog(getActivity(),
                        getString(R.string.yzk_i_home_non_a_c_device_remote_control_panel_text_04b5),
                        getString(R.string.yzk_i_home_non_a_c_device_remote_control_panel_text_0487, getString(R.string.app_name)),
                        null,
                        getString(android.R.string.ok), new DialogHelper.DialogCallback());
            } else {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.yzk_i_home_non_a_c_device_remote_control_panel_toast_0874));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
        }
    }

    /**
     * The order matters: setupKeyLayout places the main keys that loadKeysFromConfig has just
     * rebuilt from the new config, and the views and listeners are refreshed after that.
     */
    public void updateQuery(DeviceControllerObject queryObject) {
        deviceConfig = queryObject;
        loadKeysFromConfig();
        setupKeyLayout();
        updateViews();
        onKeysChanged();
    }

    @Override
    public void onKeyClick(View view) {
        DeviceKey key = (DeviceKey) view.getTag();

        // Keys without stored values do nothing when tapped.
        if (key.hasKeyValues()) {
            testStudyCode(key);
        }
    }

    @Override
    protected void onPanelCreated() {
    }

    @Override
    protected void loadKeysFromConfig() {
        // All four lists are cleared first, so reloading never leaves old keys; screenKeys stays
        // empty here.
        allKeys.clear();
        mainKeys.clear();
        pageKeys.clear();
        screenKeys.clear();
        if (!TextUtils.isEmpty(deviceConfig.ykMessage)){
            try {
                JSONArray jsonArray = new JSONArray(deviceConfig.ykMessage);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    DeviceKey deviceKey = DeviceKey.fromJsonObject(jsonArray.getJSONObject(i));
                    allKeys.add(deviceKey);
                }
            } catch (JSONException e) {
                // A parse error keeps the keys added before the bad entry and drops the rest.
                e.printStackTrace();
            }
        }
        for (DeviceKey key : allKeys) {
            if (!key.hasKeyValues()) {// 只显示有键值的Key
                continue;
            }
            int id = key.keyIndex;
            //解析key
            if (id >= 40 && id < 100) {
                pageKeys.add(key);
            } else if (id > 18) {
                pageKeys.add(key);
            } else {
                mainKeys.add(key);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only key views (a CheckedTextView tagged with a DeviceKey) are handled here; all other
        // clicks go to the base class.
        if (v instanceof CheckedTextView) {
            if (v.getTag() instanceof DeviceKey) {
                onKeyClick(v);
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // layoutMode is set before the panel is built; updateViews passes it to updateModeIcon.
        layoutMode = 2;
        shortcutReceiver = new ShortcutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrolor.app.smartlink.aym.intent.shortcut.created");
        // Registered on the activity, matching the unregister in onDestroy.
        ContextCompat.registerReceiver(getActivity(), shortcutReceiver, intentFilter, 2);
        iconView = new CachedAspectRatioImageView(getActivity());
        // A stored device icon wins; otherwise a URL built from the protocol type and index is
        // tried, and if that is empty the empty stored icon is passed on.
        if (!TextUtils.isEmpty(deviceConfig.deviceIcon)) {
            iconView.setImageUrl(deviceConfig.deviceIcon);
        } else {
            String imageUrl = ICLickRemoteHelper.buildIconUrl(StudyCodeCodec.parseProtocolType(deviceConfig.protocolType),
                    StudyCodeCodec.parseProtocolIndex(deviceConfig));
            if (TextUtils.isEmpty(imageUrl)) {
                iconView.setImageUrl(deviceConfig.deviceIcon);
            } else {
                iconView.setImageUrl(imageUrl);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id reuses the string resource id, which onOptionsItemSelected compares against.
        MenuItem createShortcutMenu = menu.add(0, R.string.menu_shortcut, 1, R.string.menu_shortcut);
        createShortcutMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        createShortcutMenu.setVisible(true);
        // The shortcut item is hidden only when the arguments explicitly set "extra_show" to
        // false; with no arguments it stays visible.
        if (getArguments() != null && !getArguments().getBoolean("iCLICKDeviceFullKeyControllerFragment:extra_show", true)) {
            createShortcutMenu.setVisible(false);
        }
        // Both items are in group 0, so onPrepareOptionsMenu can hide them together.
        MenuItem editStudyCodeModeMenu = menu.add(0, R.string.menu_edit, 2, R.string.menu_edit);
        editStudyCodeModeMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_key_with_remote_control_panel_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(shortcutReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_edit) {
            Bundle args = new Bundle();
            args.putBoolean("SuperiCLICKEditStudyCodeModeFragment:extra_quick_back", true);
            boolean openResult = ICLICKAddDeviceHelper.goToDeviceEditFragment(getContext(), deviceConfig, args);
            if (!openResult) {
                SmartLinkApplication.current().showToast(R.string.unknown_error);
            }
            // Returning the open result reports the item as unhandled when the editor could not be
            // opened.
            return openResult;
        } else if (item.getItemId() == R.string.menu_shortcut) {
            //创建快捷方式
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.INSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 is the one onRequestPermissionsResult checks for before creating
                // the shortcut.
                requestPermissions(new String[]{Manifest.permission.INSTALL_SHORTCUT}, 2);
            } else {
                // When the launcher cannot pin shortcuts, the item does nothing but is still
                // reported as handled.
                if (ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity())) {
                    createShortcut();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Group 0 is hidden while the edit panel is shown, so shortcut and edit are not offered
        // during editing.
        if (isEditPanelShown()) {
            menu.setGroupVisible(0, false);
        } else {
            menu.setGroupVisible(0, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // A grant for INSTALL_SHORTCUT creates the shortcut and returns; a denial, or a result
            // without that permission, ends in the failure toast.
            for (int index = 0; index < permissions.length; index++) {
                if (Manifest.permission.INSTALL_SHORTCUT.equals(permissions[index])) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        createShortcut();
                        return;
                    }
                }
            }
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.yzk_i_home_non_a_c_device_remote_control_panel_toast_0874));
        }
    }

    @Override
    protected void showMoreKeyMenu(int position, View view) {
        DeviceKey key = (DeviceKey) view.getTag();
        // Long-press menus on keys are replaced by the same test send a tap gives.
        if (key.hasKeyValues()) {
            testStudyCode(key);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks every long press as handled, so no long-press action of the base
        // class runs.
        return true;
    }

    /** Puts empty keys back on the key views, then places the loaded main keys on their slots. */
    protected void setupKeyLayout() {
        // Resets every key view to a new DeviceKey built from i + 1 and an empty string, so no key
        // from a previous config remains; view 0 gets 1.
        for (int i = 0; i < keyViews.size(); i++) {
            bindKey(keyViews.get(i), new DeviceKey(i + 1, ""));
        }
        placeMainKeys();
    }

    /** Shows the device's current name and the icon of the layout mode. */
    protected void updateViews() {
        if (panelNameView != null) {
            panelNameView.setText(deviceConfig.getAliasOrName());
        }
        updateModeIcon(layoutMode);
    }
}
