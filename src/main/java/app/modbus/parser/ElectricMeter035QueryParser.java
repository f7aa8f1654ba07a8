/*
 * Decodes electric meter replies for protocol 035 into a StatusReadResult. The device is looked up
 * by session to get its ratio string bianbi, which scales currents, power values and energy. The
 * command id selects the parse. The 0000h status query decodes one settings byte. The auto query,
 * or a null command, decodes the full measurement block. Any other id yields null. All values are
 * read from the result's rawBytes and written back into the same object.
 */
package app.modbus.parser;

import android.text.TextUtils;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.StatusReadResult;
import app.util.DebugLog;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

public class ElectricMeter035QueryParser extends AbstractModbus485ControllerParser {
    public ElectricMeter035QueryParser() {
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState status) {
        if (status instanceof StatusReadResult) {
            StatusReadResult statusReadResult = (StatusReadResult) status;
            // Without a matching device controller nothing is parsed: the error is logged and null
            // is returned, so no field of the result changes.
            DeviceControllerObject device = ControllerManager.getInstance().findSmartDeviceControllerObject(status.sessionId);
            if (device == null) {
                DebugLog.logError("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + command.tag);
                return null;
            } else {
                float bianbiRatio;
                // TextUtils.isEmpty is true for null or empty, and the ratio then defaults to 80.
                // A non-numeric bianbi makes Float.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(device.bianbi)) {
                    bianbiRatio = Float.valueOf(device.bianbi).floatValue();
                } else {
                    bianbiRatio = 80.0F;
                }

                DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand bianbi=" + bianbiRatio);
                // A null command or command_query_auto skips this block and takes the full parse
                // below; the 0000h command returns from inside it; every other id returns null.
                if (command != null) {
                    int commandID = command.commandId;
                    if (commandID != R.id.command_query_auto) {
                        if (commandID == R.id.command_query_0000h_status_for_protocol_035) {
                            // Byte 1 is read unsigned. Codes 1 to 4 map to 9600, 4800, 2400 and
                            // 1200 in phaseType, and any other code leaves phaseType as it was.
                            int baudCode = ByteUtils.unsignedByteAt(statusReadResult.rawBytes, 1);
                            if (baudCode == 1) {
                                statusReadResult.phaseType = 9600;
                            } else if (baudCode == 2) {
                                statusReadResult.phaseType = 4800;
                            } else if (baudCode == 3) {
                                statusReadResult.phaseType = 2400;
                            } else if (baudCode == 4) {
                                statusReadResult.phaseType = 1200;
                            }

                            // This reply is flagged through resultRead, not stateValid, so it
                            // stays apart from the full measurement parse.
                            statusReadResult.resultRead = true;
                            statusReadResult.fullStateHex = ByteUtils.bytesToHex(statusReadResult.rawBytes, "");
                            DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_0000h_status_for_protocol_035全部状态");
                            return statusReadResult;
                        }
                        return null;
                    }
                }

                // The reverse total is read first from offset 0 and is only used at the end to
                // compute the net energy.
                int fanxiangDianDirectTotal = ByteUtils.readInt(statusReadResult.rawBytes, 0);
                float fanxiangDianTotal = (float) ByteUtils.toSigned32(fanxiangDianDirectTotal);
                DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand fanxiangDianDirectTotal = " + fanxiangDianDirectTotal + ", fanxiangDianTotal=" + fanxiangDianTotal);
                // Line voltages are in tenths, so a raw 2200 becomes 220.0.
                statusReadResult.voltageA = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 112) * 0.1F;
                statusReadResult.voltageB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 114) * 0.1F;
                statusReadResult.voltageC = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 116) * 0.1F;
                statusReadResult.voltageAB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 118) * 0.1F;
                statusReadResult.voltageCB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 120) * 0.1F;
                statusReadResult.voltageAC = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 122) * 0.1F;
                // Currents are raw times ratio times 0.01, so a raw 150 with the default ratio 80
                // gives 150 * 80 * 0.01 = 120.0.
                statusReadResult.currentA = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 124) * bianbiRatio * 0.01F;
                statusReadResult.currentB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 126) * bianbiRatio * 0.01F;
                statusReadResult.currentC = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 128) * bianbiRatio * 0.01F;
                DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianliuA=" + statusReadResult.currentA + ", dianliuB=" + statusReadResult.currentB + ", dianliuC=" + statusReadResult.currentC);
                // These three values go through toSigned16 before scaling by ratio * 0.001.
                statusReadResult.activePower = (float) ByteUtils.toSigned16(ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 132)) * bianbiRatio * 0.001F;
                statusReadResult.powerFactor = (float) ByteUtils.toSigned16(ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 140)) * bianbiRatio * 0.001F;
                statusReadResult.powerAux = (float) ByteUtils.toSigned16(ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 148)) * bianbiRatio * 0.001F;
                // From here on the values are not multiplied by the ratio.
                statusReadResult.voltageAux = (float) ByteUtils.toSigned16(ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 156)) * 0.01F;
                statusReadResult.currentAux = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 164) * 0.1F;
                statusReadResult.reactivePowerA = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 166) * 0.001F;
                statusReadResult.reactivePowerB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 168) * 0.001F;
                statusReadResult.reactivePowerC = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 170) * 0.001F;
                statusReadResult.apparentPowerA = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 172) * 0.001F;
                statusReadResult.apparentPowerB = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 174) * 0.001F;
                statusReadResult.apparentPowerC = (float) ByteUtils.readShortBigEndian(statusReadResult.rawBytes, 176) * 0.001F;
                // The forward total is not passed through toSigned32, unlike the reverse total.
                // For example, a forward 12345 and a reverse -5 with ratio 80 give (12345 + 5) *
                // 80 * 0.01 = 9880.0.
                float positiveEnergy = (float) ByteUtils.readInt(statusReadResult.rawBytes, 178);
                // Net energy: forward total minus the signed reverse total, scaled by the ratio
                statusReadResult.energy = (positiveEnergy - fanxiangDianTotal) * bianbiRatio * 0.01F;
                DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand positiveEnergy = " + positiveEnergy + ",fanxiangDianTotal=" + fanxiangDianTotal + ", energy=" + statusReadResult.energy);
                // The energy is stored and stateValid is set even when the result is negative.
                statusReadResult.stateValid = true;

                DebugLog.debugPrint("Modbus485_035_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
                return statusReadResult;
            }
        }

        return null;
    }
}
