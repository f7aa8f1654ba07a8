/*
 * Shows an HDMI device tree as a grid of slot views (a TV icon, a row of four slots and two rows
 * of six), lets the user add, edit and delete nodes through popup menus and an edit dialog, and
 * builds a remote key list from the result. onCreate parses the tree and the 2.4G address from
 * device.keymap. onViewCreated registers the slots, and refreshAllNodes binds each node to the
 * slot its physical address selects. Saving sends the playback and reserved devices; a successful
 * set_hdmi_source_list reply leads to refreshFromCache, which builds keys through rebuildKeyList
 * and opens the edit screen.
 */
package com.jalrolor.app.smartlink.cc;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import event.FinishEvent;

import app.device.CcConfig;
import app.device.command.Address24g;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import app.command.CommandReply;

import app.device.edit.TwoFourGHelper;
import app.command.GatewayRequestHelper;


import iclick.remote.ICLickRemoteHelper;

import account.AccountManager;

import account.AccountInfo;

import org.greenrobot.eventbus.EventBus;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.alnorix.core.view.CheckedImageView;
import com.alnorix.core.view.CheckedTextView;
import com.alnorix.core.view.DrawableTextView;

import event.ControllerResultEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the device field and on the progress-dialog and command-sending helpers it inherits
 * from CCControllerPanelFragment; the slot fields below stay null until onViewCreated runs.
 */
public class CCSystemArchitectureDiagramFragment extends CCControllerPanelFragment {
    protected CheckedTextView primaryNode;
    protected CheckedTextView secondaryNode;
    protected ViewGroup diagramContainer;
    /**
     * Registry of every node slot, filled in onViewCreated in tree order. Each view's tag holds
     * the CecDevice bound to it. Every scan for existing audio systems, recorders, duplicate
     * names, upload candidates and generated keys walks this list, so a slot left out of it is
     * invisible to all of those checks.
     */
    private List<View> nodeViews = new ArrayList<View>(50);
    protected boolean dirty = false;

    /**
     * Parsed form of device.keymap; its configTree is the root TV node that applyNodeState walks,
     * saveNodeInfo attaches new nodes under, and openEditScreen writes back into the keymap JSON.
     */
    private CcConfig deviceTree;
    /**
     * 2.4G address parsed from the same keymap; its address is appended to every key value built
     * here and passed to TwoFourGHelper.defaultCode, whose result is parsed as hex into each key
     * code.
     */
    private Address24g addressInfo;
    private CheckedImageView tvIcon;
    private DrawableTextView topButton;
    private DrawableTextView level1Button;

    private View level1Connector;
    private View level1ConnectorBar;

    private CheckedTextView level2Slot1;
    private CheckedTextView level2Slot2;
    private CheckedTextView level2Slot3;
    private CheckedTextView level2Slot4;

    private View level2Connector1;
    private View level2Connector2;
    private View level2Connector3;
    private View level2Connector4;
    private View level2ConnectorBar;

    private CheckedTextView level3Slot1;
    private CheckedTextView level3Slot2;
    private CheckedTextView level3Slot3;
    private CheckedTextView level3Slot4;
    private CheckedTextView level3Slot5;
    private CheckedTextView level3Slot6;

    private View level3Connector1;
    private View level3Connector2;
    private View level3Connector3;
    private View level3Connector4;
    private View level3Connector5;
    private View level3Connector6;
    private View level3ConnectorBar;

    private CheckedTextView level4Slot1;
    private CheckedTextView level4Slot2;
    private CheckedTextView level4Slot3;
    private CheckedTextView level4Slot4;
    private CheckedTextView level4Slot5;
    private CheckedTextView level4Slot6;

    /**
     * Created on first use and then reused; showNodeInfoEditDialog rebinds both callbacks on every
     * call so that a save always targets the slot and node of the latest request.
     */
    private CCNodeInfoEditDialogFragment nodeInfoDialog;

    /**
     * Rewrites keys in place. It first drops any key matching a pattern that this method itself
     * generates, so running it again does not duplicate them. It then splits the rest into bands
     * by keyIndex and generates fresh keys from the nodes bound in nodeViews. Generated keys take
     * a reserved low index when that index is free, or else an automatic index counting up from
     * 100. Reads slot tags, so the diagram must already reflect the tree.
     */
    private void rebuildKeyList(List<DeviceKey> keys) {

        Iterator<DeviceKey> itr = keys.iterator();
        List<DeviceKey> headKeys = new ArrayList<>(100);
        List<DeviceKey> tailKeys = new ArrayList<>(100);
        List<DeviceKey> middleKeys = new ArrayList<>(100);
        while (itr.hasNext()) {
            DeviceKey key = itr.next();
            if (key.hasValues()) {
                DeviceKey.KeyValue value = key.getKeyValue(0);
                // Only 16-character values with "02" at characters 8 and 9 are examined. The first
                // four characters are read as the node address and the next four as the command,
                // the same layout used by the values built below: node address, command, then the
                // 2.4G address.
                if (value.keyType == DeviceKey.KEY_TYPE && value.value.length() == 16) {
                    if (value.value.substring(8, 10).equals("02")) {
                        String logicalAddress = value.value.substring(0, 4);
                        String cmd = value.value.substring(4, 8);
                        // FFFF is the address the generated "turn off all" and TV Home keys use,
                        // so only those two commands are dropped here; other FFFF keys are kept.
                        if (logicalAddress.equalsIgnoreCase("FFFF")) {
                            if (cmd.equals("3600")) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old ALL OFF " + key.name);
                                continue;
                            } else if (cmd.equals("4409")) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old Back to Out Device " + key.name);
                                continue;
                            }
                        } else if (logicalAddress.equalsIgnoreCase("0000")) {
                            if (cmd.equals("0400") || cmd.equals("3600")) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old Out Device ON or OFF" + key.name);
                                continue;
                            }
                        } else {
                            if (cmd.equals("8600") || cmd.equals("7000")) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old Input Source " + key.name);
                                continue;
                            } else if (cmd.equals("4441") || cmd.equals("4442") || cmd.equals("4443")) {
                                boolean isAudioSystem = false;
                                for (View view : nodeViews) {
                                    if (view.getTag() instanceof CecDevice) {
                                        CecDevice device = (CecDevice) view.getTag();
                                        if (device.hasPhysicalAddress() && device.physicalAddress.equals(logicalAddress)) {
                                            if (device.isAudioSystem()) {
                                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old audio system " + key.name);
                                                isAudioSystem = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (isAudioSystem) {
                                    continue;
                                }
                            } else if (cmd.equals("3600")) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "appendCCInputKey remove old shutdown " + key.name);
                                continue;
                            }
                        }
                    }
                }
            }
            // Index bands: below 40 is the head, 40 to 99 the middle, 100 and up the tail.
            // Generated keys join the head or a separate automatic list, and the bands are joined
            // again at the end.
            if (key.keyIndex >= 100) {
                tailKeys.add(key);
            } else if (key.keyIndex >= 40) {
                middleKeys.add(key);
            } else {
                headKeys.add(key);
            }
        }

        // Records only head indexes that are taken, so a reserved index already used by a kept key
        // pushes the generated key into the automatic list.
        Map<Integer, Boolean> indexes = new HashMap<Integer, Boolean>(headKeys.size());
        for (DeviceKey key: headKeys) {
            indexes.put(key.keyIndex, true);
        }

        // Automatic indexes start at 100, the first tail index, which is why tail keys are
        // renumbered further down when any automatic key exists.
        int autoIndex = 100;

        List<DeviceKey> autoKeys = new ArrayList<>(20);
        StringBuilder sb = new StringBuilder();
        DeviceKey key = null;
        DeviceKey.KeyValue value = null;

        key = new DeviceKey();
        key.name = getString(R.string.cc_turn_off_all_device);
        value = new DeviceKey.KeyValue();
        value.keyType = DeviceKey.KEY_TYPE;
        value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);
        sb.setLength(0);
        sb.append("FFFF");
        sb.append("3600");
        sb.append(addressInfo.getAddress());
        value.value = sb.toString();
        key.values.add(value);
        // Reserved index 8 holds the "turn off all" key. Example: with kept head keys at indexes 2
        // and 8, this key gets index 100 and autoIndex moves to 101.
        if (!indexes.containsKey(8)) {
            key.keyIndex = 8;
            headKeys.add(key);
            indexes.put(8, true);
        } else {
            key.keyIndex = autoIndex;
            autoKeys.add(key);
            autoIndex += 1;
        }

        // Generates keys per bound node; a node without a physical address is skipped, as are
        // nodes that are neither TV, audio system, nor playback or reserved.
        for (View view : nodeViews) {
            if (view.getTag() instanceof CecDevice) {
                CecDevice device = (CecDevice) view.getTag();
                if (!device.hasPhysicalAddress()) {
                    continue;
                }

                // A TV node gets three keys: Home (address FFFF) at reserved index 9, ON at 2 and
                // OFF at 7, each falling back to an automatic index when the reserved one is
                // taken.
                if (device.isTv()) {
                    key = new DeviceKey();
                    key.name = device.getDisplayName() + " Home";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append("FFFF");
                    sb.append("4409");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    if (!indexes.containsKey(9)) {
                        key.keyIndex = 9;
                        headKeys.add(key);
                        indexes.put(9, true);
                    } else {
                        key.keyIndex = autoIndex;
                        autoKeys.add(key);
                        autoIndex += 1;
                    }

                    key = new DeviceKey();
                    key.name = device.getDisplayName() + " ON";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("0400");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    if (!indexes.containsKey(2)) {
                        key.keyIndex = 2;
                        headKeys.add(key);
                        indexes.put(2, true);
                    } else {
                        key.keyIndex = autoIndex;
                        autoKeys.add(key);
                        autoIndex += 1;
                    }

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " OFF";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("3600");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    if (!indexes.containsKey(7)) {
                        key.keyIndex = 7;
                        headKeys.add(key);
                        indexes.put(7, true);
                    } else {
                        key.keyIndex = autoIndex;
                        autoKeys.add(key);
                        autoIndex += 1;
                    }
                } else if (device.isAudioSystem()) {
                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " ON";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("7000");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " OFF";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("3600");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " Vol+";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("4441");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " Vol-";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("4442");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " Mute";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("4443");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                } else if (device.isPlayback() || device.isReserved()) {
                    key = new DeviceKey();
                    key.name = getString(R.string.cc_codelib_input) + " " + device.getDisplayName();
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("8600");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    int temp = -1;
                    // Picks the first free index among 10, 5 and 6. Example: if 10 is taken and 5
                    // is free, temp ends as 5. If all three are taken, temp is reset to -1 on the
                    // last pass and the key gets an automatic index instead.
                    for (int i : new int[]{10, 5, 6}) {
                        temp = i;
                        if (!indexes.containsKey(temp)) {
                            break;
                        }
                        temp = -1;
                    }

                    if (temp != -1) {
                        key.keyIndex = temp;
                        headKeys.add(key);
                        indexes.put(temp, true);
                    } else {
                        key.keyIndex = autoIndex;
                        autoIndex += 1;
                        autoKeys.add(key);
                    }

                    key = new DeviceKey();
                    key.keyIndex = autoIndex;
                    autoIndex += 1;
                    key.name = device.getDisplayName() + " OFF";
                    value = new DeviceKey.KeyValue();
                    value.keyType = DeviceKey.KEY_TYPE;
                    value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                    sb.setLength(0);
                    sb.append(device.physicalAddress);
                    sb.append("3600");
                    sb.append(addressInfo.getAddress());
                    value.value = sb.toString();
                    key.values.add(value);
                    autoKeys.add(key);

                } else if (device.isRecordingDevice()) {

                }
            }
        }

        // Moves tail keys after the automatic ones so the two never share an index. Example: with
        // three automatic keys autoIndex is 103, so the tail keys become 103, 104 and so on, in
        // their original order.
        if (autoKeys.size() > 0) {
            // 重编排序号
            for (DeviceKey k : tailKeys) {
                k.keyIndex = autoIndex;
                autoIndex += 1;
            }
        }


        // Refills the caller's list in band order: head, middle, automatic, tail. Both callers run
        // DeviceKey.sortKeys on it afterwards.
        keys.clear();
        if (headKeys.size() > 0) {
            keys.addAll(headKeys);
        }
        if (middleKeys.size() > 0) {
            keys.addAll(middleKeys);
        }
        if (autoKeys.size() > 0) {
            keys.addAll(autoKeys);
        }
        if (keys.size() > 0) {
            keys.addAll(tailKeys);
        }
    }

    /**
     * Binding null empties each slot's text, unchecks it and clears its tag, so the scans over
     * nodeViews treat these slots as free.
     */
    private void clearLevel2Views() {
        bindNodeToView(level2Slot1, null);
        bindNodeToView(level2Slot2, null);
        bindNodeToView(level2Slot3, null);
        bindNodeToView(level2Slot4, null);
    }

    private void clearLevel3Views() {
        bindNodeToView(level3Slot1, null);
        bindNodeToView(level3Slot2, null);
        bindNodeToView(level3Slot3, null);
        bindNodeToView(level3Slot4, null);
        bindNodeToView(level3Slot5, null);
        bindNodeToView(level3Slot6, null);
    }

    private void clearLevel4Views() {
        bindNodeToView(level4Slot1, null);
        bindNodeToView(level4Slot2, null);
        bindNodeToView(level4Slot3, null);
        bindNodeToView(level4Slot4, null);
        bindNodeToView(level4Slot5, null);
        bindNodeToView(level4Slot6, null);
    }

    /**
     * Maps a slot view's id back to its row (level 2 to 4) and its 1-based position in that row.
     * Any other id, including the TV icon, keeps the LevelPosition defaults of level 1, position
     * 1, which getSlotView maps back to the TV icon.
     */
    public static LevelPosition getLevelPosition(View view) {
        LevelPosition lp = new LevelPosition();
        final int resId = view.getId();
        switch (resId) {
            case R.id.level2_slot_1:
            case R.id.level2_slot_2:
            case R.id.level2_slot_3:
            case R.id.level2_slot_4:
                if (resId == R.id.level2_slot_1) {
                    lp.position = 1;
                } else if (resId == R.id.level2_slot_2) {
                    lp.position = 2;
                } else if (resId == R.id.level2_slot_3) {
                    lp.position = 3;
                } else if (resId == R.id.level2_slot_4) {
                    lp.position = 4;
                }
                lp.level = 2;
                break;
            case R.id.level3_slot_1:
            case R.id.level3_slot_2:
            case R.id.level3_slot_3:
            case R.id.level3_slot_4:
            case R.id.level3_slot_5:
            case R.id.level3_slot_6:
                if (resId == R.id.level3_slot_1) {
                    lp.position = 1;
                } else if (resId == R.id.level3_slot_2) {
                    lp.position = 2;
                } else if (resId == R.id.level3_slot_3) {
                    lp.position = 3;
                } else if (resId == R.id.level3_slot_4) {
                    lp.position = 4;
                } else if (resId == R.id.level3_slot_5) {
                    lp.position = 5;
                } else if (resId == R.id.level3_slot_6) {
                    lp.position = 6;
                }
                lp.level = 3;
                break;

            case R.id.level4_slot_1:
            case R.id.level4_slot_2:
            case R.id.level4_slot_3:
            case R.id.level4_slot_4:
            case R.id.level4_slot_5:
            case R.id.level4_slot_6:
                if (resId == R.id.level4_slot_1) {
                    lp.position = 1;
                } else if (resId == R.id.level4_slot_2) {
                    lp.position = 2;
                } else if (resId == R.id.level4_slot_3) {
                    lp.position = 3;
                } else if (resId == R.id.level4_slot_4) {
                    lp.position = 4;
                } else if (resId == R.id.level4_slot_5) {
                    lp.position = 5;
                } else if (resId == R.id.level4_slot_6) {
                    lp.position = 6;
                }
                lp.level = 4;
                break;
        }
        return lp;
    }

    /**
     * Derives the slot from the first three characters of the physical address; the deepest
     * non-zero character decides. Examples: "1000" is level 2 position 1, "1200" is level 3
     * position 2, "1230" is level 4 position 3, and "0000" is level 1. An address with zeros in
     * the first three characters but not equal to "0000" keeps level -1 and position -1. The
     * address needs at least three characters.
     */
    public static void computeLevelPosition(CecDevice node, LevelPosition lp) {
        lp.level = -1;
        lp.position = -1;

        char firstDigit = node.physicalAddress.charAt(0);
        char secondDigit = node.physicalAddress.charAt(1);
        char thirdDigit = node.physicalAddress.charAt(2);
        if (thirdDigit != '0') {
            lp.level = 4;
            lp.position = Character.getNumericValue(thirdDigit);
        } else if (secondDigit != '0') {
            lp.level = 3;
            lp.position = Character.getNumericValue(secondDigit);
        } else if (firstDigit != '0') {
            lp.level = 2;
            lp.position = Character.getNumericValue(firstDigit);
        } else if ("0000".equals(node.physicalAddress)) {
            // firstDigit == '0'
            lp.level = 1;
            lp.position = 1;
        }
    }

    /**
     * Returns the first position in the row, trying 1 to 8 and skipping null views, whose tag is
     * not a CecDevice; -1 when none is free. A tag holding a node without a physical address still
     * counts as occupied.
     */
    private int findEmptySlot(int level) {
        for (int i=1; i<=8; i++) {
            View view = getSlotView(level, i);
            if (view != null && !(view.getTag() instanceof CecDevice)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the node in the first occupied slot of the row, or null for an empty row. Callers
     * use that node's parent as the parent of a new node placed in the same row.
     */
    private CecDevice findNodeInLevel(int level) {
        for (int i=1; i<=8; i++) {
            View view = getSlotView(level, i);
            if (view != null && (view.getTag() instanceof CecDevice)) {
                final CecDevice node = (CecDevice) view.getTag();
                return node;
            }
        }
        return null;
    }

    /**
     * Level 1 maps to the TV icon whatever the position; levels 3 and 4 yield null for positions
     * outside 1 to 6.
     */
    private View getSlotView(int level, int position) {
        switch (level) {
            case 1:
                return tvIcon;
            case 2:
                if (position == 1) {
                    return level2Slot1;
                } else if (position == 2) {
                    return level2Slot2;
                } else if (position == 3) {
                    return level2Slot3;
                } else if (position == 4) {
                    return level2Slot4;
                }

            case 3:
                switch (position) {
                    case 1:
                        return level3Slot1;
                    case 2:
                        return level3Slot2;
                    case 3:
                        return level3Slot3;
                    case 4:
                        return level3Slot4;
                    case 5:
                        return level3Slot5;
                    case 6:
                        return level3Slot6;
                }

            case 4:
                switch (position) {
                    case 1:
                        return level4Slot1;
                    case 2:
                        return level4Slot2;
                    case 3:
                        return level4Slot3;
                    case 4:
                        return level4Slot4;
                    case 5:
                        return level4Slot5;
                    case 6:
                        return level4Slot6;
                }
        }
        return null;
    }

    /**
     * Builds the key list after the device list has been saved. A device with an id above zero
     * already has keys in device.ykMessage, so they are rebuilt locally; otherwise the list is
     * fetched from the server. Nothing happens when the tree has no root.
     */
    private void refreshFromCache() {
        if (deviceTree.configTree != null) {
            if (device.id > 0) {
                showProgressDialog("");
                // Parsing and rebuilding run off the calling thread behind a progress dialog; the
                // result is handed back through SmartLinkApplication.current().post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<DeviceKey> keys = new ArrayList<>(100);
                            JSONArray keyTempArray = new JSONArray(device.ykMessage);
                            int tempKeyCount = keyTempArray.length();
                            for (int i = 0; i < tempKeyCount; i++) {
                                DeviceKey tempKey = DeviceKey.fromJson(keyTempArray.getJSONObject(i));
                                keys.add(tempKey);
                            }
                            rebuildKeyList(keys);
                            final JSONArray keyArray = new JSONArray();
                            DeviceKey.sortKeys(keys);
                            for (DeviceKey key : keys) {
                                keyArray.put(key.toJson());
                            }

                            SmartLinkApplication.current().post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // The fragment may have been detached while the background
                                    // work ran; the dialog is still dismissed, but nothing is
                                    // opened.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    openEditScreen(keyArray.toString());
                                    // The edit screen replaces this one, so the hosting activity
                                    // is closed after it is started.
                                    getActivity().finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SmartLinkApplication.current().post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                }).start();

            } else {
                // 重新请求按键列表
                requestKeyListFromServer();
            }
        }
    }

    /**
     * Binds the node to the slot chosen by its physical address and then recurses into its
     * children, so one call on the root redraws the whole tree. Connector lines are shown beneath
     * a TV, or beneath an audio system or recorder on level 2 or 3, only when that node has
     * children.
     */
    private void applyNodeState(CecDevice node) {
        if (node == null) {
            return;
        }

        LevelPosition lp = new LevelPosition();
        computeLevelPosition(node, lp);
        View slot = getSlotView(lp.level, lp.position);
        bindNodeToView(slot, node);

        if (node.isTv()) {
            if (node.getChildren().size() > 0) {
                setLevel1Visible(true);
            }
        } else if (node.isAudioSystem() || node.isRecordingDevice()) {
            if (node.getChildren().size() > 0) {
                if (lp.level == 2) {
                    setLevel2Visible(true, lp.position);
                } else if (lp.level == 3) {
                    setLevel3Visible(true, lp.position);
                }
            }
        }

        if (node.getChildren() != null) {
            for (CecDevice child : node.getChildren()) {
                applyNodeState(child);
            }
        }
    }

    /**
     * Hides every connector first so that lines left from a previous state disappear;
     * applyNodeState then shows only those backed by nodes with children.
     */
    private void refreshAllNodes() {
        setLevel1Visible(false);
        setLevel2Visible(false, -1);
        setLevel3Visible(false, -1);

        applyNodeState(deviceTree.configTree);
    }

    /**
     * Routes through the overridable onViewClicked so that subclasses can change click handling.
     */
    private void onItemClick(View view) {
        onViewClicked(view);
    }

    private boolean onItemLongClick(View view) {
        return handleLongClick(view);
    }

    /**
     * Handles a choice from the add menu opened on an empty slot. The new node's address is a
     * child address of the row's parent: the parent of a node already in that row, or the root TV
     * when the row is level 2 and still empty. The node is only shown in the dialog here; it joins
     * the tree when the dialog is saved.
     */
    private boolean onAddDeviceMenuItem(View view, MenuItem item) {
        final int itemId = item.getItemId();
        LevelPosition lp = getLevelPosition(view);
        CecDevice parentNode = findNodeInLevel(lp.level);
        CecDevice parent = parentNode != null ? parentNode.getParent() : (lp.level == 2 ? deviceTree.configTree : null);
        String childPhysicalAddress = parent != null ? parent.getChildPhysicalAddress(lp.position) : null;
        // No parent, as with an empty level 3 or 4 row, or no free child address, gives an error
        // toast; returning true still consumes the menu click.
        if (TextUtils.isEmpty(childPhysicalAddress)) {
            DebugLog.logError("CCSystemArchitectureDiagramFragment", "showAddHDMIDeviceCategoryDialog alloc child physical address failure!");
            SmartLinkApplication.current().showToast("alloc child physical address failure!");
            return true;
        }
        switch (itemId) {
            case R.string.action_add_audio:
                showNodeInfoEditDialog(view, new CecDevice(CecDevice.LogicalAddress.Audio_System.getLabel(), childPhysicalAddress, "", "", getString(R.string.cc_codelib_input_device_audio_system)));
                break;
            case R.string.action_add_playback_device1:
                showNodeInfoEditDialog(view, new CecDevice(CecDevice.LogicalAddress.PLAYBACK_1.getLabel(), childPhysicalAddress, "", "", getString(R.string.cc_codelib_input_device_playback)));
                break;
            case R.string.action_add_recorder_device1:
                showNodeInfoEditDialog(view, new CecDevice(CecDevice.LogicalAddress.Recording_Device_1.getLabel(), childPhysicalAddress, "", "", getString(R.string.cc_codelib_input_device_recording)));
                break;
        }

        return true;
    }

    /**
     * Action requests from the edit dialog go straight to sendActiveHdmiNodeCommand2 with the
     * dialog's value.
     */
    private void onDialogInput(String value) {
        sendActiveHdmiNodeCommand2(value);
    }

    /**
     * Save callback of the edit dialog. It rejects a name already shown by another slot, updates
     * the node and its slot, and attaches a node that has no parent yet to its parent in the tree.
     */
    private void saveNodeInfo(View view, CecDevice node, String brand, String model, String osdName) {
        // 判断是否有同名已存在
        for (View v : nodeViews) {
            // The slot being edited is skipped, so saving a node under its own current name is
            // allowed.
            if (view == v) {
                continue;
            }
            if (v.getTag() instanceof CecDevice) {
                final CecDevice device = (CecDevice) v.getTag();
                // Compares each existing display name with the model argument, which is the value
                // stored by setDeviceName below.
                if (device.getDisplayName().equals(model)) {
                    DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "showNodeInfoEditDialog onInput existed a node with the same name " + model);
                    new AlertDialogBuilder(getContext()).showMessage(getString(R.string.cc_model_exist), null);
                    return;
                }
            }
        }

        nodeInfoDialog.clearShownFlag();
        node.brand = brand;
        node.setDeviceName(model);
        node.model = osdName;
        bindNodeToView(view, node);

        // The TV is the root and is never attached. A node that already has a parent was opened
        // through Edit and stays where it is.
        if (!node.isTv()) {
            if (node.getParent() == null) {
                CecDevice parentNode = node.findParentDevice(deviceTree.configTree);
                parentNode.addChild(node);
                // Adding a first child is what makes the parent's connector row appear; later
                // children reuse the same line.
                if (parentNode.getChildren().size() == 1) {
                    LevelPosition lp = new LevelPosition();
                    computeLevelPosition(parentNode, lp);
                    // displays connector line between nodes
                    if (lp.level == 1) {
                        setLevel1Visible(true);
                    } else if (lp.level == 2) {
                        setLevel2Visible(true, lp.position);
                    } else if (lp.level == 3) {
                        setLevel3Visible(true, lp.position);
                    }
                }
            }
        }
    }

    /**
     * Handles the menu of an occupied slot: delete, edit, or add a child of the chosen type into
     * the first free slot of the next row down.
     */
    private boolean onNodeMenuItem(View view, CecDevice node, MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.string.action_delete:
                removeNode(view);
                break;
            case R.string.action_add_audio:
            case R.string.action_add_recorder_device1:
            case R.string.action_add_playback_device1:
                LevelPosition lp = getLevelPosition(view);
                // The child goes one level below the clicked node, and its address comes from the
                // clicked node's getChildPhysicalAddress for that slot position.
                int position = findEmptySlot(lp.level + 1);

                CecDevice newNode = null;
                if (itemId == R.string.action_add_audio) {
                    newNode = new CecDevice(CecDevice.LogicalAddress.Audio_System.getLabel(), node.getChildPhysicalAddress(position), "", "", getString(R.string.cc_codelib_input_device_audio_system));
                } else if (itemId == R.string.action_add_recorder_device1) {
                    newNode = new CecDevice(CecDevice.LogicalAddress.Recording_Device_1.getLabel(), node.getChildPhysicalAddress(position), "", "", getString(R.string.cc_codelib_input_device_recording));
                } else if (itemId == R.string.action_add_playback_device1) {
                    newNode = new CecDevice(CecDevice.LogicalAddress.PLAYBACK_1.getLabel(), node.getChildPhysicalAddress(position), "", "", getString(R.string.cc_codelib_input_device_playback));
                }
                showNodeInfoEditDialog(getSlotView(lp.level + 1, position), newNode);
                break;
            case R.string.action_edit:
                showNodeInfoEditDialog(view, (CecDevice) view.getTag());
                break;
        }

        return true;
    }

    /**
     * Fetches the key template for the current remote category with the logged-in user's
     * credentials. The result is parsed into keys, rebuilt and sorted the same way as the cached
     * path, and then handed to the edit screen.
     */
    private void requestKeyListFromServer() {
        showProgressDialog("");
        try {
            AccountInfo currentUser = AccountManager.getInstance().getAccountInfo();
            JSONObject jo = new JSONObject();
            jo.put("uid", currentUser.uid);
            jo.put("pwd", currentUser.pwd);
            jo.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.iclick.cc.get", jo), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        // onResult builds the key list and stores it in response.dataArray. onComplete
                        // reads it only when the response succeeded.
                        final JSONObject resp = response.json;
                        List<DeviceKey> keys = new ArrayList<>(1);
                        resp.optInt("protocol_type", -1);
                        resp.optInt("protocol_index", -1);
                        // Each name in DeviceKey.keyNames may appear as a response field of the
                        // form "label:value". The label becomes the key name, and the index comes
                        // from KEY_INDEX_MAP, which also sets the sort order.
                        for (String keyname : DeviceKey.keyNames) {
                            String keyvalue = resp.optString(keyname, "");
                            if(TextUtils.isEmpty(keyvalue)) {
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "parse skip empty key, keyName=" + keyname);
                                continue;
                            }
                            DeviceKey key = new DeviceKey();
                            DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                            key.values.add(value);

                            // A field that splits into more or fewer than two parts, for example
                            // one with two colons, is skipped without a log.
                            String valueFromServer[] = keyvalue.split(":");
                            if (valueFromServer.length == 2) {
                                key.name = valueFromServer[0];
                                key.keyIndex = DeviceKey.KEY_INDEX_MAP.get(keyname);
                                key.sortOrder = key.keyIndex;
                                value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                                value.keyType = DeviceKey.KEY_TYPE;
                                value.value = valueFromServer[1].trim();
                                DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "parse find KEY key_name=" + key.name + ", key_value=" + valueFromServer[1]);
                                // Values that are empty or the literal text "null" produce no key;
                                // a kept value gets the 2.4G address appended only when one
                                // exists.
                                if (!"null".equalsIgnoreCase(value.value) && !TextUtils.isEmpty(value.value)) {
                                    if (addressInfo.hasAddress()) {
                                        value.value += addressInfo.getAddress();
                                    }
                                    keys.add(key);
                                }
                            }
                        }

                        if (resp.has("more")) {
                            JSONArray array = resp.optJSONArray("more");
                            if (array != null) {
                                int moreKeyCount = array.length();
                                // Entries in the "more" array take indexes from 100 upward in
                                // array order, which places them in the tail band that
                                // rebuildKeyList renumbers after its automatic keys.
                                int customIndex = 100;
                                for (int i=0; i<moreKeyCount; i++) {
                                    DeviceKey key = new DeviceKey();
                                    DeviceKey.KeyValue value = new DeviceKey.KeyValue();
                                    key.values.add(value);;
                                    JSONObject moreObj = array.optJSONObject(i);
                                    if (moreObj != null) {
                                        key.name = moreObj.optString("key_name", "");
                                        key.keyIndex = customIndex;
                                        customIndex += 1;
                                        key.sortOrder = key.keyIndex;
                                        value.keyCode = Integer.valueOf(TwoFourGHelper.defaultCode(addressInfo.getAddress()), 16);;
                                        value.keyType = DeviceKey.KEY_TYPE;
                                        value.value = moreObj.optString("hxd_value", "");
                                        DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "parse find KEY key_name=" + key.name + ", key_value=" + value.value);
                                        if (!"null".equalsIgnoreCase(value.value) && !TextUtils.isEmpty(value.value)) {
                                            if (addressInfo.hasAddress()) {
                                                value.value += addressInfo.getAddress();
                                            }
                                            keys.add(key);
                                        }
                                    }
                                }
                            }
                        }


                        rebuildKeyList(keys);
                        final JSONArray keyArray = new JSONArray();
                        DeviceKey.sortKeys(keys);
                        for (DeviceKey key : keys) {
                            keyArray.put(key.toJson());
                        }
                        response.dataArray = keyArray;
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // Runs after onResult. The dialog is dismissed even when the fragment has been
                    // detached; on failure the server message is shown instead of opening the edit
                    // screen.
                    dismissProgressDialog();
                    if (isAdded()) {
                        if (response.isSuccess()) {
                            openEditScreen(response.dataArray.toString());
                            getActivity().finish();
                        } else {
                            DialogHelper.showError(getContext(), response.message);
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a config tree from a JSON array of device objects. It applies names, drops extra TVs,
     * audio systems beyond one, recorders beyond three and repeated logical addresses, groups
     * nodes by level and links each node to a parent one level up. Empty input returns the result
     * of CcConfig.parse(""); a JSON error stops parsing and returns what was built so far.
     */
    public static CcConfig parseDeviceTree(Context context, String json, HashMap<String, String> nodeNames) {
        CcConfig deviceTree = CcConfig.parse("");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray data = new JSONArray(json);
                List<CecDevice> nodes = new ArrayList<CecDevice>(data.length());
                final int length = data.length();
                Set<String> existLogical = new HashSet<>(20);
                for (int i = 0; i < length; i++) {
                    CecDevice node = CecDevice.fromJson(data.getJSONObject(i));
                    // Nodes without an OSD name get a localized type name plus
                    // CecDevice.getMaxDevicesString for their logical address; a type not listed
                    // keeps its parsed name.
                    if (TextUtils.isEmpty(node.osdName)) {
                        if (node.isPlayback()) {
                            node.deviceName = context.getString(R.string.cc_default_name_playback) + CecDevice.getMaxDevicesString(node.logicalAddress);
                        } else if (node.isAudioSystem()) {
                            node.deviceName = context.getString(R.string.cc_default_name_audio_system) + CecDevice.getMaxDevicesString(node.logicalAddress);
                        } else if (node.isRecordingDevice()) {
                            node.deviceName = context.getString(R.string.cc_default_name_recording) + CecDevice.getMaxDevicesString(node.logicalAddress);
                        } else if (node.isTv()) {
                            node.deviceName = context.getString(R.string.cc_default_name_tv) + CecDevice.getMaxDevicesString(node.logicalAddress);
                        } else if (node.isReserved()) {
                            node.deviceName = context.getString(R.string.cc_default_name_reserved) + CecDevice.getMaxDevicesString(node.logicalAddress);
                        }
                    } else {
                        // 检测User自定义名称
                        String tempName = nodeNames.get(node.getKey());
                        if (!TextUtils.isEmpty(tempName)) {
                            node.deviceName = tempName;
                        } else if ("......".equals(node.osdName) && "0010FA".equals(node.vendorId)) {
                            if (node.isPlayback()) {
                                node.deviceName = "ATV";
                            } else if (node.isReserved()) {
                                node.deviceName = "ATV";
                            }
                        }
                    }

                    nodes.add(node);
                }

                if (nodes.size() > 0) {
                    // Nodes are visited in the order given by physicalAddressComparator, which
                    // decides which duplicate TV, audio system or recorder is kept.
                    Collections.sort(nodes, CecDevice.physicalAddressComparator);
                }

                LevelPosition lp = new LevelPosition();
                Map<Integer, List<CecDevice>> childrenMap = new HashMap<Integer, List<CecDevice>>(10);
                boolean findAudioSystem = false;
                int recoderCount = 0;
                for (CecDevice node : nodes) {
                    // The first TV becomes the root and any later TV is only logged. TVs never
                    // enter childrenMap or the logical address set.
                    if (node.isTv()) {
                        if (deviceTree.configTree == null) {
                            deviceTree.configTree = node;
                        } else {
                            DebugLog.logMessage("CCSystemArchitectureDiagramFragment", "readCCReply find more than one TV device");
                        }
                        continue;
                    } else {
                        // A non-TV node seen before any TV gets a placeholder TV at "0000" as
                        // root, so the level 2 nodes always have a parent.
                        if (deviceTree.configTree == null) {
                            deviceTree.configTree = new CecDevice(CecDevice.LogicalAddress.TV.getLabel(), "0000", "", "", context.getString(R.string.cc_codelib_input_device_tv));
                        }
                    }


                    // Keeps one audio system and up to three recorders; every extra one is logged
                    // and left out of the tree.
                    if (node.isAudioSystem()) {
                        if (findAudioSystem == false) {
                            findAudioSystem = true;
                        } else {
                            DebugLog.logMessage("CCSystemArchitectureDiagramFragment", "readCCReply find more than one AudioSystem device");
                            continue;
                        }
                    } else if (node.isRecordingDevice()) {
                        if (recoderCount < 3) {
                            recoderCount += 1;
                        } else {
                            DebugLog.logMessage("CCSystemArchitectureDiagramFragment", "readCCReply find more than three Recorder device");
                            continue;
                        }
                    }

                    // Of several nodes sharing a logical address, only the first reaching this
                    // check is kept.
                    if (existLogical.contains(node.logicalAddress)) {
                        DebugLog.logError("CCSystemArchitectureDiagramFragment", "readCCReply find repeat logical_address " + node.logicalAddress + ", " + node);
                        continue;
                    }

                    // Nodes are grouped by level. A node whose address has no level lands under
                    // key -1 and is never linked, because no list exists at level -2.
                    computeLevelPosition(node, lp);
                    DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "readCCReply add level " + lp.level + ", " + node);
                    List<CecDevice> nodeList = childrenMap.get(lp.level);
                    if (nodeList == null) {
                        nodeList = new ArrayList<CecDevice>(10);
                        childrenMap.put(lp.level, nodeList);
                    }
                    nodeList.add(node);
                    existLogical.add(node.logicalAddress);
                }

                // Level 1 entries replace the root, level 2 nodes hang under the root, and deeper
                // nodes are linked to the node one level up whose physical address equals their
                // getParentAddress value; a node without a match is left out of the tree.
                for (Map.Entry<Integer, List<CecDevice>> entry : childrenMap.entrySet()) {
                    if (entry.getKey() == 1) {
                        deviceTree.configTree = entry.getValue().get(0);
                    } else if (entry.getKey() == 2) {
                        for (CecDevice node : entry.getValue()) {
                            deviceTree.configTree.addChild(node);
                        }
                    } else {
                        for (CecDevice node : entry.getValue()) {
                            List<CecDevice> parentNodeList = childrenMap.get(entry.getKey() - 1);
                            if (parentNodeList != null) {
                                for (CecDevice parentNode : parentNodeList) {
                                    if (parentNode.physicalAddress.equals(node.getParentAddress())) {
                                        parentNode.addChild(node);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return deviceTree;
    }

    /**
     * Unbinds the slot and detaches the node from the tree. For an audio system or recorder, whole
     * rows below it are also cleared, not just the slots of its own children, and their connectors
     * are hidden.
     */
    private void removeNode(View view) {
        if (view.getTag() instanceof CecDevice) {
            CecDevice node = (CecDevice) view.getTag();
            bindNodeToView(view, null);
            LevelPosition lp = new LevelPosition();
            computeLevelPosition(node, lp);
            if (node.isAudioSystem() || node.isRecordingDevice()) {
                if (lp.level == 1) {
                    clearLevel2Views();
                } else if(lp.level == 2) {
                    setLevel2Visible(false, -1);
                    clearLevel3Views();
                    setLevel3Visible(false, -1);
                    clearLevel4Views();
                } else if(lp.level == 3) {
                    setLevel3Visible(false, -1);
                    clearLevel4Views();
                }
            }
            // Children are cleared before detaching, so their slots are not redrawn when
            // refreshAllNodes walks the tree later.
            node.clearChildren();
            if (node.getParent() != null) {
                // removes connector line if it's the last node
                if (node.getParent().getChildren().size() == 1) {
                    if (lp.level == 2) {
                        setLevel1Visible(false);
                    } else if(lp.level == 3) {
                        setLevel2Visible(false, -1);
                    } else if(lp.level == 4) {
                        setLevel3Visible(false, -1);
                    }
                }
                node.getParent().removeChild(node);
            }
        }
    }


    /**
     * Every slot, plus the primary and secondary nodes, shares these listeners so that click
     * handling has one entry point.
     */
    private void bindClickListeners(View viewClickable) {
        viewClickable.setOnClickListener(view -> onItemClick(view));
        viewClickable.setOnLongClickListener(view -> onItemLongClick(view));
    }

    /**
     * Offers audio only while no audio system exists and a recorder only while fewer than three
     * exist; playback is always offered. With playback as the only option the menu is skipped and
     * the edit dialog opens straight away with a playback node.
     */
    private void showAddDeviceMenu(View view, boolean audioOrRecoder, boolean hasRecoderCount) {
        final PopupMenu menu = new PopupMenu(getContext(), view);
        Menu menuItems = menu.getMenu();
        if (audioOrRecoder) {
            menuItems.add(0, R.string.action_add_audio, 0, R.string.action_add_audio);
        }
        menuItems.add(0, R.string.action_add_playback_device1, 1, R.string.action_add_playback_device1);
        if (hasRecoderCount) {
            menuItems.add(0, R.string.action_add_recorder_device1, 2, R.string.action_add_recorder_device1);
        }
        if (menuItems.size() > 1) {
            menu.setOnMenuItemClickListener(item -> onAddDeviceMenuItem(view, item));
            menu.show();
        } else {
            LevelPosition lp = getLevelPosition(view);
            CecDevice parentNode = findNodeInLevel(lp.level);
            // The child address comes from the parent of a node already shown in the same row,
            // placed at this slot's position.
            String childPhysicalAddress = parentNode.getParent().getChildPhysicalAddress(lp.position);
            if (TextUtils.isEmpty(childPhysicalAddress)) {
                DebugLog.logError("CCSystemArchitectureDiagramFragment", "showAddHDMIDeviceCategoryDialog alloc child physical address failure!");
                SmartLinkApplication.current().showToast("alloc child physical address failure!");
                return;
            }
            showNodeInfoEditDialog(view, new CecDevice(CecDevice.LogicalAddress.PLAYBACK_1.getLabel(), childPhysicalAddress, "", "", getString(R.string.cc_codelib_input_device_playback)));
        }
    }

    /**
     * Updates the shared dialog's callbacks and node before every show, so a save or action always
     * uses the view and node of the latest call.
     */
    private void showNodeInfoEditDialog(View view, CecDevice node) {
        DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "showNodeInfoEditDialog physical_address " + node.physicalAddress);
        if (nodeInfoDialog == null) {
            nodeInfoDialog = new CCNodeInfoEditDialogFragment();
            Bundle args = new Bundle();
            args.putInt("Intents:extra_dialog_theme", R.style.Theme_Style_Dialog);
            nodeInfoDialog.setArguments(args);
        }

        nodeInfoDialog.setActionCallback(value -> onDialogInput(value));
        nodeInfoDialog.setSaveCallback((brand, model, osdName) -> saveNodeInfo(view, node, brand, model, osdName));

        nodeInfoDialog.setNodeInfo(node);
        nodeInfoDialog.show2(getChildFragmentManager(), "CCSystemArchitectureDiagramFragment:CCNodeInfoEditDialogFragment");
    }

    /**
     * Edit is always offered and Delete for any node but the TV. TV, audio system and recorder
     * nodes may also offer add options when they have room for more children. A playback or
     * reserved node only gets Edit and Delete.
     */
    private void showNodeActionMenu(View view, CecDevice node) {
        final PopupMenu menu = new PopupMenu(getContext(), view);
        Menu menuItems = menu.getMenu();
        menuItems.add(0, R.string.action_edit, 1, R.string.action_edit);
        if (node.isTv() || node.isAudioSystem() || node.isRecordingDevice()) {
            // Counts audio systems and recorders across all slots so the tree-wide limits of one
            // audio system and three recorders are kept.
            List<CecDevice> allRecorderDevices = new ArrayList<>(10);
            List<CecDevice> allAudioDevices = new ArrayList<>(10);
            for (View v : nodeViews) {
                if (v.getTag() instanceof CecDevice) {
                    CecDevice tempDevice = (CecDevice) v.getTag();
                    if (tempDevice.isRecordingDevice()) {
                        allRecorderDevices.add(tempDevice);
                    } else if (tempDevice.isAudioSystem()) {
                        allAudioDevices.add(tempDevice);
                    }
                }
            }
            if (node.isTv()) {
                // The TV's children fill the level 2 row, which has four slots, so add options
                // disappear at four children.
                if (node.getChildren().size() < 4) {
                    if (allAudioDevices.size() == 0) {
                        menuItems.add(0, R.string.action_add_audio, 2, R.string.action_add_audio);
                    }
                    if (allRecorderDevices.size() < 3) {
                        menuItems.add(0, R.string.action_add_recorder_device1, 4, R.string.action_add_recorder_device1);
                    }
                    menuItems.add(0, R.string.action_add_playback_device1, 3, R.string.action_add_playback_device1);
                }

            } else if (node.isAudioSystem()) {
                // Audio systems and recorders place children in rows of six slots, hence the limit
                // of six.
                if (node.getChildren().size() < 6) {
                    menuItems.add(0, R.string.action_add_playback_device1, 3, R.string.action_add_playback_device1);
                }
            } else if (node.isRecordingDevice()) {
                if (node.getChildren().size() < 6) {
                    if (allAudioDevices.size() == 0) {
                        menuItems.add(0, R.string.action_add_audio, 2, R.string.action_add_audio);
                    }
                    menuItems.add(0, R.string.action_add_playback_device1, 3, R.string.action_add_playback_device1);
                }
            }
        }
        if (!node.isTv()) {
            menuItems.add(0, R.string.action_delete, 3, R.string.action_delete);
        }
        menu.setOnMenuItemClickListener(item -> onNodeMenuItem(view, node, item));
        menu.show();
    }

    /**
     * The three level 1 views always switch together; the visibility check on level1Button skips
     * calls that would change nothing.
     */
    private void setLevel1Visible(boolean visible) {
        if (visible) {
            if (level1Button.getVisibility() != View.VISIBLE) {
                level1Button.setVisibility(View.VISIBLE);
                level1Connector.setVisibility(View.VISIBLE);
                level1ConnectorBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (level1Button.getVisibility() != View.INVISIBLE) {
                level1Button.setVisibility(View.INVISIBLE);
                level1Connector.setVisibility(View.INVISIBLE);
                level1ConnectorBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only one connector in the row is shown at a time, the one under the given position, together
     * with the bar. A position outside 1 to 4 with visible true shows only the bar.
     */
    private void setLevel2Visible(boolean visible, int position) {
        level2Connector1.setVisibility(View.INVISIBLE);
        level2Connector2.setVisibility(View.INVISIBLE);
        level2Connector3.setVisibility(View.INVISIBLE);
        level2Connector4.setVisibility(View.INVISIBLE);
        if (visible) {
            if (position == 1) {
                level2Connector1.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                level2Connector2.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                level2Connector3.setVisibility(View.VISIBLE);
            } else if (position == 4) {
                level2Connector4.setVisibility(View.VISIBLE);
            }
            level2ConnectorBar.setVisibility(View.VISIBLE);
        } else {
            level2ConnectorBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like setLevel2Visible for the six-slot level 3 row: all connectors are reset, then
     * only the one under the given position is shown.
     */
    private void setLevel3Visible(boolean visible, int position) {
        level3Connector1.setVisibility(View.INVISIBLE);
        level3Connector2.setVisibility(View.INVISIBLE);
        level3Connector3.setVisibility(View.INVISIBLE);
        level3Connector4.setVisibility(View.INVISIBLE);
        level3Connector5.setVisibility(View.INVISIBLE);
        level3Connector6.setVisibility(View.INVISIBLE);

        if (visible) {
            if (position == 1) {
                level3Connector1.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                level3Connector2.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                level3Connector3.setVisibility(View.VISIBLE);
            } else if (position == 4) {
                level3Connector4.setVisibility(View.VISIBLE);
            } else if (position == 5) {
                level3Connector5.setVisibility(View.VISIBLE);
            } else if (position == 6) {
                level3Connector6.setVisibility(View.VISIBLE);
            }
            level3ConnectorBar.setVisibility(View.VISIBLE);
        } else {
            level3ConnectorBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A node without a physical address is drawn like an empty slot. The checked state of a
     * Checkable view tracks whether a node with an address is bound; the TV icon only gets an
     * image when its node is a TV.
     */
    private void bindNodeToView(View view, CecDevice node) {
        boolean hasPhysicalAddress = node != null && node.hasPhysicalAddress();
        if (hasPhysicalAddress) {
            if (view instanceof CheckedTextView) {
                CheckedTextView text = (CheckedTextView) view;
                text.setText(node.getDisplayName());
            } else if(view instanceof CheckedImageView) {
                CheckedImageView imageView = (CheckedImageView) view;
                if (node.isTv()) {
                    imageView.setImageResource(R.drawable.ic_cc_hdmi_in);
                }
            }
        } else {
            if (view instanceof CheckedTextView) {
                CheckedTextView text = (CheckedTextView) view;
                text.setText("");
            } else if(view instanceof CheckedImageView) {
                CheckedImageView imageView = (CheckedImageView) view;
                imageView.setImageBitmap(null);
            }
        }

        if (view instanceof Checkable) {
            Checkable checkable = (Checkable) view;
            checkable.setChecked(hasPhysicalAddress);
        }

        // The tag is set even for a node without an address, so scans testing the tag type still
        // see such a slot as occupied.
        view.setTag(node);
    }

    /**
     * Gathers bound nodes with a physical address in nodeViews order, which runs from the TV down
     * through levels 2, 3 and 4. TV, audio system, playback and reserved nodes are included;
     * recorders are not.
     */
    protected List<CecDevice> collectNodes() {
        List<CecDevice> nodes = new ArrayList<CecDevice>(nodeViews.size());
        Iterator<View> itr = nodeViews.iterator();
        while(itr.hasNext()) {
            View view = itr.next();
            if (view.getTag() instanceof CecDevice) {
                CecDevice node = (CecDevice) view.getTag();
                if (node.hasPhysicalAddress()) {
                    if (node.isTv()) {
                        nodes.add(node);
                    } else if (node.isAudioSystem()) {
                        nodes.add(node);
                    } else if (node.isPlayback() || node.isReserved()) {
                        nodes.add(node);
                    } else if (node.isRecordingDevice()) {
                    }

                }
            }
        }
        return nodes;
    }


    /**
     * Parsed on first call from device.keymap, or from an empty string when there is no keymap;
     * onCreate normally sets it already.
     */
    protected Address24g getAddressInfo() {
        if (addressInfo == null) {
            // 获取2.4g地址和状态
            if (!TextUtils.isEmpty(device.keymap)) {
                addressInfo = Address24g.fromJson(device.keymap);
            } else {
                addressInfo = Address24g.fromJson("");
            }
        }
        return addressInfo;
    }

    /**
     * Copies device.json with the new key array under "ykmessageStr" and the tree written into the
     * keymap, reloads the device from it, and starts the edit fragment in FragmentHostActivity. A
     * FinishEvent naming this class is then posted on the EventBus. Any error is printed and
     * nothing is opened.
     */
    protected void openEditScreen(String json) {
        try {
            JSONObject jo = new JSONObject(device.json);
            jo.put("ykmessageStr", json);
            JSONObject keymapJo = null;
            // An unreadable keymap is replaced by an empty object, so the tree is still written
            // even when the stored keymap fails to parse.
            if (!TextUtils.isEmpty(device.keymap)) {
                try {
                    keymapJo = new JSONObject(device.keymap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (keymapJo == null) {
                keymapJo = new JSONObject();
            }

            try {
                deviceTree.writeJson(keymapJo);
                jo.put("keymap", keymapJo.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "goToEdit keymap" + keymapJo);
            device.loadFromJson(jo);
            Bundle args = new Bundle();
            args.putString("Intents:extra_title", device.getAliasOrName());
            args.putString("Intents:extra_json_query", jo.toString());
            args.putInt("Intents:extra_theme", R.style.Theme_Style_Light_TranslucentStatus);
            args.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            FragmentHostActivity.start(getActivity(), args);

            FinishEvent event = new FinishEvent();
            event.className = CCSystemArchitectureDiagramFragment.class.getName();
            event.device = device;
            EventBus.getDefault().post(event);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The TV icon always opens the node menu. An empty slot, or one whose node has no address,
     * opens the add flow; any other slot opens the node menu.
     */
    protected void onViewClicked(View view) {
        final int id = view.getId();
        final Object tag = view.getTag();
        CecDevice node = null;
        if (tag instanceof CecDevice) {
            node = (CecDevice) tag;
        }

        if (id == R.id.tv_icon) {
            showNodeActionMenu(view, node);
        } else {
            if (node == null || !node.hasPhysicalAddress()) {
                // 添加设备
                List<CecDevice> allRecorderDevices = new ArrayList<>(10);
                List<CecDevice> allAudioDevices = new ArrayList<>(10);
                for (View v : nodeViews) {
                    if (v.getTag() instanceof CecDevice) {
                        CecDevice tempDevice = (CecDevice) v.getTag();
                        if (tempDevice.isRecordingDevice()) {
                            allRecorderDevices.add(tempDevice);
                        } else if (tempDevice.isAudioSystem()) {
                            allAudioDevices.add(tempDevice);
                        }
                    }
                }
                LevelPosition lp = getLevelPosition(view);
                // When only a playback device can be added, because an audio system and three
                // recorders already exist or the slot is on level 4, the dialog opens directly.
                // This only happens when the row already holds a node to take the parent from; an
                // empty row gives no reaction.
                if ((allAudioDevices.size() > 0 && allRecorderDevices.size() >= 3) || lp.level == 4) {
                    CecDevice parentNode = findNodeInLevel(lp.level);
                    if (parentNode != null) {
                        String childPhysicalAddress = parentNode.getParent().getChildPhysicalAddress(lp.position);
                        showNodeInfoEditDialog(view, new CecDevice(CecDevice.LogicalAddress.PLAYBACK_1.getLabel(), childPhysicalAddress, "", ""));
                    }
                }
                else {
                    showAddDeviceMenu(view, allAudioDevices.size() == 0, allRecorderDevices.size() < 3);
                }
            } else {
                showNodeActionMenu(view, node);
            }
        }
    }

    /**
     * Long clicks are not consumed here; subclasses may override this.
     */
    protected boolean handleLongClick(View view) {
        return false;
    }

    /**
     * Requires a login, otherwise the login screen is started. Sends the bound playback and
     * reserved devices as a JSON array of physical_address and osd_name objects; a successful
     * reply is handled in interceptResult.
     */
    protected void uploadDevices() {
        if (AccountManager.getInstance().isLoggedIn()) {
            if (deviceTree.configTree != null) {
                Set<CecDevice> allPlaybackDevices = new HashSet<>();
                Set<CecDevice> allOtherDevices = new HashSet<>();
                for (View view : nodeViews) {
                    if (view.getTag() instanceof CecDevice) {
                        final CecDevice device = (CecDevice) view.getTag();
                        if (device.hasPhysicalAddress()) {
                            // Nodes are sent only when they have both a physical address and a
                            // non-empty logical address; nodes without a logical address are
                            // collected separately.
                            if (!TextUtils.isEmpty(device.logicalAddress)) {
                                if (device.isPlayback() || device.isReserved()) {
                                    allPlaybackDevices.add(device);
                                }
                            } else {
                                // 其它设备未处理
                                allOtherDevices.add(device);
                            }
                        }
                    }
                }
                JSONArray allPlayback = new JSONArray();
                for (CecDevice device: allPlaybackDevices) {
                    try {
                        JSONObject deviceJo = new JSONObject();
                        deviceJo.put("physical_address", device.physicalAddress);
                        deviceJo.put("osd_name", device.osdName);
                        allPlayback.put(deviceJo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no playback or reserved devices nothing is sent, so no reply arrives and
                // refreshFromCache is never triggered.
                if (allPlayback.length() > 0) {
                    sendSetHdmiSourceListCommand2(allPlayback.toString());
                }
            }
        } else {
            SmartLinkApplication.current().startLogin(getContext());
        }
    }

    /**
     * Sets up the tree and the 2.4G address before any view exists, since refreshAllNodes in
     * onViewCreated reads the tree.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (!TextUtils.isEmpty(device.keymap)) {
            deviceTree = CcConfig.parse(device.keymap);
            addressInfo = Address24g.fromJson(device.keymap);
        } else {
            deviceTree = CcConfig.parse("");
            addressInfo = Address24g.fromJson("");
        }
        // Guarantees a TV root at "0000" so new nodes always have a node to attach under.
        if (deviceTree.configTree == null) {
            deviceTree.configTree = new CecDevice(CecDevice.LogicalAddress.TV.getLabel(), "0000", "", "", getString(R.string.cc_codelib_input_device_tv));
        }

        try {
            DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "device2_4GAddressInfo " + addressInfo.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, R.string.action_save, 0, R.string.action_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_system_architecture_diagram, parent, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.string.action_save) {
            uploadDevices();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        diagramContainer = v.findViewById(R.id.container);

        primaryNode = v.findViewById(R.id.primary_node);
        secondaryNode = v.findViewById(R.id.secondary_node);
        bindClickListeners(primaryNode);
        bindClickListeners(secondaryNode);

        tvIcon = v.findViewById(R.id.tv_icon);
        topButton = v.findViewById(R.id.input_button);
        level1Button = v.findViewById(R.id.level1_button);
        level1Connector = v.findViewById(R.id.level1_button_connector);
        level1ConnectorBar = v.findViewById(R.id.level1_connector);

        level2Slot1 = v.findViewById(R.id.level2_slot_1);
        level2Slot2 = v.findViewById(R.id.level2_slot_2);
        level2Slot3 = v.findViewById(R.id.level2_slot_3);
        level2Slot4 = v.findViewById(R.id.level2_slot_4);

        level2Connector1 = v.findViewById(R.id.level2_slot_1_connector);
        level2Connector2 = v.findViewById(R.id.level2_slot_2_connector);
        level2Connector3 = v.findViewById(R.id.level2_slot_3_connector);
        level2Connector4 = v.findViewById(R.id.level2_slot_4_connector);
        level2ConnectorBar = v.findViewById(R.id.level2_connector);

        level3Slot1 = v.findViewById(R.id.level3_slot_1);
        level3Slot2 = v.findViewById(R.id.level3_slot_2);
        level3Slot3 = v.findViewById(R.id.level3_slot_3);
        level3Slot4 = v.findViewById(R.id.level3_slot_4);
        level3Slot5 = v.findViewById(R.id.level3_slot_5);
        level3Slot6 = v.findViewById(R.id.level3_slot_6);

        level3Connector1 = v.findViewById(R.id.level3_slot_1_connector);
        level3Connector2 = v.findViewById(R.id.level3_slot_2_connector);
        level3Connector3 = v.findViewById(R.id.level3_slot_3_connector);
        level3Connector4 = v.findViewById(R.id.level3_slot_4_connector);
        level3Connector5 = v.findViewById(R.id.level3_slot_5_connector);
        level3Connector6 = v.findViewById(R.id.level3_slot_6_connector);
        level3ConnectorBar = v.findViewById(R.id.level3_connector);

        level4Slot1 = v.findViewById(R.id.level4_slot_1);
        level4Slot2 = v.findViewById(R.id.level4_slot_2);
        level4Slot3 = v.findViewById(R.id.level4_slot_3);
        level4Slot4 = v.findViewById(R.id.level4_slot_4);
        level4Slot5 = v.findViewById(R.id.level4_slot_5);
        level4Slot6 = v.findViewById(R.id.level4_slot_6);

        // The list is cleared first, so a recreated view does not leave stale or repeated slots in
        // it.
        nodeViews.clear();
        nodeViews.add(tvIcon);
        nodeViews.add(level2Slot1);
        nodeViews.add(level2Slot2);
        nodeViews.add(level2Slot3);
        nodeViews.add(level2Slot4);
        nodeViews.add(level3Slot1);
        nodeViews.add(level3Slot2);
        nodeViews.add(level3Slot3);
        nodeViews.add(level3Slot4);
        nodeViews.add(level3Slot5);
        nodeViews.add(level3Slot6);
        nodeViews.add(level4Slot1);
        nodeViews.add(level4Slot2);
        nodeViews.add(level4Slot3);
        nodeViews.add(level4Slot4);
        nodeViews.add(level4Slot5);
        nodeViews.add(level4Slot6);

        for (View view : nodeViews) {
            bindClickListeners(view);
        }

        // Runs after every slot field is assigned, because drawing the tree reaches slots through
        // getSlotView.
        refreshAllNodes();

    }

    @Override
    protected boolean interceptResult(CommandReply t, ControllerResultEvent event) {
        if (t.code == ResultCode.OK.code && t.cmd.equals("set_hdmi_source_list")) {
            DebugLog.debugPrint("CCSystemArchitectureDiagramFragment", "onHandleResponse cmd_set_hdmi_source_list OK");
            refreshFromCache();
            return true;
        }
        return super.interceptResult(t, event);
    }

    /**
     * Row and 1-based slot within it. The defaults point at the TV slot; computeLevelPosition sets
     * both to -1 for an address that maps to no slot.
     */
    public static class LevelPosition {
        public int level = 1;
        public int position = 1;

        @Override
        public String toString() {
            return "[level=" + level + ", pos=" + position +"]";
        }
    }
}
