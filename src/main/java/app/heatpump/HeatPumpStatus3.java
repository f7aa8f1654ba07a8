/*
 * Holds one heat pump's status snapshot (temperatures, electrical readings, set points and six
 * packed bit-field words) and turns it into fault text, a labelled item list and JSON. The
 * bit-field words are read one bit at a time with ByteUtils.extractBit, both by isHeating and by
 * the fault and item builders. Fault labels come from string-array resources that are loaded once
 * into static arrays shared by all instances, so getDisplayValue and loadItems call loadLabels
 * before indexing them. The bit fields and fullStateHex are serialized and restored only while
 * hasFullState is true, and isFresh also requires that flag.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;

public class HeatPumpStatus3 extends HeatPumpTempBase implements ItemLoader {
  /**
   * Cached on first use by loadLabels. Bit i of the matching fault word selects entry i, so each
   * array needs at least as many entries as the bit count passed to appendBitFlags: 32 for host,
   * 16 for the second host word and 32 for drive.
   */
  public static String[] hostFaultLabels;
  public static String[] hostFault2Labels;
  public static String[] driveFaultLabels;
  /**
   * Starts at -1. loadItems shows an E-prefixed code only when the value is above zero.
   */
  public int faultCode;
  /**
   * Controls the JSON round trip of the bit-field words and fullStateHex, and isFresh requires it.
   */
  public boolean hasFullState;
  public float hotWaterSetTemperature;
  public float hotWaterTankReturnDiff;
  public float hotWaterTankSetTemperature;
  /**
   * Packed bit-field words that are decoded bit by bit for display. copyStatusFrom, toJson and
   * fromJson move them as a group together with hasFullState.
   */
  public int faultStatusDrive;
  public int faultStatusHost;
  public int faultStatusHost2;
  public String fullStateHex;
  public int outputStatusHost;
  public int runningStatusDrive;
  public int runningStatusHost;
  /**
   * -1 means unknown. It is saved and restored as lastWorkMode whether or not hasFullState is set.
   */
  public int workMode;
  public float setTemperature;
  public float waterTankTemperature;
  public float exhaustTemperature;
  public float coilTemperature;
  public float returnAirTemperature;
  public float coolingCoilTemperature;
  public float economizerOutletTemperature;
  public int fan1Level;
  public int fan2Level;
  public float pfcHeatsinkTemperature;
  public float ipmHeatsinkTemperature;
  public float driverAmbientTemperature;
  public float compressorCurrent;
  public float mainsVoltage;
  public float supplyVoltage;
  public float supplyCurrent;
  public int compressorModel;
  public int systemState;
  /**
   * The only set point that getSetTempFor and setTempFor read and write, whatever work mode is
   * passed.
   */
  public float waterTankSetTemperature;
  public float returnWaterSetTemperature;
  public float acHeatSetValue;
  public float acCoolSetValue;
  public float acReturnDiff;

  /**
   * Temperatures, the fault code and workMode start at -1, while the AC set values and the hot
   * water tank set point start at 0.0. Fields not named here keep Java's default of zero.
   */
  public HeatPumpStatus3() {
    super(84);
    this.setTemperature = -1.0f;
    this.waterTankTemperature = -1.0f;
    this.exhaustTemperature = -1.0f;
    this.faultCode = -1;
    this.waterTankSetTemperature = -1.0f;
    this.hotWaterSetTemperature = -1.0f;
    this.returnWaterSetTemperature = -1.0f;
    this.hotWaterTankSetTemperature = 0.0f;
    this.acHeatSetValue = 0.0f;
    this.acCoolSetValue = 0.0f;
    this.hotWaterTankReturnDiff = -1.0f;
    this.acReturnDiff = -1.0f;
    this.hasFullState = false;
    this.fullStateHex = "";
    this.outputStatusHost = 0;
    this.runningStatusHost = 0;
    this.faultStatusHost = 0;
    this.faultStatusDrive = 0;
    this.runningStatusDrive = 0;
    this.faultStatusHost2 = 0;
    this.workMode = -1;
  }

  @Override
  public int mapWorkMode(int workMode) {
    // Collapses the mode to two values: 0 stays 0, and every other value, negative ones included,
    // becomes 1.
    return workMode == 0 ? 0 : 1;
  }

  @Override
  public int mapFanSpeedCode(int fanSpeed) {
    // No fan speed mapping exists here, so every input yields -1.
    return -1;
  }

  @Override
  public int mapModeIndexFor(int workMode) {
    // Mode 2 maps to index 4. Mode 1 and any other value map to index 1.
    if (workMode == 1) {
      return 1;
    }
    if (workMode == 2) {
      return 4;
    }
    return 1;
  }

  @Override
  public float getSetTempFor(int workMode) {
    // The work mode argument is ignored because one tank set point serves all modes.
    return this.waterTankSetTemperature;
  }

  @Override
  public float[] getTempLimits() {
    // The limits depend on the index from getModeIndex. Index 1 yields 10, 20 and 7, index 4
    // yields 20, 55 and 25, and any other index yields 5, 30 and
    // ResourceMapper.defaultTemperature. A new array is built on every call.
    int modeIndex = getModeIndex();
    if (modeIndex == 1) {
      return new float[] {10.0f, 20.0f, 7.0f};
    }
    if (modeIndex == 4) {
      return new float[] {20.0f, 55.0f, 25.0f};
    }
    return new float[] {5.0f, 30.0f, ResourceMapper.defaultTemperature};
  }

  @Override
  public boolean isHeating() {
    // True when bit 4 or bit 5 of the host output word is set. These are the same bits that
    // loadItems shows as the fifth and sixth rows of the host output section.
    return ByteUtils.extractBit(this.outputStatusHost, 4) == 1
        || ByteUtils.extractBit(this.outputStatusHost, 5) == 1;
  }

  private void loadLabels() {
    // Only hostFaultLabels is checked because all three arrays are assigned together in the lines
    // below.
    if (hostFaultLabels != null) {
      return;
    }
    // Each array comes from a string-array resource through DeviceState.getStringArray2. Because
    // the fields are static, the first instance that needs them loads them for every instance.
    hostFaultLabels = DeviceState.getStringArray2(R.array.fault_host_code);
    hostFault2Labels = DeviceState.getStringArray2(R.array.fault_host_code_2);
    driveFaultLabels = DeviceState.getStringArray2(R.array.fault_drv_code);
  }

  // Appends the label of every set bit, each followed by a comma.
  private static void appendBitFlags(
      StringBuilder sb, int value, String[] labels, int bitCount) {
    // A zero value is skipped whole. The
    // labels array needs at least bitCount entries, or indexing throws. For example, value 5
    // appends labels[0] and labels[2], each followed by a comma, while empty labels are left out.
    if (value == 0) {
      return;
    }
    for (int i = 0; i < bitCount; i++) {
      // Bit i selects labels[i]. With a bitCount of 16, the upper 16 bits of the value are never
      // read.
      if (ByteUtils.extractBit(value, i) == 1) {
        String label = labels[i];
        if (label.length() > 0) {
          sb.append(label);
          sb.append(",");
        }
      }
    }
  }

  @Override
  public String getDisplayValue() {
    loadLabels();
    StringBuilder sb = new StringBuilder();
    // Order is host faults, then drive faults, then the second host word, with each appended label
    // ending in a comma.
    appendBitFlags(sb, this.faultStatusHost, hostFaultLabels, 32);
    appendBitFlags(sb, this.faultStatusDrive, driveFaultLabels, 32);
    appendBitFlags(sb, this.faultStatusHost2, hostFault2Labels, 16);
    // Drops the trailing comma, and the length check keeps charAt from throwing when no bit was
    // set. For example, host word 1 and second host word 2 with labels X and Y build "X,Y,", which
    // becomes "X,Y". If every word is zero, the result is empty.
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  @Override
  public List<NameValuePair> loadItems(Context ctx) {
    loadLabels();
    // Rows are appended in a fixed display order. The capacity of 10 is only a starting size and
    // the list grows past it.
    List<NameValuePair> items = new ArrayList<>(10);
    // Only states 0, 1 and 2 add a system state row. Any other value adds none, so the number of
    // rows can vary.
    if (this.systemState == 0) {
      items.add(new NameValuePair("\u7CFB\u7EDF\u72B6\u6001", "\u505C\u6B62"));
    } else if (this.systemState == 1) {
      items.add(new NameValuePair("\u7CFB\u7EDF\u72B6\u6001", "\u8FD0\u884C"));
    } else if (this.systemState == 2) {
      items.add(new NameValuePair("\u7CFB\u7EDF\u72B6\u6001", "\u81EA\u8EAB\u6545\u969C\u505C\u6B62"));
    }
    // The constructor's -1 and a zero both take the default-text branch. A code of 3 shows as E3.
    if (this.faultCode > 0) {
      items.add(new NameValuePair("\u6545\u969C\u4EE3\u7801", "E" + this.faultCode));
    } else {
      items.add(new NameValuePair("\u6545\u969C", DeviceState.getDefaultText()));
    }
    // The mode row text comes from ResourceMapper.getFaultText, keyed by the current mode index.
    items.add(new NameValuePair("\u6A21\u5F0F", ResourceMapper.getFaultText(ctx, getModeIndex())));
    items.add(new NameValuePair("\u8BBE\u5B9A\u6E29\u5EA6", DeviceState.formatTemperature(this.setTemperature)));
    items.add(new NameValuePair("\u51FA\u6C34\u6E29\u5EA6", DeviceState.formatTemperature(this.leaveWaterTemp)));
    items.add(new NameValuePair("\u8FDB\u6C34\u6E29\u5EA6", DeviceState.formatTemperature(this.entryWaterTemp)));
    items.add(new NameValuePair("\u5BA4\u5916\u73AF\u5883\u6E29\u5EA6", DeviceState.formatTemperature(this.indoorTemp)));
    items.add(new NameValuePair("\u5BA4\u5185\u73AF\u5883\u6E29\u5EA6", DeviceState.formatTemperature(this.extraTemp1)));
    items.add(new NameValuePair("\u6C34\u7BB1\u6E29\u5EA6", DeviceState.formatTemperature(this.waterTankTemperature)));
    items.add(new NameValuePair("\u6392\u6C14\u6E29\u5EA6", DeviceState.formatTemperature(this.exhaustTemperature)));
    items.add(new NameValuePair("\u76D8\u7BA1\u6E29\u5EA6", DeviceState.formatTemperature(this.coilTemperature)));
    items.add(new NameValuePair("\u56DE\u6C14\u6E29\u5EA6", DeviceState.formatTemperature(this.returnAirTemperature)));
    items.add(new NameValuePair("\u5236\u51B7\u76D8\u7BA1\u6E29\u5EA6", DeviceState.formatTemperature(this.coolingCoilTemperature)));
    items.add(new NameValuePair("\u589E\u7113\u51FA\u53E3\u6E29\u5EA6", DeviceState.formatTemperature(this.economizerOutletTemperature)));
    // A fan row shows the first text only when the level is exactly 1. Any other level, including
    // 2, shows the second text.
    items.add(new NameValuePair("\u98CE\u67381\u6863\u4F4D", this.fan1Level == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u98CE\u67382\u6863\u4F4D", this.fan2Level == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("PFC\u6563\u70ED\u7247\u6E29\u5EA6", DeviceState.formatTemperature(this.pfcHeatsinkTemperature)));
    items.add(new NameValuePair("IPM\u6563\u70ED\u7247\u6E29\u5EA6", DeviceState.formatTemperature(this.ipmHeatsinkTemperature)));
    items.add(new NameValuePair("\u9A71\u52A8\u677F\u73AF\u5883\u611F\u6E29\u5305\u6E29\u5EA6", DeviceState.formatTemperature(this.driverAmbientTemperature)));
    // Currents and voltages go through the ElectricalReadings formatters, while temperatures above
    // go through DeviceState.formatTemperature.
    items.add(new NameValuePair("\u538B\u7F29\u673A\u7535\u6D41\u6709\u6548\u503C", ElectricalReadings.formatCurrent(this.compressorCurrent)));
    items.add(new NameValuePair("\u6BCD\u7EBF\u7535\u538B\u6709\u6548\u503C", ElectricalReadings.formatVoltage(this.mainsVoltage)));
    items.add(new NameValuePair("\u7535\u6E90\u7535\u6D41\u6709\u6548\u503C", ElectricalReadings.formatCurrent(this.supplyCurrent)));
    items.add(new NameValuePair("\u7535\u6E90\u7535\u538B\u6709\u6548\u503C", ElectricalReadings.formatVoltage(this.supplyVoltage)));
    items.add(new NameValuePair("\u538B\u7F29\u673A\u578B\u53F7", String.valueOf(this.compressorModel)));
    items.add(new NameValuePair("\u6C34\u7BB1\u8BBE\u5B9A\u6E29\u5EA6", DeviceState.formatTemperature(this.waterTankSetTemperature)));
    items.add(new NameValuePair("\u70ED\u6C34\u8BBE\u5B9A\u6E29\u5EA6", DeviceState.formatTemperature(this.hotWaterSetTemperature)));
    items.add(new NameValuePair("\u56DE\u6C34\u8BBE\u5B9A\u6E29\u5EA6", DeviceState.formatTemperature(this.returnWaterSetTemperature)));
    items.add(new NameValuePair("\u70ED\u6C34\u6C34\u7BB1\u8BBE\u5B9A\u6E29\u5EA6", DeviceState.formatTemperature(this.hotWaterTankSetTemperature)));
    items.add(new NameValuePair("\u7A7A\u8C03\u5236\u70ED\u6E29\u5EA6\u8BBE\u5B9A\u503C", DeviceState.formatTemperature(this.acHeatSetValue)));
    items.add(new NameValuePair("\u7A7A\u8C03\u5236\u51B7\u6E29\u5EA6\u8BBE\u5B9A\u503C", DeviceState.formatTemperature(this.acCoolSetValue)));
    items.add(new NameValuePair("\u70ED\u6C34\u6C34\u7BB1\u6E29\u5EA6\u56DE\u5DEE\u8BBE\u5B9A\u503C", DeviceState.formatTemperature(this.hotWaterTankReturnDiff)));
    items.add(new NameValuePair("\u7A7A\u8C03\u6E29\u5EA6\u56DE\u5DEE\u8BBE\u5B9A\u503C", DeviceState.formatTemperature(this.acReturnDiff)));
    // Each section header row has an empty value and its sequence set to
    // NameValuePair.INITIAL_SEQUENCE. The same pattern repeats for all five sections.
    NameValuePair outputHeader = new NameValuePair("\u8F93\u51FA\u72B6\u6001(\u4E3B\u673A\u90E8\u5206)", "");
    outputHeader.sequence = NameValuePair.INITIAL_SEQUENCE;
    items.add(outputHeader);
    // Bits 0 through 15 of the host output word each become one on/off row, in bit order.
    items.add(new NameValuePair("\u56DB\u901A\u9600A", ByteUtils.extractBit(this.outputStatusHost, 0) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u56DB\u8F74\u52A0\u70ED\u5E26", ByteUtils.extractBit(this.outputStatusHost, 1) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u5E95\u76D8\u7535\u52A0\u70ED", ByteUtils.extractBit(this.outputStatusHost, 2) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u5FAA\u73AF\u6C34\u52A0\u70ED", ByteUtils.extractBit(this.outputStatusHost, 3) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u6C34\u6CF51", ByteUtils.extractBit(this.outputStatusHost, 4) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u6C34\u6CF52", ByteUtils.extractBit(this.outputStatusHost, 5) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u70ED\u6C34\u7535\u78C1\u9600", ByteUtils.extractBit(this.outputStatusHost, 6) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u5236\u51B7/\u5236\u70ED\u7535\u78C1\u9600", ByteUtils.extractBit(this.outputStatusHost, 7) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u589E\u7113\u7535\u78C1\u9600", ByteUtils.extractBit(this.outputStatusHost, 8) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u5236\u51B7\u7535\u78C1\u9600", ByteUtils.extractBit(this.outputStatusHost, 9) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u5236\u70ED\u7535\u78C1\u9600", ByteUtils.extractBit(this.outputStatusHost, 10) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u56DB\u901A\u9600B", ByteUtils.extractBit(this.outputStatusHost, 11) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u6C34\u7BB1\u7535\u52A0\u70ED", ByteUtils.extractBit(this.outputStatusHost, 12) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u4E09\u901A\u9600", ByteUtils.extractBit(this.outputStatusHost, 13) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u4E09\u901A\u9600B", ByteUtils.extractBit(this.outputStatusHost, 14) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u65C1\u901A\u9600", ByteUtils.extractBit(this.outputStatusHost, 15) == 1 ? "\u5F00" : "\u5173"));
    NameValuePair runHeader = new NameValuePair("\u8FD0\u884C\u72B6\u6001(\u4E3B\u673A\u90E8\u5206)", "");
    runHeader.sequence = NameValuePair.INITIAL_SEQUENCE;
    items.add(runHeader);
    // Only bits 0 to 8 and 16 to 19 of the host running word are listed. Bits 0 to 8 share one
    // pair of value texts. Bits 16 to 19 show their own label when the bit is set and a shared
    // text when it is clear.
    items.add(new NameValuePair("\u9AD8\u538B\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 0) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u4F4E\u538B\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 1) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u6C34\u6D41\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 2) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u9632\u51BB\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 3) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u8054\u52A8\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 4) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u5E94\u6025\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 5) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u672B\u7AEF\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 6) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u51B7\u6696\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 7) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u70ED\u6C34\u5F00\u5173", ByteUtils.extractBit(this.runningStatusHost, 8) == 1 ? "\u95ED\u5408" : "\u65AD\u5F00"));
    items.add(new NameValuePair("\u5316\u971C", ByteUtils.extractBit(this.runningStatusHost, 16) == 1 ? "\u5316\u971C" : "\u6B63\u5E38"));
    items.add(new NameValuePair("\u56DE\u6536\u51B7\u5A92", ByteUtils.extractBit(this.runningStatusHost, 17) == 1 ? "\u56DE\u6536\u51B7\u5A92" : "\u6B63\u5E38"));
    items.add(new NameValuePair("\u56DE\u6CB9", ByteUtils.extractBit(this.runningStatusHost, 18) == 1 ? "\u56DE\u6CB9" : "\u6B63\u5E38"));
    items.add(new NameValuePair("\u5728\u7EBF\u6D4B\u8BD5", ByteUtils.extractBit(this.runningStatusHost, 19) == 1 ? "\u5728\u7EBF\u6D4B\u8BD5" : "\u6B63\u5E38"));
    NameValuePair faultHeader = new NameValuePair("\u6545\u969C\u72B6\u6001(\u4E3B\u673A\u90E8\u5206)", "");
    faultHeader.sequence = NameValuePair.INITIAL_SEQUENCE;
    items.add(faultHeader);
    // This section combines both host fault words, and drive faults get their own section below. A
    // trailing comma is removed, and an empty result falls back to the default text.
    StringBuilder sb = new StringBuilder();
    appendBitFlags(sb, this.faultStatusHost, hostFaultLabels, 32);
    appendBitFlags(sb, this.faultStatusHost2, hostFault2Labels, 16);
    if (sb.length() > 0) {
      if (sb.charAt(sb.length() - 1) == ',') {
        sb.deleteCharAt(sb.length() - 1);
      }
      items.add(new NameValuePair("\u6545\u969C", sb.toString()));
    } else {
      items.add(new NameValuePair("\u6545\u969C", DeviceState.getDefaultText()));
    }
    NameValuePair driveRunHeader = new NameValuePair("\u8FD0\u884C\u72B6\u6001(\u9A71\u52A8\u90E8\u5206)", "");
    driveRunHeader.sequence = NameValuePair.INITIAL_SEQUENCE;
    items.add(driveRunHeader);
    // Bits 0 to 7 of the drive running word, one row each.
    items.add(new NameValuePair("PFC\u5F00\u5173\u72B6\u6001", ByteUtils.extractBit(this.runningStatusDrive, 0) == 1 ? "\u5F00" : "\u5173"));
    items.add(new NameValuePair("\u662F\u5426\u5F31\u78C1", ByteUtils.extractBit(this.runningStatusDrive, 1) == 1 ? "\u662F" : "\u5426"));
    items.add(new NameValuePair("\u6A21\u5757\u9AD8\u6E29\u9650\u989D", ByteUtils.extractBit(this.runningStatusDrive, 2) == 1 ? "\u9AD8\u6E29\u9650\u989D" : "\u6B63\u5E38\u5347\u964D\u9891"));
    items.add(new NameValuePair("\u6A21\u5757\u9AD8\u6E29\u964D\u9891", ByteUtils.extractBit(this.runningStatusDrive, 3) == 1 ? "\u9AD8\u6E29\u964D\u9891" : "\u6B63\u5E38\u5347\u964D\u9891"));
    items.add(new NameValuePair("\u4EA4\u6D41\u4F4E\u7535\u538B\u9650\u989D", ByteUtils.extractBit(this.runningStatusDrive, 4) == 1 ? "\u4F4E\u7535\u538B\u9650\u989D" : "\u6B63\u5E38\u5347\u964D\u9891"));
    items.add(new NameValuePair("\u5145\u7535\u7535\u8DEF\u72B6\u6001", ByteUtils.extractBit(this.runningStatusDrive, 5) == 1 ? "\u5B8C\u6210" : "\u6CA1\u6709\u5B8C\u6210"));
    items.add(new NameValuePair("\u542F\u52A8\u5931\u8D25", ByteUtils.extractBit(this.runningStatusDrive, 6) == 1 ? "\u662F" : "\u5426"));
    items.add(new NameValuePair("\u7535\u6E90\u7C7B\u578B", ByteUtils.extractBit(this.runningStatusDrive, 7) == 1 ? "\u4E09\u76F8" : "\u5355\u76F8"));
    NameValuePair driveFaultHeader = new NameValuePair("\u6545\u969C\u72B6\u6001(\u9A71\u52A8\u90E8\u5206)", "");
    driveFaultHeader.sequence = NameValuePair.INITIAL_SEQUENCE;
    items.add(driveFaultHeader);
    // Reuses the builder from the host fault section. Clearing it first keeps host fault labels
    // out of the drive fault row.
    sb.setLength(0);
    appendBitFlags(sb, this.faultStatusDrive, driveFaultLabels, 32);
    if (sb.length() > 0) {
      if (sb.charAt(sb.length() - 1) == ',') {
        sb.deleteCharAt(sb.length() - 1);
      }
      items.add(new NameValuePair("\u6545\u969C", sb.toString()));
    } else {
      items.add(new NameValuePair("\u6545\u969C", DeviceState.getDefaultText()));
    }
    return items;
  }

  @Override
  public void onValueChanged(int value1, int value2) {
    // value1 is not used. A positive value2 sets fanSpeed to 1 and stores value2 as modelType.
    // Zero or a negative value only sets fanSpeed to 0 and leaves modelType unchanged.
    if (value2 > 0) {
      this.fanSpeed = 1;
      this.modelType = value2;
      return;
    }
    this.fanSpeed = 0;
  }

  @Override
  public void setTempFor(int workMode, float temperature) {
    // Writes the single tank set point whatever the mode, matching getSetTempFor.
    this.waterTankSetTemperature = temperature;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    // Adds to the parent's JSON. fromJson reads the same keys, so renaming one here breaks
    // restoring saved state.
    JSONObject root = super.toJson();
    root.put("input_register_01h_is_full", this.hasFullState);
    root.put("lastWorkMode", this.workMode);
    // The bit-field words and fullStateHex are written only when the state is full, mirroring the
    // guard in fromJson.
    if (this.hasFullState) {
      root.put("input_register_01h_fullStateByteHexString", this.fullStateHex);
      root.put("output_status_host_model", this.outputStatusHost);
      root.put("running_status_host_model", this.runningStatusHost);
      root.put("fault_status_host_model", this.faultStatusHost);
      root.put("fault_status_drive_model", this.faultStatusDrive);
      root.put("running_status_drive_model", this.runningStatusDrive);
      root.put("fault_status_host_model_2", this.faultStatusHost2);
    }
    return root;
  }

  @Override
  public boolean isFresh() {
    // A fresh parent state is not enough on its own; hasFullState must also be set.
    return super.isFresh() && this.hasFullState;
  }

  public void copyStatusFrom(HeatPumpStatus3 source) {
    // Copies only the six bit-field words, the full-state flag and fullStateHex. Temperatures, set
    // points and workMode stay as they were, and source must not be null.
    this.outputStatusHost = source.outputStatusHost;
    this.runningStatusHost = source.runningStatusHost;
    this.faultStatusHost = source.faultStatusHost;
    this.faultStatusDrive = source.faultStatusDrive;
    this.runningStatusDrive = source.runningStatusDrive;
    this.faultStatusHost2 = source.faultStatusHost2;
    this.hasFullState = source.hasFullState;
    this.fullStateHex = source.fullStateHex;
  }

  @Override
  public void fromJson(JSONObject root) {
    super.fromJson(root);
    // A missing lastWorkMode restores -1, the constructor's unknown value.
    this.workMode = root.optInt("lastWorkMode", -1);
    this.hasFullState = root.optBoolean("input_register_01h_is_full", false);
    // When the flag is false, the bit-field words and fullStateHex keep their current values
    // instead of being reset. Inside the branch, a missing word key reads as 0, since optInt
    // without a default returns 0.
    if (this.hasFullState) {
      this.fullStateHex = root.optString(
          "input_register_01h_fullStateByteHexString", "");
      this.outputStatusHost = root.optInt("output_status_host_model");
      this.runningStatusHost = root.optInt("running_status_host_model");
      this.faultStatusHost = root.optInt("fault_status_host_model");
      this.faultStatusDrive = root.optInt("fault_status_drive_model");
      this.runningStatusDrive = root.optInt("running_status_drive_model");
      this.faultStatusHost2 = root.optInt("fault_status_host_model_2");
    }
  }
}
