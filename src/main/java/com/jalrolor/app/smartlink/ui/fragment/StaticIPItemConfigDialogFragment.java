/*
 * Dialog for adding, editing or deleting one static IP entry keyed by a MAC address. setItem
 * supplies an existing entry before the dialog shows. onResume then resets the fields and, when
 * that entry has an ip, fills them, locks the MAC field and shows the delete button. Saving or
 * deleting updates StaticIpManager, saves it to preferences and posts a HostInfoEvent on the
 * default EventBus: type 1 for a save, type 2 for a delete.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import event.HostInfoEvent;

import app.command.StaticIpManager;

import org.greenrobot.eventbus.EventBus;

public class StaticIPItemConfigDialogFragment extends QADKDialogFragment implements View.OnClickListener {

    private EditText macEdit, ipEdit, portEdit;
    private Button cancelButton, okButton, deleteButton;

    /**
     * The entry being edited, or null for a new one. onResume and the delete case read it.
     */
    private StaticIpManager.StaticIpEntry item;

    public void setItem(StaticIpManager.StaticIpEntry item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Every click that gets past the cases, including cancel, dismisses the dialog. Only a
        // submit with an empty ip or MAC returns early and keeps it open.
        switch (v.getId()) {
            case R.id.submit: {
                String ip = ipEdit.getText().toString().trim();
                // The MAC is lowercased, so the same address typed in different case maps to one
                // entry key.
                String mac = macEdit.getText().toString().toLowerCase().trim();
                String port = portEdit.getText().toString().toLowerCase().trim();
                if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mac)) {
                    return;
                }
                // The port is appended after a colon even when empty; for example, ip A with port
                // 80 gives "A:80", and with no port gives "A:".
                StaticIpManager.StaticIpEntry item = new StaticIpManager.StaticIpEntry(mac, ip + ":" + port);
                StaticIpManager.getInstance().setEntry(item.mac, item);
                StaticIpManager.getInstance().saveToPrefs();
                HostInfoEvent event = new HostInfoEvent();
                event.type = 1;
                event.data = item;
                EventBus.getDefault().post(event);
            }
            break;
            case R.id.delete: {
                // Clears the entry for the item's MAC by setting it to null. item is non-null here
                // because the delete button only shows when an item with an ip was set.
                StaticIpManager.getInstance().setEntry(item.mac, null);
                StaticIpManager.getInstance().saveToPrefs();

                HostInfoEvent event = new HostInfoEvent();
                event.type = 2;
                event.data = item;
                EventBus.getDefault().post(event);
            }
            break;
        }
        BaseDialogFragment.dismissHostFragment(StaticIPItemConfigDialogFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // -1 means no theme was passed; in that case the alert dialog theme is used.
        int dialogTheme = -1;
        if (arguments != null) {
            dialogTheme = arguments.getInt("Intents:extra_dialog_theme", -1);
        }
        if (dialogTheme == -1) {
            dialogTheme = R.style.Theme_QADK_Dialog_Alert;
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.static_ip_edit_item, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are reset on every resume so a new entry starts blank, and TYPE_CLASS_TEXT
        // re-enables MAC typing.
        macEdit.setText("");
        ipEdit.setText("");
        portEdit.setText("");
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        macEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        if (item != null && !TextUtils.isEmpty(item.ip)) {
            // TYPE_NULL stops keyboard input, so an existing entry's MAC key can't be changed.
            macEdit.setInputType(InputType.TYPE_NULL);

            macEdit.setText(item.mac);
            ipEdit.setText(item.ip);
            portEdit.setText(String.valueOf(item.port));
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        macEdit = (EditText)view.findViewById(R.id.mac);
        ipEdit = (EditText)view.findViewById(R.id.ip);
        portEdit = (EditText)view.findViewById(R.id.port);
        cancelButton = (Button)view.findViewById(R.id.cancel);
        okButton = (Button)view.findViewById(R.id.submit);
        deleteButton = (Button)view.findViewById(R.id.delete);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }


}
