/*
 * Decodes electric meter replies for protocol 036 into a PowerStatus, using the device's bianbi
 * ratio, which defaults to 1. The command id routes the parse. The 0164h query decodes power
 * values and sets resultRead. The part B query decodes voltages and currents and sets partBRead.
 * The auto query, or a null command, computes net energy and sets stateValid. Each reply type
 * keeps its own flag and hex copy, so results from several replies can build up in the same status
 * object.
 */
package app.modbus.parser;

import android.text.TextUtils;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.PowerStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class ElectricMeter036QueryParser extends AbstractModbus485ControllerParser {
    public ElectricMeter036QueryParser() {
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState status) {
        if (status instanceof PowerStatus) {
            PowerStatus powerStatus = (PowerStatus) status;
            // A status whose session has no device controller is not parsed: the error is logged
            // and null is returned.
            DeviceControllerObject device = ControllerManager.getInstance().findSmartDeviceControllerObject(status.sessionId);
            if (device == null) {
                DebugLog.logError("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + command.tag);
                return null;
            } else {
                float bianbiRatio;
                // If bianbi is null or empty the ratio is 1, so raw values are only scaled by
                // their fixed factors; a non-numeric string throws NumberFormatException.
                if (!TextUtils.isEmpty(device.bianbi)) {
                    bianbiRatio = Float.valueOf(device.bianbi).floatValue();
                } else {
                    bianbiRatio = 1.0F;
                }

                DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand bianbi=" + bianbiRatio);
                // A null command or command_query_auto falls through to the energy parse below;
                // 0164h and part B return from inside; any other id returns null.
                if (command != null) {
                    int commandID = command.commandId;
                    if (commandID != R.id.command_query_auto) {
                        if (commandID == R.id.command_query_0164h_status_for_protocol_036) {
                            // The three power values are 32-bit words at offsets 12, 28 and 44,
                            // each signed and scaled by ratio * 0.001. With ratio 1, a raw 2500
                            // gives 2.5.
                            powerStatus.activePower = (float) ByteUtils.toSigned32(ByteUtils.readInt(powerStatus.rawBytes, 12)) * bianbiRatio * 0.001F;
                            powerStatus.powerFactor = (float) ByteUtils.toSigned32(ByteUtils.readInt(powerStatus.rawBytes, 28)) * bianbiRatio * 0.001F;
                            powerStatus.powerAux = (float) ByteUtils.toSigned32(ByteUtils.readInt(powerStatus.rawBytes, 44)) * bianbiRatio * 0.001F;
                            // Only voltageAux is a 16-bit value here, and it is not scaled by the
                            // ratio.
                            powerStatus.voltageAux = (float) ByteUtils.toSigned16(ByteUtils.readShortBigEndian(powerStatus.rawBytes, 54)) * 0.01F;
                            // This branch does not touch stateValid or partBRead; it records its
                            // own flag and hex copy.
                            powerStatus.resultRead = true;
                            powerStatus.fullStateHex = ByteUtils.bytesToHex(powerStatus.rawBytes, "");
                            DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_0164h_status_for_protocol_036全部状态");
                            return powerStatus;
                        }
                        if (commandID == R.id.command_query_part_b_for_protocol_036) {
                            powerStatus.voltageA = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 0) * 0.1F;
                            powerStatus.voltageB = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 2) * 0.1F;
                            powerStatus.voltageC = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 4) * 0.1F;
                            // With ratio 1, a raw current of 523 becomes 5.23.
                            powerStatus.currentA = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 6) * bianbiRatio * 0.01F;
                            powerStatus.currentB = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 8) * bianbiRatio * 0.01F;
                            powerStatus.currentC = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 10) * bianbiRatio * 0.01F;
                            DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianliuA=" + powerStatus.currentA + ", dianliuB=" + powerStatus.currentB + ", dianliuC=" + powerStatus.currentC);
                            // The scale of zerocuren depends on device.protocol. At 65 a raw 25
                            // gives 0.25, and otherwise it gives 2.5.
                            int zerocuren = ByteUtils.readShortBigEndian(powerStatus.rawBytes, 44);
                            if (device.protocol == 65) {
                                powerStatus.currentAux = (float) zerocuren * 0.01F;
                            } else {
                                powerStatus.currentAux = (float) zerocuren * 0.1F;
                            }

                            powerStatus.voltageAB = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 46) * 0.1F;
                            powerStatus.voltageCB = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 48) * 0.1F;
                            powerStatus.voltageAC = (float) ByteUtils.readShortBigEndian(powerStatus.rawBytes, 50) * 0.1F;
                            // Part B keeps its hex in partBStateHex, so fullStateHex from the
                            // 0164h reply is not overwritten.
                            powerStatus.partBRead = true;
                            powerStatus.partBStateHex = ByteUtils.bytesToHex(powerStatus.rawBytes, "");
                            DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_part_b_for_protocol_036全部状态");
                            return powerStatus;
                        }
                        return null;
                    }
                }

                // The forward total is at offset 0 and the reverse total at offset 40; only the
                // reverse total is converted with toSigned32.
                float positiveEnergy = (float) ByteUtils.readInt(powerStatus.rawBytes, 0);
                int fanxiangDianDirectTotal = ByteUtils.readInt(powerStatus.rawBytes, 40);
                float fanxiangDianTotal = (float) ByteUtils.toSigned32(fanxiangDianDirectTotal);
                DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand fanxiangDianDirectTotal = " + fanxiangDianDirectTotal + ", fanxiangDianTotal=" + fanxiangDianTotal);
                // Net energy: forward total minus the signed reverse total, scaled by the ratio
                powerStatus.energy = (positiveEnergy - fanxiangDianTotal) * bianbiRatio * 0.01F;
                DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand positiveEnergy = " + positiveEnergy + ",fanxiangDianTotal=" + fanxiangDianTotal + ", energy=" + powerStatus.energy);
                // A negative net energy is rejected. For example, a forward 100 and a reverse 150
                // with ratio 1 give (100 - 150) * 0.01 = -0.5. Energy has already been written,
                // but stateValid is not set and the caller gets null.
                if (powerStatus.energy < 0.0F) {
                    DebugLog.logError("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand: 返回电量为负数 " + device.getDisplayName());
                    return null;
                }

                powerStatus.stateValid = true;

                DebugLog.debugPrint("Modbus485_036_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 " + device.getDisplayName());
                return powerStatus;
            }
        }

        return null;
    }
}
