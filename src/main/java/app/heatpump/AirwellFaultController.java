/*
 * Models one heat pump unit for display: public fields hold its set point, measured temperatures,
 * heater state and three fault registers. The overridden methods map mode values, supply a single
 * shared set point and per-mode temperature limits, and build a list of labelled name/value rows.
 * Fault text comes from a static JSON table parsed once when the class loads. The table holds an
 * array of fault entries keyed by display code, plus three comma-separated lists of sixteen codes,
 * one list per fault register. loadItems asks hasDisplayContent whether any register is positive,
 * then getDisplayValue decodes each positive register through buildFaultCodeText, which looks up
 * the code for every set bit with findFaultDesc.
 */
package app.heatpump;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.DebugLog;
import app.util.ByteUtils;

/**
 * Extends HeatPumpTempBase and implements ItemLoader through loadItems; isPowerOn, getModeIndex,
 * isHeating, leaveWaterTemp and entryWaterTemp are not declared here and are inherited members
 * used by loadItems and getTempLimits.
 */
public class AirwellFaultController extends HeatPumpTempBase implements ItemLoader {
    public int operationMode = 0;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one, so this starting
     * value sits just above zero rather than being a large negative number.
     */
    public float register8Value = Float.MIN_VALUE;

    /**
     * targetTemp is the one set point that getSetTempFor returns for every mode; outletTemp,
     * tankOutTemp and tankInTemp are only formatted for display in loadItems.
     */
    public float targetTemp;
    public float outletTemp;
    public int electricHeat;
    public int pumpMode;
    public int fanMode;
    public float tankOutTemp;
    public float tankInTemp;
    /**
     * Each fault register is read as 16 bits: buildFaultCodeText examines only bits 0 to 15, and
     * hasDisplayContent and getDisplayValue treat zero and negative values alike as no fault.
     */
    public int faultBits1;
    public int faultBits2;
    public int faultBits3;

    /**
     * Parsed once in the static initializer and shared by every instance; it stays null if parsing
     * throws, and getDisplayValue checks for that before any lookup.
     */
    public static JSONObject faultTable;

    static {
        try {
            // Each MQHD_fault entry pairs a display code (fault_show) with description, reason and
            // remedy strings, but only fault_des is read here. Codes in the three register lists
            // that have no entry, such as BA, DC, E2 or the trailing 00 pair, resolve to an empty
            // description, and 87 shares its description with DB.
            String json = "{\n" +
                    "    \"MQHD_fault\":[\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D8\",\n" +
                    "                  \"fault_des\":\"压力开关断开/短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D5\",\n" +
                    "                  \"fault_des\":\"交流过压或电压不够\",\n" +
                    "                  \"fault_reason\":\"外部电源不稳定\",\n" +
                    "                  \"fault_solve\":\"检查供电线路,保证供电\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B7\",\n" +
                    "                  \"fault_des\":\"LWT 断开/短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B2\",\n" +
                    "                  \"fault_des\":\"IRT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B5\",\n" +
                    "                  \"fault_des\":\"EWT 坏\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D7\",\n" +
                    "                  \"fault_des\":\"没有通讯(ODU与HYDI)\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 主板或HYDI板坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换主板或HYDI板\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"A5\",\n" +
                    "                  \"fault_des\":\"OCT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"A6\",\n" +
                    "                  \"fault_des\":\"CTT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"A7\",\n" +
                    "                  \"fault_des\":\"HST 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"A9\",\n" +
                    "                  \"fault_des\":\"OAT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B1\",\n" +
                    "                  \"fault_des\":\"OMT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B3\",\n" +
                    "                  \"fault_des\":\"RGT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B6\",\n" +
                    "                  \"fault_des\":\"RLT 断开或短路\",\n" +
                    "                  \"fault_reason\":\"1 插头未插到位\\n2 传感器接触不良\\n3 传感器线坏\\n4 传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"B9\",\n" +
                    "                  \"fault_des\":\"高压保护\",\n" +
                    "                  \"fault_reason\":\"1 制冷系统进入空气或有杂质\\n2 换热器通风不良,排气 压力过高\\n3 高压开关坏\\n4 控制器故障\\n5 冷媒过多\",\n" +
                    "                  \"fault_solve\":\"1 重新抽真空加注制冷剂\\n2 保持换热器周边通畅\\n3 更换高压开关\\n4 更换控制器\\n5 放掉多余的冷媒\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"BB\",\n" +
                    "                  \"fault_des\":\"低压保护\",\n" +
                    "                  \"fault_reason\":\"1 制冷系统结冰或有泄漏\\n2 水流量过低或没有水\\n3 低压开关坏\\n4 控制器故障\",\n" +
                    "                  \"fault_solve\":\"1 检出泄漏点补漏并重新抽真空加注制冷剂\\n2 检查水系统,并保持正 常水流量\\n3 更换低压开关\\n4 更换控制器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"BC\",\n" +
                    "                  \"fault_des\":\"与压缩机驱动没有通讯\",\n" +
                    "                  \"fault_reason\":\"1 插头接触不良\\n2 驱动或控制器已坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接通讯线\\n2 更换驱动或控制器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D1\",\n" +
                    "                  \"fault_des\":\"压缩机IPM故障或压缩机电流传感器故障\",\n" +
                    "                  \"fault_reason\":\"1 硬件电子信号问题\",\n" +
                    "                  \"fault_solve\":\"1 检查所有的连线和跳线设置,如果正常,则更换控制器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D2\",\n" +
                    "                  \"fault_des\":\"没有水流量或水泵过热\",\n" +
                    "                  \"fault_reason\":\"1 没有流量或流量过低\\n2 水泵过热保护\\n3 水泵或水系有堵塞\",\n" +
                    "                  \"fault_solve\":\"1 检查水流量\\n2 清理水系统杂物,待水泵冷却后再启动\\n3 更换水泵或检查水路系统\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D3\",\n" +
                    "                  \"fault_des\":\"制冷剂泄漏\",\n" +
                    "                  \"fault_reason\":\"1 制冷系统焊接不好\",\n" +
                    "                  \"fault_solve\":\"1 找出泄漏点并焊接好, 重新加注制冷剂\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D4\",\n" +
                    "                  \"fault_des\":\"直流过压或电压不够\",\n" +
                    "                  \"fault_reason\":\"1 外部电源不稳定\",\n" +
                    "                  \"fault_solve\":\"1 检查供电线路,保证供电\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"D9\",\n" +
                    "                  \"fault_des\":\"IDU与ODU能力不匹配 ODU能力匹配丢失未定义ODU能力\",\n" +
                    "                  \"fault_reason\":\"1 参数设置不正确\",\n" +
                    "                  \"fault_solve\":\"1 更新控制器程序\\n2 检查跳线设置\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"DA\",\n" +
                    "                  \"fault_des\":\"无通讯\",\n" +
                    "                  \"fault_reason\":\"1 通讯线路问题或控制器坏\",\n" +
                    "                  \"fault_solve\":\"1 检查连接线,如果是好的,那么更换控制器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"DB\",\n" +
                    "                  \"fault_des\":\"系统功率过大\",\n" +
                    "                  \"fault_reason\":\"1 压缩机堵塞\",\n" +
                    "                  \"fault_solve\":\"1 更换压缩机\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"87\",\n" +
                    "                  \"fault_des\":\"系统功率过大\",\n" +
                    "                  \"fault_reason\":\"1 压缩机堵塞\",\n" +
                    "                  \"fault_solve\":\"1 更换压缩机\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"DE\",\n" +
                    "                  \"fault_des\":\"散热片过热\",\n" +
                    "                  \"fault_reason\":\"1 室外温度过高\\n2 HST传感器坏\",\n" +
                    "                  \"fault_solve\":\"1 检查机组周边换热器通风\\n2 更换HST传感器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E3\",\n" +
                    "                  \"fault_des\":\"化霜\",\n" +
                    "                  \"fault_reason\":\"1 机组为化霜模式\",\n" +
                    "                  \"fault_solve\":\"1 检查OCT或控制器软件\\n2 检查机组周边换热器通风\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E4\",\n" +
                    "                  \"fault_des\":\"压缩机过热\",\n" +
                    "                  \"fault_reason\":\"1 系统有堵或压缩机堵塞\",\n" +
                    "                  \"fault_solve\":\"1 检查系统并去除堵塞物\\n2 更换压缩机\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E5\",\n" +
                    "                  \"fault_des\":\"压缩机过电流\",\n" +
                    "                  \"fault_reason\":\"1 压缩机堵塞\\n2 制冷剂过多\\n3 配线问题\",\n" +
                    "                  \"fault_solve\":\"1 更换压缩机\\n2 检查高低压开关,如果高,放掉一部分制冷剂\\n3 检查配线\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E7\",\n" +
                    "                  \"fault_des\":\"室外风机没有反馈\",\n" +
                    "                  \"fault_reason\":\"1 风机连接线未插好\\n2 风机电容或电机已坏\",\n" +
                    "                  \"fault_solve\":\"1 重新连接\\n2 更换电容或更换电机\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E8\",\n" +
                    "                  \"fault_des\":\"室外风机IPM\",\n" +
                    "                  \"fault_reason\":\"1 硬件电子信号问题\",\n" +
                    "                  \"fault_solve\":\"1 检查配线,如果正常,更换控制器\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"E9\",\n" +
                    "                  \"fault_des\":\"压缩机锁死\",\n" +
                    "                  \"fault_reason\":\"1 有些时候压缩机不是一直有电\",\n" +
                    "                  \"fault_solve\":\"1 室内机复位\\n2 重启室外机\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"EA\",\n" +
                    "                  \"fault_des\":\"室内换热器防冻结\",\n" +
                    "                  \"fault_reason\":\"1 制冷系统有堵\\n2 进水温度过低\",\n" +
                    "                  \"fault_solve\":\"1 检查系统和进水温度\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"EB\",\n" +
                    "                  \"fault_des\":\"系统运转不正常\",\n" +
                    "                  \"fault_reason\":\"1 制热模式连续15分钟以上LWT<EWT-2度\",\n" +
                    "                  \"fault_solve\":\"1 检查水温度/或传感器是否连接正确\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"ED\",\n" +
                    "                  \"fault_des\":\"传感器压力故障\",\n" +
                    "                  \"fault_reason\":\"1 压力传感器故障\",\n" +
                    "                  \"fault_solve\":\"1 检查排气压力传感器 ICT\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"FC\",\n" +
                    "                  \"fault_des\":\"室外换热器过热\",\n" +
                    "                  \"fault_reason\":\"1 换热器通风不好\\n2 制冷剂过多\",\n" +
                    "                  \"fault_solve\":\"1 检查机组周边换热器通风\\n2 放掉部分制冷剂\"\n" +
                    "                  },\n" +
                    "                  {\n" +
                    "                  \"fault_show\":\"FD\",\n" +
                    "                  \"fault_des\":\"超过运行条件\",\n" +
                    "                  \"fault_reason\":\"1 环境超过压缩机运行范围\",\n" +
                    "                  \"fault_solve\":\"1 不运行机组\"\n" +
                    "                  }\n" +
                    "                  ],\n" +
                    "    \"MQHD_fault_code_1\":\"A5,A6,A7,A9,B1,B2,B3,B5,B6,B7,B9,BB,BC,BA,D1,D2\",\n" +
                    "    \"MQHD_fault_code_2\":\"D3,D4,D5,D7,D8,D9,DA,DB,DC,DD,DE,E3,E2,E4,E5,E6\",\n" +
                    "    \"MQHD_fault_code_3\":\"E8,E9,EA,EB,ED,F1,F3,F5,F7,F9,FC,FD,87,89,00,00\"\n" +
                    "}";
            // Parsing finishes before the assignment, so a JSONException leaves faultTable at its
            // default null rather than holding a partial object.
            faultTable = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with every fault register at zero, so hasDisplayContent is false and the fault row
     * shows the default text until a register is given a positive value.
     */
    public AirwellFaultController() {
        super(6);
        this.targetTemp = 7.0F;
        this.outletTemp = 0.0F;
        this.electricHeat = 0;
        this.pumpMode = 0;
        this.fanMode = 0;
        this.tankOutTemp = 0.0F;
        this.tankInTemp = 0.0F;
        this.faultBits1 = 0;
        this.faultBits2 = 0;
        this.faultBits3 = 0;
    }

    /**
     * Linear search over MQHD_fault that returns the first entry whose fault_show matches. Codes
     * listed in a register but absent from the array, such as "BA", resolve to "". A parse
     * error on a malformed entry also yields "".
     */
    private static String findFaultDesc(String code) {
        try {
            // There is no null check on faultTable here; findFaultDesc is reached only through
            // getDisplayValue, which calls buildFaultCodeText inside its own null check.
            JSONArray arr = faultTable.getJSONArray("MQHD_fault");
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optString returns an empty string for a missing fault_show, so such an entry
                // never matches a non-empty code.
                if (obj.optString("fault_show").equals(code)) {
                    // The first match wins, so if a code appeared twice the earlier entry's
                    // description would be used.
                    return obj.optString("fault_des");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns one 16-bit fault register into text of the form "[A5]desc,[D2]desc" using that
     * register's code list. It returns an empty string when no bit is set or when the list does
     * not split into exactly 16 codes.
     */
    private static String buildFaultCodeText(int bits, String codeStr) {
        // A missing list key makes optString return "", and split then yields one empty element,
        // so the length check rejects it; split also drops trailing empty strings, so a list
        // ending in commas fails the check too.
        String[] codes = codeStr.split(",");
        if (codes.length != 16) {
            // The log message includes the rejected list, so the log shows exactly what was split.
            DebugLog.logError("Modbus485_006_Airwell_achost_Controller", "getErrorCodeHexString errors数组长度不符合，必须是16个， 现在是" + codeStr);
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Bit i of the register selects the code listed at position 15 - i.
        for (int i = 0; i < 16; i++) {
            // Example: with bits = 0x8001 and extractBit reporting 1 at i = 0 and i = 15, the loop
            // emits codes[15] = D2 first and codes[0] = A5 second, giving "[D2]...,[A5]..." in
            // ascending bit order.
            int bit = ByteUtils.extractBit(bits, i);
            if (bit == 1 && i != -1) {
                String code = codes[15 - i];
                // Empty slots, such as those produced by adjacent commas, are skipped without
                // output; the 00 placeholders are not empty and still print as [00] followed by an
                // empty description.
                if (!TextUtils.isEmpty(code)) {
                    // A comma is written only between entries, never before the first one.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("[").append(code).append("]");
                    sb.append(findFaultDesc(code));
                }
            }
        }
        return sb.toString();
    }

    @Override
    public int mapModeIndexFor(int value) {
        int mode = value;
        if (value == 1) {
            mode = 1;
        } else if (value == 3) {
            mode = 3;
        } else if (value == 4) {
            mode = 4;
        } else if (value == 0) {
            mode = 9;
        }
        return mode;
    }

    @Override
    public int mapFanSpeedCode(int value) {
        return -1;
    }

    @Override
    public float getSetTempFor(int modeIndex) {
        return this.targetTemp;
    }

    @Override
    public void setTempFor(int modeIndex, float temp) {
        this.targetTemp = temp;
    }

    @Override
    public float[] getTempLimits() {
        int modeIndex = getModeIndex();
        if (modeIndex == 1) {
            return new float[]{5.0F, 20.0F, 10.0F};
        } else if (modeIndex == 4) {
            return new float[]{25.0F, 55.0F, 25.0F};
        } else {
            return new float[]{5.0F, 30.0F, ResourceMapper.defaultTemperature};
        }
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        // Builds eleven rows in a fixed display order; the capacity of 10 only sizes the backing
        // array, and the list grows to hold the eleventh row.
        List<NameValuePair> additional = new ArrayList<>(10);
        additional.add(new NameValuePair("系统状态", isPowerOn() ? "开启" : "关闭"));
        additional.add(new NameValuePair("模式", ResourceMapper.getFaultText(context, getModeIndex())));
        additional.add(new NameValuePair("设定出水温度", DeviceState.formatTemperature(this.targetTemp)));
        additional.add(new NameValuePair("实际出水温度", DeviceState.formatTemperature(this.outletTemp)));
        // Any non-zero electricHeat value counts as on.
        additional.add(new NameValuePair("电加热", this.electricHeat != 0 ? "开启" : "关闭"));
        additional.add(new NameValuePair("板换冷媒出口温度", DeviceState.formatTemperature(this.tankOutTemp)));
        additional.add(new NameValuePair("板换冷媒进口温度", DeviceState.formatTemperature(this.tankInTemp)));
        // leaveWaterTemp and entryWaterTemp are inherited fields, separate from the outletTemp and
        // tank temperatures declared in this class.
        additional.add(new NameValuePair("出水温度", DeviceState.formatTemperature(this.leaveWaterTemp)));
        additional.add(new NameValuePair("进水温度", DeviceState.formatTemperature(this.entryWaterTemp)));
        additional.add(new NameValuePair("水泵模式", isHeating() ? "启用" : "禁用"));
        // The fault row is always added: it holds the decoded fault text when any register is
        // positive and DeviceState.getDefaultText() otherwise. If faultTable is null, the decoded
        // text is empty even though a register is set.
        if (hasDisplayContent()) {
            additional.add(new NameValuePair("故障", getDisplayValue()));
        } else {
            additional.add(new NameValuePair("故障", DeviceState.getDefaultText()));
        }
        return additional;
    }

    @Override
    public String getDisplayValue() {
        StringBuilder sb = new StringBuilder();
        if (faultTable != null) {
            if (this.faultBits1 > 0) {
                sb.append(buildFaultCodeText(this.faultBits1, faultTable.optString("MQHD_fault_code_1")));
            }
            if (this.faultBits2 > 0) {
                // The separator is added only when earlier text exists, so a skipped or empty
                // first segment does not leave a leading comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(buildFaultCodeText(this.faultBits2, faultTable.optString("MQHD_fault_code_2")));
            }
            if (this.faultBits3 > 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(buildFaultCodeText(this.faultBits3, faultTable.optString("MQHD_fault_code_3")));
            }
        } else {
            // With no table, no register can be decoded, so the result is an empty string even
            // when fault bits are set.
            DebugLog.logError("Modbus485_006_Airwell_achost_Controller", "MQHD_fault==null");
        }
        return sb.toString();
    }

    @Override
    public boolean hasDisplayContent() {
        return this.faultBits1 > 0 || this.faultBits2 > 0 || this.faultBits3 > 0;
    }
}
