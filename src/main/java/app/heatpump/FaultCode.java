/*
 * Fault-code state that formats a numeric code as a letter plus a suffix and shows it through a
 * string resource; it also maps raw work mode, fan speed and run mode values to indices.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import app.common.toast.SmartLinkApplication;

public class FaultCode extends HeatPumpBase {

    public FaultCode() {
        // The no-argument constructor uses valueId 105.
        this(105);
    }

    /**
     * Twenty suffixes, one for each offset inside a block of 20 codes.
     */
    public static final String[] CODE_SUFFIXES = new String[]{
            "0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F","H","L","P","U"
    };

    // each letter covers a block of 20 codes, the suffix is the offset inside the block
    public static final String formatCode(int code) {
        // Blocks start at 1, 21, and so on up to 221. For example, 125 gives "L" plus
        // CODE_SUFFIXES[4], which is "L4", and 137 gives "LH". Zero gives an empty string, and 241
        // and up give "other". Negative codes reach the last branch with a negative index and
        // throw.
        if(code == 0){
            return "";
        } else if(code >=241){
            return "other";
        } else if(code >= 221){
            return "t"+CODE_SUFFIXES[code-221];
        } else if(code >= 201){
            return "r"+ CODE_SUFFIXES[code - 201];
        } else if(code >= 181){
            return "P"+CODE_SUFFIXES[code - 181];
        } else if(code >= 161){
            return "n"+CODE_SUFFIXES[code - 161];
        } else if(code >= 141){
            return "J"+CODE_SUFFIXES[code - 141];
        } else if(code >= 121){
            return "L"+CODE_SUFFIXES[code - 121];
        } else if(code >= 101){
            return "H"+CODE_SUFFIXES[code - 101];
        } else if(code >= 81){
            return "F"+CODE_SUFFIXES[code - 81];
        } else if(code >= 61){
            return "E"+CODE_SUFFIXES[code - 61];
        } else if(code >= 41){
            return "C"+CODE_SUFFIXES[code - 41];
        } else if(code >= 21){
            return "b"+CODE_SUFFIXES[code - 21];
        } else {
            return "A"+CODE_SUFFIXES[code - 1];
        }
    }

    public int code = 0;

    public FaultCode(int valueId) {
        super(valueId);
        // Model type 2 with a set-temperature range of 17 to 30.
        this.modelType = 2;
        this.minSetTemp = 17f;
        this.maxSetTemp = 30f;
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
        // 0x0B gives 3, 0x0A gives 2, 0x09 gives 1, and any other speed gives 0.
        return actualFanSpeed == 0x0B ? 3 : ( actualFanSpeed == 0x0A ? 2 : ( actualFanSpeed == 0x09 ? 1 : 0) );
    }

    @Override
    public int mapModeIndexFor(int runMode) {
        // Run modes 2 and 6 share index 1, and unknown modes also fall back to 1.
        if (runMode == 0x02 || runMode == 0x06){
            return 1;
        }
        if (runMode == 0x03){
            return 4;
        }
        if (runMode == 0x05){
            return 7;
        }
        if (runMode == 0x01){
            return 3;
        }
        return 1;
    }

    @Override
    public String getDisplayValue() {
        if (this.hasDisplayContent()) {
               // The formatted code, such as "E3", is inserted into the usr_fault_code_error
               // resource.
               return SmartLinkApplication.current().getString(R.string.usr_fault_code_error, formatCode(code));
        }
        return super.getDisplayValue();
    }

    @Override
    public boolean hasDisplayContent() {
        // Any positive code counts as content, regardless of the superclass.
        if(this.code > 0){
            return true;
        }
        return super.hasDisplayContent();
    }
}
