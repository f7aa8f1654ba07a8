/*
 * Controls the lights of one room from a single panel. onCreate collects the type-eight devices
 * whose label equals the room name in the arguments and selects the first of them. initSubViews
 * wires a grid of those lights, warm and cool buttons, three mode buttons, a brightness bar and a
 * color swatch. selectDevice loads the chosen device's ConfigState into deviceState2 and, when the
 * factory returns a ShortFrameBuilder, keeps it in lightController, which every command builder
 * here dereferences. Click handlers build commands from deviceState2 settings for sendCommand,
 * handleCommand writes the sent values back into that ConfigState on the UI thread, and the event
 * bus handlers track connection state and keep the device list in step.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import app.ac.panel.PanelHandler2;
import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import event.ConnectChangeEvent;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.BaseCommandBuilder;
import app.device.command2.ProtocolFactory;
import app.device.command2.ShortFrameBuilder;
import event.DeviceChangeEvent;
import app.heatpump.ConfigState;
import app.heatpump.DeviceState;
import app.options.GridPopup;
import app.util.BeepVibrator;
import app.util.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.CheckedTextView;
import com.alnorix.core.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightControllerPanelFragment extends AbstractControllerPanelFragment {
    /**
     * Icon drawables keyed by the device's protocol value, read by LightDeviceAdapter.updateIcon.
     * They are static, so every fragment instance shares them.
     */
    private static HashMap<Integer, Integer> activeIcons = new HashMap<>();
    private static HashMap<Integer, Integer> inactiveIcons = new HashMap<>();

    static {
        // Only protocols 41 to 45 get an active and inactive pair; any other protocol gives null
        // in updateIcon, which then clears the cell's image.
        activeIcons.put(41, R.drawable.light_active);
        inactiveIcons.put(41, R.drawable.light_inactive);

        activeIcons.put(42, R.drawable.light_active_a);
        inactiveIcons.put(42, R.drawable.light_inactive_a);

        activeIcons.put(43, R.drawable.light_active_b);
        inactiveIcons.put(43, R.drawable.light_inactive_b);

        activeIcons.put(44, R.drawable.light_active_c);
        inactiveIcons.put(44, R.drawable.light_inactive_c);

        activeIcons.put(45, R.drawable.light_active_d);
        inactiveIcons.put(45, R.drawable.light_inactive_d);
    }
    private MyGridView gridView;

    private Button coolButton;
    private Button warmButton;

    private LinearLayout modeRow;
    private CheckedTextView modeButton1;
    private CheckedTextView modeButton2;
    private CheckedTextView modeButton3;

    private LinearLayout colorPanel;
    private TextView colorText;


    /**
     * Built over the same devices list object this fragment edits, so in-place changes show after
     * a notifyDataSetChanged.
     */
    private LightDeviceAdapter adapter;

    /**
     * Shown only when the room has more than one light.
     */
    private Button modeSwitchButton;

    /**
     * Value slot 3 holds the color code; when colorForCode returns -1 for it, the swatch falls
     * back to the color for code 16. The text is emptied so only the background color shows.
     */
    private void updateColorText(ConfigState deviceState) {
        colorText.setVisibility(View.VISIBLE);
        colorText.setText("");

        int color = ConfigState.colorForCode(deviceState.getValue(3));
        if (color != -1) {
            colorText.setBackgroundColor(color);
        } else {
            colorText.setBackgroundColor(ConfigState.colorForCode(16));
        }
    }

    /**
     * Value slot 1 holds the current mode; a value of 2 checks only the second button, and a value
     * outside 1 to 3, such as -1, leaves all three unchecked.
     */
    private void updateModeButtons(ConfigState deviceState) {
        int current = deviceState.getValue(1);

        modeButton1.setCheckedWithNotify(current == 1, false);
        modeButton2.setCheckedWithNotify(current == 2, false);
        modeButton3.setCheckedWithNotify(current == 3, false);
    }

    /**
     * Value slot 2 holds the percentage; -1 is shown as 0, so an unset value reads "0%".
     * setProgress here does not send, because onProgressChanged acts only on user changes.
     */
    private void updateBrightness(ConfigState deviceState) {
        int brightness = deviceState.getValue(2);
        if (brightness == -1) {
            brightness = 0;
        }
        brightnessBar.setProgress(brightness);
        brightnessText.setText(brightness + "%");
    }

    private LinearLayout brightnessPanel;
    private AppCompatSeekBar brightnessBar;
    private TextView brightnessText;

    /**
     * Default shared preferences of the hosting activity, loaded in onCreate.
     */
    protected SharedPreferences prefs;

    protected BeepVibrator feedback;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        feedback = BeepVibrator.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // getArguments must be non-null here. An empty or missing room name leaves devices empty
        // and deviceObject null.
        roomName = getArguments().getString("extra_room_name");
        if (!TextUtils.isEmpty(roomName)) {
            // Works on a copy of the manager's device list, so later manager changes reach this
            // fragment only through deviceChangeEvent.
            List<DeviceControllerObject> dos = ControllerManager.getInstance().getAllDevicesCopy();
            for (DeviceControllerObject d : dos) {
                if (d.isTypeEight() && d.getBxkLabel().equals(roomName)) {
                    devices.add(d);
                }
            }
        }
        // The first matching light becomes the selected device.
        if (devices.size() > 0) {
            deviceObject = devices.get(0);
        }
		setHasOptionsMenu(false);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and wired in initSubViews.
        return inflater.inflate(R.layout.light_controller_panel_fragment, container, false);
    }

    @Override
    protected PanelHandler2 createPanelHandler2() {
        return new PanelHandler2(this);
    }

    @Override
	protected void initSubViews(View view) {
        // Each button registers this fragment as its click listener, so every press is routed by
        // view id through onClick.
        gridView = (MyGridView)view.findViewById(R.id.light_controller_grid);
        warmButton = (Button)view.findViewById(R.id.light_controller_warm);
        warmButton.setOnClickListener(this);
        coolButton = (Button)view.findViewById(R.id.light_controller_cool);
        coolButton.setOnClickListener(this);

        modeSwitchButton = (Button)view.findViewById(R.id.toggle_mode);
        modeSwitchButton.setOnClickListener(this);


        modeRow = (LinearLayout)view.findViewById(R.id.mode_row);
        modeButton1 = (CheckedTextView)view.findViewById(R.id.light_controller_mode_1);
        modeButton2 = (CheckedTextView)view.findViewById(R.id.light_controller_mode_2);
        modeButton3 = (CheckedTextView)view.findViewById(R.id.light_controller_mode_3);
        // The mode buttons send their command from onClick; their checked state is set from device
        // state by updateModeButtons.
        modeButton1.setToggleMode(false);
        modeButton2.setToggleMode(false);
        modeButton3.setToggleMode(false);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);

        brightnessPanel = (LinearLayout)view.findViewById(R.id.brightness_panel);
        brightnessBar = (AppCompatSeekBar) view.findViewById(R.id.light_controller_brightness_bar);
        brightnessText = (TextView)view.findViewById(R.id.light_controller_brightness_text);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Acts only on user drags; programmatic setProgress calls pass false and so send
                // nothing.
                if (b) {
                    if (isConnected()) {
                        CommandList.Command cmd = new CommandList.Command();
                        cmd.isSetCommand = true;
                        cmd.commandId = R.id.command_light_controller_brightness;
                        cmd.deviceMac = deviceObject.mac;
                        // Each user step that differs from the stored brightness sends one step
                        // command through setBrightness.
                        setBrightness(i, false);
                    } else {
                        // Offline, the bar snaps back to the value captured when the touch
                        // started.
                        brightnessBar.setProgress(brightness);
                        showOfflineToast();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Captures the starting progress as the baseline that setBrightness compares
                // against to pick the step direction.
                brightness = seekBar.getProgress();
                DebugLog.debugPrint("LightControllerPanelFragment", "onStartTrackingTouch " + seekBar.getProgress());
                BeepVibrator.getInstance().vibrate(300L);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugLog.debugPrint("LightControllerPanelFragment", "onStopTrackingTouch " + seekBar.getProgress());
                // When the last progress change was already sent, brightness already equals the
                // final progress, so this call builds no command.
                setBrightness(seekBar.getProgress(), true);
            }
        });

        modeSwitchButton.setVisibility(devices.size() > 1 ? View.VISIBLE : View.GONE);
        // The adapter is created even with no devices, so lights added later through
        // deviceChangeEvent can be shown.
        adapter = new LightDeviceAdapter(getActivity(), devices, deviceObject);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView, so holder.device is the light bound to
                // the tapped cell.
                ViewHolder holder = (ViewHolder)view.getTag();
                deviceObject = holder.device;
                adapter.setSelectedDevice(deviceObject);
                // The adapter moves its highlight first, then selectDevice reloads state and
                // controls for the new light.
                selectDevice(deviceObject);
            }
        });

        colorPanel = (LinearLayout)view.findViewById(R.id.color_panel);
        colorText = (TextView)view.findViewById(R.id.controller_color_text);
        colorText.setOnClickListener(this);

        // Loads controls for the initially selected light.
        selectDevice(deviceObject);
    }

    @Override
    protected void onRollbackCommand(CommandList.Command command) {
        // Only logs; values already written into ConfigState by handleCommand are not reverted
        // here.
        DebugLog.debugPrint("LightControllerPanelFragment", "rollbackCommand " + command);
    }

    @Override
    protected void showCommandFailed() {
        // onClick calls this when no command could be built, for example when a needed setting is
        // -1.
        SmartLinkApplication.current().showToast(R.string.controller_disconnected_prompt_text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectChangeEvent(ConnectChangeEvent event) {
        int state = event.code;
        DebugLog.debugPrint("LightControllerPanelFragment", "connectChangeEvent " + state);
        // Only codes 1 and 2 are stored, and isConnected treats both as connected; any other code
        // leaves the previous state in place.
        if (state == 1 || state == 2) {
            connectState = state;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void deviceChangeEvent(DeviceChangeEvent event) {
        // Only the four controller events are handled; their data is cast to
        // DeviceControllerObject.
        final int what = event.eventId;
        if (what == R.id.model_update_device_controller ||
            what == R.id.model_add_device_controller ||
            what == R.id.model_delete_device_controller ||
            what == R.id.model_delete_device_controller_full) {
            DeviceControllerObject controllerObject = (DeviceControllerObject)event.data;

            DeviceControllerObject current = null;
            // Deleting a gateway drops every listed device that shares its mac
            if (what == R.id.model_delete_device_controller_full && controllerObject.isTypeThree()) {
                DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_delete_device_controller delete a gateway device " + controllerObject.getDisplayName());
                Iterator<DeviceControllerObject> iterator = devices.iterator();
                while(iterator.hasNext()) {
                    DeviceControllerObject device = iterator.next();
                    if (device.mac.equals(controllerObject.mac)) {
                        current = device;
                        iterator.remove();
                        DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_delete_device_controller delete gateway's device " + device.getDisplayName());
                    }
                }
                // current is non-null only if at least one listed light was removed; if the
                // selection was among them, the first remaining light is selected.
                if (current != null) {
                    if (deviceObject != null && deviceObject.mac.equals(controllerObject.mac)) {
                        deviceObject = devices.isEmpty() ? null : devices.get(0);
                        adapter.setSelectedDevice(deviceObject);
                        if (deviceObject != null) {
                            selectDevice(deviceObject);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Returns so a gateway deletion skips the per-light handling below.
                return;
            }

            // Only lights of this room are considered, matched by id against the listed objects.
            if (controllerObject.isTypeEight() && controllerObject.getBxkLabel().equals(roomName)) {
                for (DeviceControllerObject dco : devices) {
                    if (dco.id == controllerObject.id) {
                        current = dco;
                        break;
                    }
                }

                if (current != null) {
                    if (what == R.id.model_delete_device_controller_full || what == R.id.model_delete_device_controller) {
                        // pos is read before removal; with [A, B, C] and C selected and deleted,
                        // pos is 2 and B becomes selected, while deleting a selected A at pos 0
                        // selects the new first light, B.
                        int pos = devices.indexOf(current);
                        devices.remove(current);
                        // When the selected device is deleted, the one before it becomes selected.
                        // If it was at index 0, the new first device is selected, or none if empty.
                        if (deviceObject != null && current.id == deviceObject.id) {
                            DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_delete_device_controller delete a current light device " + current.getDisplayName());
                            deviceObject = devices.isEmpty() ? null : devices.get(pos > 0 ? pos - 1 : 0);
                            adapter.setSelectedDevice(deviceObject);
                            if (deviceObject != null) {
                                DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_delete_device_controller reset prev device as current " + deviceObject.getDisplayName());
                                selectDevice(deviceObject);
                            }
                        } else {
                            DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_delete_device_controller delete a light device " + current.getDisplayName());
                        }
                    } else if (what == R.id.model_update_device_controller || what == R.id.model_add_device_controller) {
                        // An update replaces the listed object at the same position, so grid order
                        // is kept.
                        int pos = devices.indexOf(current);
                        if (pos == -1) {
                            return;
                        }
                        DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_add_device_controller model_update_device_controller update a light device " + controllerObject.getDisplayName());
                        devices.set(pos, controllerObject);
                    }
                } else {
                    if (what == R.id.model_update_device_controller || what == R.id.model_add_device_controller) {
                        // A room light not yet listed is put at the front for both add and update
                        // events; deleting an unlisted light changes nothing.
                        devices.add(0, controllerObject);
                        DebugLog.debugPrint("LightControllerPanelFragment", "deviceChangeEvent() model_add_device_controller model_update_device_controller add a current light device " + controllerObject.getDisplayName());
                    } else {
                        return;
                    }
                }
                // Passes the same list back and notifies, so the grid redraws with the edits made
                // above.
                adapter.setDevices(devices);
            }
        }
	}

    @Override
    public void handleCommand(final CommandList.Command command, DeviceState deviceState) {
        // Posted to the UI thread because it refreshes views; a null command is ignored.
        SmartLinkApplication.current().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (command == null) {
                    return;
                }
                if (command.commandId == R.id.command_light_controller_warm) {
                    // Warm stores sendState 1 and cool stores 0 in slot 0, which isLightOn reads,
                    // so redrawing the grid switches that light's icon to active or inactive.
                    ConfigState state = (ConfigState) command.payload;
                    state.putValue(0, command.sendState);
                    adapter.notifyDataSetChanged();
                } else if (command.commandId == R.id.command_light_controller_cool) {
                    ConfigState state = (ConfigState) command.payload;
                    state.putValue(0, command.sendState);
                    adapter.notifyDataSetChanged();
                } else if (command.commandId == R.id.command_light_controller_mode) {
                    // Each mode chain's first command sets expectsReply true, so its reply writes
                    // the mode number into slot 1 and rechecks the mode buttons.
                    if (command.expectsReply) {
                        ConfigState state = (ConfigState) command.payload;
                        state.putValue(1, command.sendState);
                        updateModeButtons(state);
                    }
                } else if (command.commandId == R.id.command_light_controller_color) {
                    // Stores the chosen color code in slot 3 and repaints the swatch from it.
                    ConfigState state = (ConfigState) command.payload;
                    state.putValue(3, command.sendState);
                    updateColorText(state);
                }
            }
        });
    }

    /**
     * Stays -1 until a connect event with code 1 or 2 arrives.
     */
    private int connectState = -1;

    protected boolean isConnected() {
        // Needs a selected light as well as a connected state, so a room with no lights always
        // counts as offline.
        return deviceObject != null && (connectState == 1 || connectState == 2);
    }

    /**
     * Called by selectDevice before the chosen light's state is loaded.
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceControllerObject device);
    }

    /**
     * Shows the room's lights in the grid, drawing each one's name, an on or off icon from its
     * current config state, and a highlight for the selected light.
     */
    public static class LightDeviceAdapter extends BaseAdapter {
        private Context context;
        /**
         * Package-private and the same list object the fragment holds, so fragment edits show
         * after the next notify.
         */
        List<DeviceControllerObject> devices;
        private DeviceControllerObject selectedDevice;

        public LightDeviceAdapter(Context context, List<DeviceControllerObject> devices, DeviceControllerObject selectedDevice) {
            this.context = context;
            this.devices = devices;
            this.selectedDevice = selectedDevice;
        }

        /**
         * Swaps in the list and redraws the grid.
         */
        synchronized public void setDevices(List<DeviceControllerObject> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @Override
        public DeviceControllerObject getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift when lights are inserted or removed.
            return i;
        }

        /**
         * Redraws so the highlight follows; null highlights no cell.
         */
        public void setSelectedDevice(DeviceControllerObject selectedDevice) {
            this.selectedDevice = selectedDevice;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            if (devices == null) {
                return 0;
            }
            return devices.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles cells: a ViewHolder is created only when a new view is inflated, while
            // device and rootView are rebound on every call.
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.light_controller_grid_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.nameText = view.findViewById(R.id.light_controller_name);
                viewHolder.iconView = view.findViewById(R.id.icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            viewHolder.device = getItem(i);
            viewHolder.rootView = view;
            bindItem(viewHolder);
            return view;
        }

        private void bindItem(ViewHolder viewHolder) {
            viewHolder.nameText.setText(viewHolder.device.getAliasOrName());
            updateIcon(viewHolder);
            // Selection is compared by id, not by reference, so a light replaced in place by an
            // update event keeps its highlight.
            if (selectedDevice != null && selectedDevice.id == viewHolder.device.id) {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.link_blue));
            } else {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black87));
            }
        }

        public void updateIcon(ViewHolder viewHolder) {
            // Reads the light's config state at each bind, so warm and cool results stored by
            // handleCommand show on the next redraw.
            ConfigState configState = ControllerManager.getInstance().getRf433LightController(viewHolder.device, false);
            Integer icon;
            if (isLightOn(configState)) {
                icon = activeIcons.get(viewHolder.device.protocol);
            } else {
                icon = inactiveIcons.get(viewHolder.device.protocol);
            }
            // An unmapped protocol gives null, and both null and -1 leave the icon empty.
            if (icon == null || icon == -1) {
                viewHolder.iconView.setImageBitmap(null);
            } else {
                viewHolder.iconView.setImageResource(icon);
            }
        }

        private boolean isLightOn(ConfigState configState) {
            // Lights whose state reports mode one always draw the inactive icon; otherwise slot 0
            // equal to 1 means on.
            boolean mode1 = configState.hasModeOne();
            if (mode1) {
                return false;
            }
            int isOn = configState.getValue(0);
            return isOn == 1;
        }

    }

    private static class ViewHolder {
        /**
         * Set as the cell view's tag; the grid click handler reads device from it.
         */
        private TextView nameText;
        private CachedAspectRatioImageView iconView;
        private View rootView;
        private DeviceControllerObject device;
    }

    /**
     * Last brightness the fragment sent or captured, the baseline for the step direction in
     * setBrightness.
     */
    private int brightness;
    private String roomName;

    /**
     * Lights of this room, held in the same list object as the adapter.
     */
    private List<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>(32);

    /**
     * Told of each selection; set through setListener.
     */
    public OnDeviceSelectedListener listener;

    @Override
    public void onClick(View v) {
        // Offline presses only show a toast, and without a loaded state no command is built.
        if (!isConnected()) {
            showOfflineToast();
            return;
        }
        if (deviceState2 == null) {
            return;
        }
        CommandList.Command cmd = null;
        switch (v.getId())
        {
            case R.id.light_controller_cool:
            {
                // When setting 1 exists it is used for both cool and warm; otherwise cool uses
                // setting 3 and warm setting 2, and -1 there leaves cmd null so showCommandFailed
                // runs.
                int mode = deviceState2.getSetting(1);
                if (mode == -1) {
                    int coolValue = deviceState2.getSetting(3);
                    if (coolValue != -1) {
                        cmd = lightController.createResult2(R.id.command_light_controller_cool, coolValue);
                        cmd.payload = deviceState2;
                        // sendState 0 marks cool and 1 marks warm; handleCommand writes it into
                        // slot 0.
                        cmd.sendState = 0;
                    }
                } else {
                    cmd = lightController.createResult2(R.id.command_light_controller_cool, mode);
                    cmd.payload = deviceState2;
                    cmd.sendState = 0;
                }
                break;
            }
            case R.id.light_controller_warm:
            {
                int mode = deviceState2.getSetting(1);
                if (mode == -1) {
                    int warmValue = deviceState2.getSetting(2);
                    if (warmValue != -1) {
                        cmd = lightController.createResult2(R.id.command_light_controller_warm, warmValue);
                        cmd.payload = deviceState2;
                        cmd.sendState = 1;
                    }
                } else {
                    cmd = lightController.createResult2(R.id.command_light_controller_warm, mode);
                    cmd.payload = deviceState2;
                    cmd.sendState = 1;
                }
                break;
            }
            case R.id.light_controller_mode_1:
            case R.id.light_controller_mode_2:
            case R.id.light_controller_mode_3:
            {
                // Each mode is sent as a chain of alternating commands linked through child
                int allMode = -1;
                int coolMode = -1;
                // Under mode one both values come from setting 1; otherwise the chain alternates
                // setting 3 and setting 2.
                if (deviceState2.hasModeOne()) {
                    allMode = deviceState2.getSetting(1);
                    coolMode = deviceState2.getSetting(1);
                } else {
                    allMode = deviceState2.getSetting(3);
                    coolMode = deviceState2.getSetting(2);
                }

                // Mode n sends 2n commands alternating allMode and coolMode, all carrying n as
                // sendState: two for mode 1, four for mode 2, six for mode 3. Each command's
                // parentCommand points to the next one, and only the first is passed to
                // sendCommand.
                if (v.getId() == R.id.light_controller_mode_1) {
                    CommandList.Command cmd10 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd10.silent = true;
                    cmd10.expectsReply = true;
                    cmd10.sendState = 1;
                    cmd10.payload = deviceState2;

                    CommandList.Command cmd11 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd10.parentCommand = cmd11;
                    cmd11.silent = true;
                    cmd11.expectsReply = false;
                    cmd11.needsAck = true;
                    cmd11.sendState = 1;
                    cmd11.payload = deviceState2;

                    cmd = cmd10;
                } else if (v.getId() == R.id.light_controller_mode_2) {
                    CommandList.Command cmd10 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd10.silent = true;
                    cmd10.expectsReply = true;
                    cmd10.sendState = 2;
                    cmd10.payload = deviceState2;

                    CommandList.Command cmd11 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd11.silent = true;
                    cmd11.expectsReply = false;
                    cmd10.parentCommand = cmd11;
                    cmd11.sendState = 2;
                    cmd11.payload = deviceState2;

                    CommandList.Command cmd12 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd12.silent = true;
                    cmd12.expectsReply = false;
                    cmd11.parentCommand = cmd12;
                    cmd12.sendState = 2;
                    cmd12.payload = deviceState2;

                    CommandList.Command cmd13 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd13.silent = true;
                    cmd13.needsAck = true;
                    cmd12.parentCommand = cmd13;
                    cmd13.sendState = 2;
                    cmd13.payload = deviceState2;

                    cmd = cmd10;
                } else if (v.getId() == R.id.light_controller_mode_3) {
                    CommandList.Command cmd10 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd10.silent = true;
                    cmd10.expectsReply = true;
                    cmd10.sendState = 3;
                    cmd10.payload = deviceState2;

                    CommandList.Command cmd11 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd11.silent = true;
                    cmd11.expectsReply = false;
                    cmd10.parentCommand = cmd11;
                    cmd11.sendState = 3;
                    cmd11.payload = deviceState2;

                    CommandList.Command cmd12 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd12.silent = true;
                    cmd12.expectsReply = false;
                    cmd11.parentCommand = cmd12;
                    cmd12.sendState = 3;
                    cmd12.payload = deviceState2;

                    CommandList.Command cmd13 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd13.silent = true;
                    cmd13.needsAck = false;
                    cmd12.parentCommand = cmd13;
                    cmd13.sendState = 3;
                    cmd13.payload = deviceState2;

                    CommandList.Command cmd14 = lightController.createResult2(R.id.command_light_controller_mode, allMode);
                    cmd14.silent = true;
                    cmd14.expectsReply = false;
                    cmd13.parentCommand = cmd14;
                    cmd14.sendState = 3;
                    cmd14.payload = deviceState2;

                    CommandList.Command cmd15 = lightController.createResult2(R.id.command_light_controller_mode, coolMode);
                    cmd15.silent = true;
                    cmd15.expectsReply = false;
                    cmd15.needsAck = true;
                    cmd14.parentCommand = cmd15;
                    cmd15.sendState = 3;
                    cmd15.payload = deviceState2;

                    cmd = cmd10;
                }

                break;
            }
            case R.id.controller_color_text: {
                // The swatch opens the color picker instead of sending a command directly.
                showModePopup();
                return;
            }
        }

        // A null cmd means a needed setting was missing.
        if (cmd == null) {
            showCommandFailed();
        } else {
            sendCommand(cmd);
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Config state of the selected light; commands carry this same object as payload, so
     * handleCommand's writes land here.
     */
    private ConfigState deviceState2;

    /**
     * The listener is told first, then state and builder are reloaded. If the factory returns a
     * builder that is not a ShortFrameBuilder, lightController keeps its previous value.
     */
    protected void selectDevice(DeviceControllerObject controllerObject) {
        if (listener != null) {
            listener.onDeviceSelected(controllerObject);
        }
        deviceState2 = ControllerManager.getInstance().getRf433LightController(controllerObject, false);
        BaseCommandBuilder builder = ProtocolFactory.createBuilderFor(controllerObject);
        if (builder instanceof ShortFrameBuilder) {
            lightController = (ShortFrameBuilder) builder;
        }

        updateControls(deviceState2);
    }

    // Brightness is stepped up or down relative to the last known progress
    protected void setBrightness(int percentage, boolean isOnStopChanged) {
        CommandList.Command cmd = null;
        if (percentage > brightness) {
            cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(8));
            brightness = percentage;
        } else if (percentage < brightness) {
            cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(9));
            brightness = percentage;
        }

        if (isOnStopChanged) {
            if (percentage > brightness) {
                cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(8));
                brightness = percentage;
            } else if (percentage < brightness) {
                cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(9));
                brightness = percentage;
            }
        } else {
            if (percentage > brightness) {
                cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(8));
                brightness = percentage;
            } else if (percentage < brightness) {
                cmd = lightController.createResult2(R.id.command_light_controller_brightness, deviceState2.getSetting(9));
                brightness = percentage;
            }
        }

        if (cmd != null) {
            DebugLog.debugPrint("LightControllerPanelFragment", "lightBrightnessProgressChange progress=" + percentage);
            // sendState carries the percentage; slot 2 and the label are updated before sending,
            // so the text follows the drag at once.
            cmd.sendState = percentage;
            cmd.payload = deviceState2;
            deviceState2.putValue(2, percentage);
            brightnessText.setText(percentage + "%");

            sendCommand(cmd);
        }
    }

    /**
     * Set only in selectDevice, and dereferenced by every command builder in this fragment.
     */
    protected ShortFrameBuilder lightController;

    protected Object lock3 = new Object();

    /**
     * Built on first use by showModePopup and reused afterwards.
     */
    protected GridPopup modePopup;

    protected GridPopup createModePopup() {

        // Seven color entries for codes 10 to 16 plus two light gray blanks with payload -1 fill
        // the three-column grid as three rows.
        GridPopup popup = new GridPopup(getActivity());
        List<GridPopup.Item> items = new ArrayList<>(6);

        GridPopup.Item item1 = new GridPopup.Item();
        item1.color = ConfigState.colorForCode(10);
        item1.index = Color.WHITE;
        item1.title = ConfigState.colorName(10);
        item1.payload = 10;
        items.add(item1);

        GridPopup.Item item2 = new GridPopup.Item();
        item2.color = ConfigState.colorForCode(11);
        item2.index = Color.WHITE;
        item2.title = ConfigState.colorName(11);
        item2.payload = 11;
        items.add(item2);

        GridPopup.Item item3 = new GridPopup.Item();
        item3.color = ConfigState.colorForCode(12);
        item3.index = Color.GRAY;
        item3.title = ConfigState.colorName(12);
        item3.payload = 12;
        items.add(item3);

        GridPopup.Item item4 = new GridPopup.Item();
        item4.color = ConfigState.colorForCode(13);
        item4.index = Color.WHITE;
        item4.title = ConfigState.colorName(13);
        item4.payload = 13;
        items.add(item4);

        GridPopup.Item item5 = new GridPopup.Item();
        item5.color = ConfigState.colorForCode(14);
        item5.index = Color.WHITE;
        item5.title = ConfigState.colorName(14);
        item5.payload = 14;
        items.add(item5);

        GridPopup.Item item6 = new GridPopup.Item();
        item6.color = ConfigState.colorForCode(15);
        item6.index = Color.GRAY;
        item6.title = ConfigState.colorName(15);
        item6.payload = 15;
        items.add(item6);

        GridPopup.Item item7 = new GridPopup.Item();
        item7.color = ConfigState.colorForCode(16);
        item7.index = Color.GRAY;
        item7.title = ConfigState.colorName(16);
        item7.payload = 16;
        items.add(item7);

        GridPopup.Item item8 = new GridPopup.Item();
        item8.color = Color.LTGRAY;
        item8.payload = -1;
        items.add(item8);

        GridPopup.Item item9 = new GridPopup.Item();
        item9.color = Color.LTGRAY;
        item9.payload = -1;
        items.add(item9);

        popup.setColumnCount(3);
        popup.setItems(items);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GridPopup.ItemViewHolder itemViewHolder = (GridPopup.ItemViewHolder)view.getTag();
                // The payload holds the color code, or -1 for a blank cell, which sends nothing.
                int cmdCode = (Integer)itemViewHolder.item.payload;
                if (cmdCode != -1) {
                    // Sends the setting stored under that color code, with the code as sendState
                    // so handleCommand can write it into slot 3.
                    CommandList.Command cmd11 = lightController.createResult2(R.id.command_light_controller_color, deviceState2.getSetting(cmdCode));
                    cmd11.sendState = cmdCode;
                    cmd11.payload = deviceState2;
                    sendCommand(cmd11);
                }
            }
        });
        return popup;
    }

    protected void showModePopup() {
        if (modePopup == null) {
            modePopup = createModePopup();
        }
        if (modePopup != null) {
            // Measures the content before showing it centered over the activity's decor view.
            modePopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            modePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    protected void updateControls(ConfigState configState) {
        // Everything is hidden first, so a value in setting 0 other than 2 to 5 leaves mode,
        // brightness and color all hidden. Type 2 shows modes, 3 adds color, 4 shows brightness
        // and 5 adds color to it; the warm and cool buttons are not touched here.
        modeRow.setVisibility(View.GONE);
        brightnessPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);

        int type = configState.getSetting(0);
        switch(type) {
            case 1: {
                break;
            }
            case 2: {
                modeRow.setVisibility(View.VISIBLE);
                updateModeButtons(configState);
                break;
            }
            case 3: {
                modeRow.setVisibility(View.VISIBLE);
                updateModeButtons(configState);

                colorPanel.setVisibility(View.VISIBLE);
                updateColorText(configState);
                break;
            }
            case 4: {
                brightnessPanel.setVisibility(View.VISIBLE);
                updateBrightness(configState);
                break;
            }
            case 5:{
                brightnessPanel.setVisibility(View.VISIBLE);
                updateBrightness(configState);

                colorPanel.setVisibility(View.VISIBLE);
                updateColorText(configState);
                break;
            }
        }
    }

}
