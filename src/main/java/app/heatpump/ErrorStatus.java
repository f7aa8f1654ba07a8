/*
 * Turns a 16-bit error mask into a comma-separated list of entries from errorNames, one per set
 * bit, with reserved bit 13 never reported.
 */
package app.heatpump;

import app.util.ByteUtils;

public class ErrorStatus extends SensorReadings2 {
    /**
     * Indexed by bit position, so entry i names bit i and the array must keep 16 entries for the
     * loop below.
     */
    private static final String[] errorNames = new String[]{
            "没有收到信号错误",
            "信号太低错误",
            "信号差错误",
            "管道空错误",
            "电路硬件错误",
            "正在调整电路增益",
            "频率输出超量程错误",
            "电流环输出电流超量程错误",
            "内部数据寄存器错误",
            "主振频率或者时钟频率存在错误",
            "参数区存在校验和错误",
            "程序存储器数据校验和错误",
            "温度测量电路可能存在错误",
            "保留位",
            "内部计时器溢出错误",
            "模拟输入电路存在错误"
    };
    /**
     * -1 until a reading is stored.
     */
    public int errorBits = -1;

    public ErrorStatus() {
        super(34);
    }

    @Override
    public String getDisplayValue() {
        StringBuilder builder = new StringBuilder();

        // bit 13 is reserved
        for(int i = 0; i < 16; ++i) {
            if (i != 13 && ByteUtils.extractBit(this.errorBits, i) == 1) {
                builder.append(errorNames[i]);
                builder.append(",");
            }
        }

        // Drops the trailing comma left by the loop; for example bits 0 and 2 set give
        // errorNames[0] + "," + errorNames[2], while no set bits leave the text empty.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
