/*
 * Fault state for a unit with four protection alarm flags, two day counters, and status and
 * temperature fields. onFlagChanged with flag 1 clears the four alarms, which also turns
 * hasDisplayContent off. getDisplayValue joins the texts of the active alarms and counters.
 * copyFrom copies the whole snapshot from another FaultStatus2, including the inherited water
 * temperatures.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import app.common.toast.SmartLinkApplication;

public  class FaultStatus2 extends HeatPumpTempBase implements FlagListener,Copyable {

    public int statusS = 0;
    public int statusT = 0;
    public int statusU = 0;
    public int statusV = 0;
    public int statusW = 0;
    public int statusX = 0;
    public int statusY = 0;
    public int statusZ = 0;

    /**
     * alarmA to alarmD count as active only when exactly 1, since hasDisplayContent and
     * getDisplayValue both test for == 1.
     */
    public int alarmA = 0;

    public int alarmB = 0;

    public int alarmC = 0;

    public int alarmD = 0;

    public float tempA = 0f;

    public float tempB = 0f;
    /**
     * The day counters are shown only when above 0 and only while at least one alarm is active.
     */
    public int alarmCountG = 0;
    public int alarmCountH = 0;

    public int lastCode = 0;

    public FaultStatus2(int valueId) {
        super(valueId);
        // Set-temperature range of 10 to 40, which getTempLimits reports.
        this.minSetTemp = 10f;
        this.maxSetTemp = 40f;
    }

    @Override
    public int mapWorkMode(int workMode) {
        if(workMode == 0){
            return 0;
        } else if(workMode == 1){
            return 1;
        }
        return 0;
    }

    @Override
    public int mapFanSpeedCode(int actualFanSpeed) {
        // -1 means no fan speed applies to this unit.
        return -1;
    }

    @Override
    public int mapModeIndexFor(int runMode) {
        // Run mode 0 gives index 1, run mode 1 gives index 4, and anything else gives 1.
        if(runMode == 0){
            return 1;
        } else if(runMode == 1){
            return 4;
        }
        return 1;
    }



    @Override
    public float[] getTempLimits() {
        // The array holds the minimum, maximum and default values, giving {10, 40, default} unless
        // the limits were changed after construction.
        return new float[] {this.minSetTemp, this.maxSetTemp,
                ResourceMapper.defaultTemperature};
    }

    @Override
    public void copyFrom(Copyable src){
        // A source of any other Copyable type is ignored and leaves this object unchanged.
        if (src instanceof FaultStatus2){
        FaultStatus2 faultStatus2 = (FaultStatus2)src;
        statusT = faultStatus2.statusT;
        statusV = faultStatus2.statusV;
        statusX = faultStatus2.statusX;
        statusS = faultStatus2.statusS;
        statusU = faultStatus2.statusU;
        statusW = faultStatus2.statusW;
        statusY = faultStatus2.statusY;
        statusZ = faultStatus2.statusZ;
        this.alarmA = faultStatus2.alarmA;
        this.alarmB = faultStatus2.alarmB;
        this.alarmC = faultStatus2.alarmC;
        this.alarmD = faultStatus2.alarmD;
        this.tempA = faultStatus2.tempA;
        this.tempB = faultStatus2.tempB;
        this.alarmCountG = faultStatus2.alarmCountG;
        this.alarmCountH = faultStatus2.alarmCountH;

            this.lastCode = faultStatus2.lastCode;

            // The inherited water and extra temperatures are copied too, so the copy shows the
            // same readings as the source.
            this.entryWaterTemp = faultStatus2.entryWaterTemp;
            this.leaveWaterTemp = faultStatus2.leaveWaterTemp;
            this.extraTemp1 = faultStatus2.extraTemp1;
            this.extraTemp2 = faultStatus2.extraTemp2;
            this.extraTemp3 = faultStatus2.extraTemp3;
        }
    }

    @Override
    public void onFlagChanged(int flag) {
        // Any flag other than 1 is ignored.
        switch (flag) {
            case 1:
                // clear the protection alarms
                this.alarmA = 0;
                this.alarmB = 0;
                this.alarmC = 0;
                this.alarmD = 0;
                break;
            default:
                break;
        }
    }
    @Override
    public String getDisplayValue() {
        StringBuilder sb = new StringBuilder();
        // The counters sit inside this check, so alarmCountG = 3 with no alarm set still yields an
        // empty string.
        if (hasDisplayContent()) {
            if(this.alarmA ==1){
                sb.append(DeviceState.getString2(R.string.fs2_fault_AlarmA));
                sb.append(",");
            }
            if(this.alarmB ==1){
                sb.append(DeviceState.getString2(R.string.fs2_fault_AlarmB));
                sb.append(",");
            }
            if(this.alarmC ==1){
                sb.append(DeviceState.getString2(R.string.fs2_fault_AlarmC));
                sb.append(",");
            }
            if(this.alarmD ==1){
                sb.append(DeviceState.getString2(R.string.fs2_fault_AlarmD));
                sb.append(",");
            }
            if(this.alarmCountG >0){
                sb.append(SmartLinkApplication.current().getResources()
                        .getString(R.string.somedays_continue_motorprotect,String.valueOf(this.alarmCountG)));
                sb.append(",");
            }
            if(this.alarmCountH >0){
                sb.append(SmartLinkApplication.current().getResources()
                        .getString(R.string.alarm_count_day,String.valueOf(this.alarmCountH)));
                sb.append(",");
            }
        }
        // Drops the trailing comma: with alarmA and alarmC set, the result is "<A text>,<C text>";
        // if nothing was appended, the result is an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public boolean hasDisplayContent() {
        return this.alarmA == 1 || this.alarmB == 1
                || this.alarmC == 1 || this.alarmD == 1
                ;
    }

    @Override
    public boolean isFresh() {
        // Adds nothing to the inherited freshness check.
        return super.isFresh();
    }
}
