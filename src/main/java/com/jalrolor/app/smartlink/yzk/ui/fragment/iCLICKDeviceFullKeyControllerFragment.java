/*
 * Shows the learned keys of one remote device as a four-column grid and sends a key through that
 * device's gateway when it is tapped. onCreate loads the device from its JSON argument and
 * resolves the gateway by MAC address, then by the gateway JSON argument, then by the device's
 * label code. The key list is parsed from the device's ykMessage JSON and reloaded when an add or
 * update event arrives for the same modbus address. Send results come back through
 * controllerResultReceiveEvent, which shows a toast or a dialog. The options menu can add the
 * device or pin a launcher shortcut to it, and a broadcast receiver closes the confirmation dialog
 * when the launcher reports that the shortcut was created.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.DebugLog;
import app.util.DensityUtil;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.ShortcutInfo;

import app.command.ControllerManager;
import app.command.CommandFactory;
import app.command.StudyCodeCodec;

import app.common.toast.SmartLinkApplication;

import app.controller.CommandException;

import event.DeviceChangeEvent;

import app.device.edit.ICLICKAddDeviceHelper;

import launcher.ShortcutInstaller;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.ui.holder.LabelViewHolder;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import event.ControllerResultEvent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class iCLICKDeviceFullKeyControllerFragment extends HomeDevicesCheckFragment {

    private QADKRecyclerView recyclerView;
    private RecyclerBaseAdapter<DeviceKey> keyAdapter;
    protected List<DeviceKey> keys;
    protected DeviceControllerObject device;
    protected DeviceControllerObject gateway;
    private DeviceKey selectedKey;
    private ShortcutReceiver receiver;
    private Button actionButton;

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        super.controllerResultReceiveEvent(event);
        CommandList.Command command = event.command;

        if (command.commandId == R.id.command_send_ir_or_rf433_to_gateway) {
            // A retryDelay of -1 leads to reading the response bytes; any other value is turned
            // into the dialog text by CommandList.Command.errorMessage.
            if (command.retryDelay == -1) {
                if (command.isSetCommand) {
                    byte[] data = event.response.rawBytes;
                    if (data != null && data.length > 0) {
                        // A first response byte of 1 shows the success toast and any other first
                        // byte shows the failure dialog; a null or empty response shows nothing.
                        if (data[0] == 1) {
                            SmartLinkApplication.current().showToast(R.string.text_send_code_success);
                        } else {
                            DialogHelper.showMessage(getContext(), getString(R.string.text_send_code_fail));
                        }

                    }
                }
            } else {
                DialogHelper.showMessage(getContext(), CommandList.Command.errorMessage(getContext(), event.command.retryDelay));
            }
        }

    }

    /**
     * A null bundle is replaced by a new one; a title already in the bundle is kept, otherwise the
     * device's alias or name is used, and the gateway JSON is added only when a gateway is given.
     */
    public static void start(Context context, DeviceControllerObject deviceController, DeviceControllerObject gatewayDeviceController, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", deviceController.getAliasOrName());
        }
        bundle.putString("Intents:extra_json_query", deviceController.json);
        if (gatewayDeviceController != null) {
            bundle.putString("extra_irAndRF433Gateway", gatewayDeviceController.json);
        }

        // The class name goes in under extra_className together with the other extras passed to
        // FragmentHostActivity.start.
        bundle.putString("extra_className", iCLICKDeviceFullKeyControllerFragment.class.getName());
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new ShortcutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrolor.app.smartlink.aym.intent.shortcut.created");
        // The receiver is registered on the activity for the shortcut-created action and is
        // unregistered from the activity in onDestroy.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        setHasOptionsMenu(true);
        device = new DeviceControllerObject();
        device.loadFromJson(getArguments().getString("Intents:extra_json_query"));
        if (!TextUtils.isEmpty(device.mac)) {
            gateway = ControllerManager.getInstance().findSmartDeviceGatewayObject(device.mac);
        }

        if (gateway == null) {
            String gatewayJson = getArguments().getString("extra_irAndRF433Gateway");
            if (!TextUtils.isEmpty(gatewayJson)) {
                gateway = new DeviceControllerObject();
                gateway.loadFromJson(gatewayJson);
            }
        }

        // The label-code lookup is the last resort; if it also finds nothing, gateway stays null
        // and sendKey shows a message instead of sending.
        if (gateway == null) {
            gateway = ControllerManager.getInstance().findSmartDeviceByCode(device.getBxkLabel());
        }

        // The adapter must exist before reloadKeys below, which puts the parsed keys into it.
        keyAdapter = new RecyclerBaseAdapter<DeviceKey>() {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                LabelViewHolder holder = new LabelViewHolder(LayoutInflater.from(iCLICKDeviceFullKeyControllerFragment.this.getContext()).inflate(R.layout.item_label, viewGroup, false)) {
                    @Override
                    public void bind(DeviceKey bean) {
                        super.bind(bean);
                        setClickListener(iCLICKDeviceFullKeyControllerFragment.this);
                    }
                };
                return holder;
            }

        };
        // Item clicks send the key at that position straight away; the result arrives later as a
        // controller result event.
        keyAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DeviceKey bean = keyAdapter.getItem(position);
                sendKey(bean);
            }
        });

        reloadKeys();

        // This image view is never added to the layout; it only loads the device icon so that
        // createShortcut2 can take its bitmap later.
        iconView = new CachedAspectRatioImageView(getActivity());
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            iconView.loadImage(device.deviceIcon);

        } else {
            // Without a stored icon URL, one is built from the parsed protocol type and protocol
            // index.
            int protocolType = StudyCodeCodec.parseProtocolType(device.protocolType);
            int protocolIndex = StudyCodeCodec.parseProtocolIndex(device);
            String deviceIcon = ICLickRemoteHelper.buildIconUrl(protocolType, protocolIndex);
            if (!TextUtils.isEmpty(deviceIcon)) {
                iconView.loadImage(deviceIcon);
            } else {
                iconView.loadImage(device.deviceIcon);
            }
        }

    }

    private void reloadKeys() {
        try {
            // ykMessage must hold a JSON array of keys; they are sorted before being shown.
            JSONArray array = new JSONArray(device.ykMessage);
            this.keys = DeviceKey.fromJsonArray(array);
            DeviceKey.sortKeys(keys);
            keyAdapter.replaceItems(keys);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure keys becomes an empty list and the adapter is not updated.
            keys = new ArrayList<DeviceKey>();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_three_keys, container, false);
    }

    protected void initViews(View root) {
        recyclerView = (QADKRecyclerView) root.findViewById(R.id.list_view);
        recyclerView.setAdapter(keyAdapter);
        // Four columns with 10 px spacing in both directions and a transparent divider.
        recyclerView.initGridLayout(QADKRecyclerView.VERTICAL, 4, QADKRecyclerView.LayoutParams.MATCH_PARENT, 10, 10, Color.parseColor("#00000000"));
        recyclerView.scheduleLayoutAnimation();

        actionButton = (Button) root.findViewById(R.id.button1);
        // The layout may have no button1; when it exists it is labelled for learning keys but kept
        // hidden.
        if (actionButton != null) {
            actionButton.setText(R.string.text_learn_keys);
            actionButton.setOnClickListener(this);
            actionButton.setVisibility(View.GONE);
        }
    }


    /**
     * gateway must not be null here, which sendKey checks first; the command takes its addressing
     * from the gateway and its sid and tag from the device.
     */
    protected boolean sendControlCommand(CommandList.Command command) throws CommandException {
        command.updateFrom(gateway);
        int protocolType = StudyCodeCodec.parseProtocolType(gateway.protocolType);
        // Gateways of protocol type 4013 need protocol 64 set on the command.
        if (protocolType == 4013) {
            command.protocol = 64;
        }
        command.sid = device.id;
        command.tag = device.getDisplayName();
        command.isSetCommand = true;
        command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        // This command id is the one controllerResultReceiveEvent filters on to report the
        // outcome.
        command.commandId = R.id.command_send_ir_or_rf433_to_gateway;
        command.paused = true;

        return sendCommand(command);
    }

    /**
     * Returns false when there is no gateway or building the command throws CommandException, with
     * a message shown in both cases; otherwise returns what sendCommand returns.
     */
    public boolean sendKey(DeviceKey key) {
        selectedKey = key;
        showBusy(300L);
        if (gateway == null) {
            DialogHelper.showMessage(getContext(), getString(R.string.text_need_to_search_gateway));
            return false;
        } else {
            CommandList.Command command = CommandFactory.buildSceneKeyCommand(key);
            try {
                return sendControlCommand(command);
            } catch (CommandException e) {
                e.printStackTrace();
                DialogHelper.showMessage(getContext(), e.getMessage());
                return false;
            }
        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {


        if (event.eventId == R.id.model_update_device_controller
                || event.eventId == R.id.model_add_device_controller) {
            Object device = event.data;
            if (device instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) device;
                // Devices are matched on modbusAddress: an event carrying a device with the same
                // address replaces the held device, and its keys are parsed again.
                if (this.device.modbusAddress == deviceControllerObject.modbusAddress) {
                    DebugLog.debugPrint("iCLICKDeviceFullKeyControllerFragment", "deviceChangeEvent model_update_device_controller model_add_device_controller 刷新按键");
                    this.device = deviceControllerObject;
                    reloadKeys();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //创建快捷图标
        MenuItem item = menu.add(Menu.NONE, R.string.action_shortcut, 1, R.string.action_shortcut);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setVisible(true);

        if (getArguments() != null) {
            // The shortcut item is shown unless the extra_show argument is false; without
            // arguments or without that key it stays visible.
            boolean isShow = getArguments().getBoolean("iCLICKDeviceFullKeyControllerFragment:extra_show", true);
            if (!isShow) {
                item.setVisible(false);
            }
        }

        item = menu.add(Menu.NONE, R.string.action_add_device, 2, R.string.action_add_device);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.action_add_device) {
            // The menu click counts as handled only when adding the device succeeds; otherwise an
            // unknown-error toast is shown.
            boolean addSuccess = ICLICKAddDeviceHelper.addDevice(getContext(), device);
            if (!addSuccess) {
                SmartLinkApplication.current().showToast(R.string.unknown_error);
            }
            return addSuccess;
        } else if (item.getItemId() == R.string.action_shortcut) {
            if (ContextCompat.checkSelfPermission(getActivity(), "com.android.launcher.permission.INSTALL_SHORTCUT") != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 is the case onRequestPermissionsResult handles, which creates the
                // shortcut once the permission is granted.
                requestPermissions(new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"}, 2);
                return true;
            }
            // When the launcher does not support pinning, nothing is created and the click falls
            // through to the superclass.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity())) {
                createShortcut2();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                String permission = "com.android.launcher.permission.INSTALL_SHORTCUT";
                // The shortcut is created on the first granted install-shortcut entry; if none is
                // granted, the no-permission toast is shown.
                for (int i = 0; i < permissions.length; i++) {
                    if (permission.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        createShortcut2();
                        return;
                    }
                }
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.error_no_permission_for_device_shortcut));
                break;
            default:
                break;
        }
    }

    /**
     * Cleared never; its tag caches the IconCompat built on the first shortcut request so later
     * requests reuse it.
     */
    private CachedAspectRatioImageView iconView = null;
    private void createShortcut2() {
        try {
            Intent intent = new Intent("com.jalrolor.app.smartlink.aym.intent.action.VIEW_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Limiting the intent to this package keeps the launch inside the app; the extras
            // carry the device id as ShortcutInfo JSON and a go-home delay of 0.
            intent.setPackage(getContext().getPackageName());
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            ShortcutInfo shortcutObject = new ShortcutInfo();
            shortcutObject.sid = device.id;

            intent.putExtra("DeviceShortcutObject:Shortcut_info", shortcutObject.toJson().toString());
            intent.putExtra("WelcomeActivity:extra_go_home_delay", 0);
            IconCompat icon = null;
            if (iconView != null) {
                if (iconView.getTag() == null) {
                    if (iconView.getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)iconView.getDrawable();
                        int width = bitmapDrawable.getIntrinsicWidth();
                        int height = bitmapDrawable.getIntrinsicHeight();

                        // The icon canvas is a square whose side is the larger drawable dimension
                        // plus 6 dp: a 120 by 80 drawable at 3x density gives 120 plus 18, so 138
                        // px, drawn at offsets 9 and 29.
                        int maxWidth = (height > width ? height : width);
                        maxWidth = maxWidth + DensityUtil.dpToPx(getActivity(), 6.0f);
                        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(getResources().getColor(R.color.color_fff));
                        // The left offset uses width and the top offset uses height, so the bitmap
                        // is centered.
                        canvas.drawBitmap(bitmapDrawable.getBitmap(), (maxWidth - width ) * 1.0f / 2, (maxWidth - height) * 1.0f / 2, bitmapDrawable.getPaint());
                        icon = IconCompat.createWithBitmap(bitmap);

                        iconView.setTag(icon);
                    }
                } else if (iconView.getTag() instanceof IconCompat) {
                    icon = (IconCompat)iconView.getTag();
                }
            }
            // When the image view has no bitmap drawable, the placeholder resource is used.
            if (icon == null) {
                icon = IconCompat.createWithResource(getActivity(), R.drawable.icicon_place_holder);
            }

            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.icicon_place_holder);
            // The shortcut id is the device id, so asking again for the same device reuses the
            // same id.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getContext(), String.valueOf(device.id))
                    .setIcon(icon)
                    .setShortLabel(device.getAliasOrName()).setIntent(intent)
                    .build();
            Intent callbackIntent = new Intent("com.jalrolor.app.smartlink.aym.intent.shortcut.created");
            // The callback broadcast uses the same action the ShortcutReceiver filter listens for,
            // which lets it close the confirmation dialog.
            PendingIntent successCallback = PendingIntent.getBroadcast(getActivity(), 0,
                    callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            boolean pinShortcutSuccess = ShortcutInstaller.requestPinShortcut(getContext(), shortcut, successCallback, iconResource);
            DebugLog.debugPrint("iCLICKDeviceFullKeyControllerFragment", "createShortcut() " + pinShortcutSuccess);
            // The confirmation dialog is kept in the dialog field so the receiver can dismiss it
            // when the launcher calls back.
            if (pinShortcutSuccess) {
                dialog = DialogHelper.showConfirmDialog(getActivity(), getString(R.string.label_shortcut_added), getString(R.string.message_shortcut_added, getString(R.string.button_back_to_home)), null, getString(android.R.string.ok), new DialogHelper.DialogCallback());
            } else {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.error_no_permission_for_device_shortcut));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(getActivity(), SmartLinkApplication.current().getErrorMessage(e));
        }

    }

    private androidx.appcompat.app.AlertDialog dialog = null;

    /**
     * An inner class, so it can reach the fragment's dialog field and clear it after dismissing.
     */
    public class ShortcutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debugPrint("iCLICKDeviceFullKeyControllerFragment", "ShortcutReceiver.onReceive " + intent.getAction());
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
