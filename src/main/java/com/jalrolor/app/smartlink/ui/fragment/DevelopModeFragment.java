/*
 * Developer settings screen that reads and writes options through the DevelopConfigManager
 * singleton and announces some changes over EventBus. onCreate fetches the settings object,
 * onViewCreated binds the rows and fills the controls from stored values, and onClick handles each
 * row tap. Host rows open an input dialog, network rows flip and save a boolean, and the remaining
 * rows open test screens, send intents or crash the app. Because onViewCreated reads settings,
 * onCreate must run first. Changes to the WAN host, cloud access and develop mode post a
 * HostInfoEvent of type 3, the LAN toggle posts type 1, and the LAN host and UART toggle post
 * nothing.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.BrowserLauncher;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.command.DevelopConfigManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.test.CloudCommandTestFragment;
import com.jalrolor.app.smartlink.test.CommandTestFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;

import event.HostInfoEvent;

public class DevelopModeFragment extends QADKFragment implements View.OnClickListener {


    private TextView wanHostText;
    private TextView lanHostText;
    /**
     * Shared settings store, set in onCreate and used by both onViewCreated and onClick.
     */
    private DevelopConfigManager settings;
    /**
     * Container of the developer rows, visible only while develop mode is on.
     */
    private View developOptionsView;
    private LinearLayout commandContainer;
    private SwitchCompat uartSwitch;
    private SwitchCompat lanSwitch;
    private SwitchCompat cloudSwitch;
    private SwitchCompat developModeSwitch;

    @Override
    public void onClick(View view) {
        // Click listeners sit on the row views, not on the SwitchCompat icons. Each toggle case
        // therefore takes the negation of the icon's current state, saves it, and then sets the
        // icon to match.
        switch (view.getId()) {
            case R.id.action_debug_mode_wan_host : {
                final EditText editText = new EditText(getActivity());
                // The field is prefilled with the host currently shown, so the dialog opens on the
                // stored value.
                editText.setText(wanHostText.getText().toString());
                DialogHelper.showInputDialog(getActivity(), "配置Wan主机地址ip:port", null, editText, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);

                        String hostInfo = editText.getText().toString().trim();
                        // The entry is trimmed and compared case-insensitively with the label. An
                        // unchanged value returns early, so nothing is saved and no event is
                        // posted. An empty entry differs from a non-empty label, so it is stored
                        // as an empty string.
                        if (hostInfo.equalsIgnoreCase(wanHostText.getText().toString())) {
                            return ;
                        }
                        wanHostText.setText(hostInfo);
                        // Saved under the key onViewCreated reads, so the value survives
                        // recreating the screen.
                        settings.putString2("wan_host" , hostInfo);
                        HostInfoEvent event = new HostInfoEvent();
                        // Type 3 is also posted by the cloud and develop-mode toggles; listeners
                        // decide what it triggers.
                        event.type = 3;
                        EventBus.getDefault().post(event);
                    }
                }, false);
                break;
            }
            case R.id.action_debug_mode_lan_host : {
                final EditText editText = new EditText(getActivity());
                editText.setText(lanHostText.getText().toString());
                DialogHelper.showInputDialog(getActivity(), "配置Lan主机地址ip:port", null, editText, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);

                        String hostInfo = editText.getText().toString().trim();
                        // Same early return as for the WAN host, but this branch only saves and
                        // posts no HostInfoEvent.
                        if (hostInfo.equalsIgnoreCase(lanHostText.getText().toString())) {
                            return ;
                        }
                        lanHostText.setText(hostInfo);
                        settings.putString2("lan_host" , hostInfo);
                    }
                }, false);
                break;
            }
            case R.id.action_network_lan : {
                // Example: the icon shows checked, so checked becomes false, "connect_lan_allow"
                // is stored as false and the icon is unchecked before the type 1 event goes out.
                final boolean checked = !lanSwitch.isChecked();
                settings.putBoolean3("connect_lan_allow" , checked);
                lanSwitch.setChecked(checked);
                HostInfoEvent event = new HostInfoEvent();
                event.type = 1;
                EventBus.getDefault().post(event);
                break;
            }
            case R.id.action_network_cloud: {
                final boolean checked = !cloudSwitch.isChecked();
                settings.putBoolean3("connect_cloud_allow" , checked);
                cloudSwitch.setChecked(checked);
                HostInfoEvent event = new HostInfoEvent();
                event.type = 3;
                EventBus.getDefault().post(event);
                break;
            }
            case R.id.action_network_uart: {
                // The UART choice is saved and shown on the icon, but no event is posted.
                final boolean checked = !uartSwitch.isChecked();
                settings.putBoolean3("connect_uart_allow" , checked);
                uartSwitch.setChecked(checked);

                break;
            }
            case R.id.action_show_command_test: {
                CommandTestFragment.launch(getActivity(), null);
                break;
            }
            case R.id.action_show_cloud_command_test: {
                CloudCommandTestFragment.launch(getActivity(), null);
                break;
            }
            case R.id.restart_uart_connection: {
                Intent intent = new Intent();
                // The action is the app package name plus a suffix, so the intent reaches a
                // component declared with that action; BrowserLauncher.launch receives it
                // unchanged.
                intent.setAction(getContext().getPackageName() + ".UART_COMMAND_TEST");
                BrowserLauncher.launch(getContext(), intent);
                break;
            }
            case R.id.restart_log_connection: {
                Intent intent = new Intent();
                intent.setAction(getContext().getPackageName() + ".APP_LOG_SERVICE");
                BrowserLauncher.launch(getContext(), intent);
                break;
            }
            case R.id.action_crash: {
                // Thrown on purpose from the click handler. The message marks it as a simulated
                // crash, and the uncaught exception ends the app.
                throw new RuntimeException("模拟App崩溃操作--请忽略");
            }
            case R.id.action_debug_mode_switch: {
                final boolean checked = !developModeSwitch.isChecked();
                settings.putBoolean3("develop_mode_enable", checked);
                developModeSwitch.setChecked(checked);
                // Visibility follows the new state at once, by the same rule onViewCreated
                // applies.
                developOptionsView.setVisibility(checked ? View.VISIBLE : View.GONE);
                HostInfoEvent event = new HostInfoEvent();
                event.type = 3;
                EventBus.getDefault().post(event);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the view exists because onViewCreated reads stored values from it.
        settings = DevelopConfigManager.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug_mode, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the develop-mode row gets a listener; the switch found on the next line is just the
        // indicator it updates.
        view.findViewById(R.id.action_debug_mode_switch).setOnClickListener(this);
        developModeSwitch = view.findViewById(R.id.action_debug_mode_switch_icon);
        developOptionsView = view.findViewById(R.id.action_develop_container);

        cloudSwitch = view.findViewById(R.id.action_network_cloud_icon);
        lanSwitch = view.findViewById(R.id.action_network_lan_icon);
        uartSwitch = view.findViewById(R.id.action_network_uart_icon);
        view.findViewById(R.id.action_debug_mode_wan_host).setOnClickListener(this);
        view.findViewById(R.id.action_debug_mode_lan_host).setOnClickListener(this);
        view.findViewById(R.id.action_network_lan).setOnClickListener(this);
        view.findViewById(R.id.action_network_cloud).setOnClickListener(this);
        view.findViewById(R.id.action_network_uart).setOnClickListener(this);
        view.findViewById(R.id.action_show_command_test).setOnClickListener(this);
        view.findViewById(R.id.action_show_cloud_command_test).setOnClickListener(this);
        view.findViewById(R.id.restart_uart_connection).setOnClickListener(this);
        view.findViewById(R.id.restart_log_connection).setOnClickListener(this);
        view.findViewById(R.id.action_crash).setOnClickListener(this);

        wanHostText = (TextView) view.findViewById(R.id.action_debug_mode_wan_host_value);
        lanHostText = (TextView) view.findViewById(R.id.action_debug_mode_lan_host_value);
        commandContainer = (LinearLayout) view.findViewById(R.id.action_show_command_test);

        // Host labels show an empty string when nothing has been saved.
        String wanHost = settings.getString("wan_host", "");
        wanHostText.setText(wanHost);

        String lanHost = settings.getString("lan_host", "");
        lanHostText.setText(lanHost);


        // Network access options default to enabled when unset, while develop mode defaults to
        // disabled, so a fresh install hides the developer rows.
        cloudSwitch.setChecked(settings.getBoolean("connect_cloud_allow", true));
        lanSwitch.setChecked(settings.getBoolean("connect_lan_allow", true));
        uartSwitch.setChecked(settings.getBoolean("connect_uart_allow", true));

        developModeSwitch.setChecked(settings.getBoolean("develop_mode_enable", false));
        developOptionsView.setVisibility(developModeSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}
