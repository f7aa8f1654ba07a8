/*
 * Builds the fixed set of learned-code keys for a heat-pump controller, where each DeviceKey gets
 * one KeyValue whose hex value is a shared prefix, a function byte and its data. The prefix joins
 * the code from RF433Helper.getCode(7), the MAC from its ninth character on, a mode byte that is 1
 * only for category 2, and the Modbus address byte. Names come from
 * StudyCodeCodec.getKeyIndexName, so its tables must be loaded first or the names are empty. A
 * device that is not type "1" with a HeatPumpBase controller gets null, not an empty list.
 */
package app.command;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import app.menu.ListItem;
import app.options.OptionsBuilder;
import app.util.ByteUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建自定义学码命令
 *
 */
public class StudyCommandListBuilder {
    public static List<DeviceKey> buildStudyCommands(Context context, DeviceControllerObject dco) {
        DeviceState controller = ControllerManager.getInstance().getControllerMap(dco);
        int dailyModel = 0;
        int address = 0;

        // For category 2 the Modbus address is parsed as hex, for example "0A" gives 10, and a
        // non-hex or null address throws. Other categories send address 0 and mode byte 0.
        if (dco.protocolCategory == 2) {
            address = Integer.parseInt(dco.modbusAddress, 16);
            dailyModel =1;
        } else {
            dailyModel = 0;
        }
        String code = RF433Helper.getCode(7);
        if (dco.deviceType.equals("1") && controller instanceof HeatPumpBase){
            // mac must have at least 8 characters; with a 12-character MAC only its last four are
            // used. Each byte goes through a byte cast before ByteUtils.toHex, so an address above
            // 255 keeps only its low 8 bits.
            String prefix = code + dco.mac.substring(8) + ByteUtils.toHex((byte)dailyModel) + ByteUtils.toHex((byte)address);
            // 39 is only the initial capacity; at most seven keys are added.
            List<DeviceKey> studyCommandList = new ArrayList<DeviceKey>(39);
            DeviceKey opCodeOn = new DeviceKey();
            DeviceKey.KeyValue opCodeOnKeyValue = new DeviceKey.KeyValue();
            opCodeOnKeyValue.type = DeviceKey.DEFAULT_TYPE;
            opCodeOnKeyValue.format = DeviceKey.DEFAULT_FORMAT;
            opCodeOn.values.add(opCodeOnKeyValue);
            StringBuilder sbHexString = new StringBuilder();
            sbHexString.setLength(0);
            // Key 2's value is the prefix followed by the bytes 01 02 00 01.
            sbHexString.append(prefix).append("01").append("02").append("00").append("01");
            opCodeOnKeyValue.value = sbHexString.toString();

            // Every key uses the same number for keyIndex and keyType, and that number also
            // selects its name.
            opCodeOn.keyIndex = 2;
            opCodeOn.keyType = 2;
            opCodeOn.name = StudyCodeCodec.getKeyIndexName(2);//向模块提交的指令
            studyCommandList.add(opCodeOn);

            DeviceKey getStatus = new DeviceKey();
            DeviceKey.KeyValue getStatusKeyValue = new DeviceKey.KeyValue();
            getStatus.values.add(getStatusKeyValue);
            getStatusKeyValue.type = DeviceKey.DEFAULT_TYPE;
            getStatusKeyValue.format = DeviceKey.DEFAULT_FORMAT;
            // The shared builder is emptied before each key so that no earlier value leaks into
            // the next one.
            sbHexString.setLength(0);
            sbHexString.append(prefix).append("06").append(ByteUtils.toPaddedHex2(26));
            getStatusKeyValue.value = sbHexString.toString();

            getStatus.keyIndex = 3;
            getStatus.keyType = 3;
            getStatus.name = StudyCodeCodec.getKeyIndexName(3);
            studyCommandList.add(getStatus);

            DeviceKey wooing = new DeviceKey();
            DeviceKey.KeyValue wooKeyValue = new DeviceKey.KeyValue();
            wooing.values.add(wooKeyValue);
            wooKeyValue.type = DeviceKey.DEFAULT_TYPE;
            wooKeyValue.format = DeviceKey.DEFAULT_FORMAT;
            sbHexString.setLength(0);
            sbHexString.append(prefix).append("07").append(ByteUtils.toPaddedHex2(27));
            wooKeyValue.value = sbHexString.toString();

            wooing.keyIndex = 4;
            wooing.keyType = 4;
            wooing.name = StudyCodeCodec.getKeyIndexName(4);
            studyCommandList.add(wooing);

            DeviceKey d3 = new DeviceKey();
            DeviceKey.KeyValue d3KeyValue = new DeviceKey.KeyValue();
            d3.values.add(d3KeyValue);
            d3KeyValue.type = DeviceKey.DEFAULT_TYPE;
            d3KeyValue.format = DeviceKey.DEFAULT_FORMAT;
            sbHexString.setLength(0);
            // Keys 5 and 6 carry the same data bytes, 10 and 1E in hex, and differ only in their
            // function byte, 04 versus 05.
            sbHexString.append(prefix).append("04").append(ByteUtils.toHex((byte)0x10)).append(ByteUtils.toHex((byte)0x1E));
            d3KeyValue.value = sbHexString.toString();

            d3.keyIndex = 5;
            d3.keyType = 5;
            d3.name = StudyCodeCodec.getKeyIndexName(5);
            studyCommandList.add(d3);

            DeviceKey d4 = new DeviceKey();
            DeviceKey.KeyValue d4KeyValue = new DeviceKey.KeyValue();
            d4.values.add(d4KeyValue);
            d4KeyValue.type = DeviceKey.DEFAULT_TYPE;
            d4KeyValue.format = DeviceKey.DEFAULT_FORMAT;
            sbHexString.setLength(0);
            sbHexString.append(prefix).append("05").append(ByteUtils.toHex((byte)0x10)).append(ByteUtils.toHex((byte)0x1E));
            d4KeyValue.value = sbHexString.toString();

            d4.keyIndex = 6;
            d4.keyType = 6;
            d4.name = StudyCodeCodec.getKeyIndexName(6);
            studyCommandList.add(d4);


            DeviceKey lin = new DeviceKey();
            DeviceKey.KeyValue linKeyValue = new DeviceKey.KeyValue();
            lin.values.add(linKeyValue);
            linKeyValue.type = DeviceKey.DEFAULT_TYPE;
            linKeyValue.format = DeviceKey.DEFAULT_FORMAT;

            StringBuilder linBuilder = new StringBuilder();
            linBuilder.append(ByteUtils.toHex((byte)0))
                    .append(ByteUtils.toHex((byte)1))
                    .append(ByteUtils.toHex((byte)2))
                    .append(ByteUtils.toHex((byte)3));

            sbHexString.setLength(0);
            // Key 9 carries function byte 03, a count of 4 and then the bytes 00 01 02 03.
            sbHexString.append(prefix).append("03").append(ByteUtils.toHex((byte)4));
            sbHexString.append(linBuilder);

            linKeyValue.value = sbHexString.toString();

            lin.keyIndex = 9;
            lin.keyType = 9;
            lin.name = StudyCodeCodec.getKeyIndexName(9);

            studyCommandList.add(lin);

            // Key 10 is added whenever the options list is non-empty, even if none of its modes is
            // in the accepted set, in which case the count byte is 0.
            List<ListItem> itemList = OptionsBuilder.buildOptions(context, controller, dco);
            if (itemList.size() > 0){
                StringBuilder sb = new StringBuilder();
                int modeCount = 0;
                for(ListItem item : itemList){
                    // Only modes 1, 3, 4, 5, 6 and 7 are sent, in list order. For example, items
                    // with modes 1, 3 and 9 give a count of 2 followed by the bytes 01 03.
                    if (item.getMode() == 1 ||
                            item.getMode() == 4 ||
                            item.getMode() == 3 || item.getMode() == 5 || item.getMode() == 6 || item.getMode() == 7) {
                        sb.append(ByteUtils.toHex((byte) item.getMode()));
                        modeCount++;
                    }
                }

                DeviceKey option = new DeviceKey();
                DeviceKey.KeyValue optionKeyvalue = new DeviceKey.KeyValue();
                option.values.add(optionKeyvalue);
                optionKeyvalue.type = DeviceKey.DEFAULT_TYPE;
                optionKeyvalue.format = DeviceKey.DEFAULT_FORMAT;

                sbHexString.setLength(0);
                // The count byte is the number of modes actually written, so it matches the
                // bytes that follow. Counts above 255 lose their high bits in the byte cast.
                sbHexString.append(prefix).append("02").append(ByteUtils.toHex((byte)modeCount)).append(sb);

                optionKeyvalue.value = sbHexString.toString();

                option.keyIndex = 10;
                option.keyType = 10;
                option.name = StudyCodeCodec.getKeyIndexName(10);
                studyCommandList.add(option);
            }
            return studyCommandList;//自定义学码命令


        }
        return null;
    }

}
