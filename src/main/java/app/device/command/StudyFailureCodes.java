package app.device.command;

/**
 * Function codes after which a 6-byte hub reply "55 FF fn code status sum" means a study (learn)
 * mode failed. The tree names only the study-mode function 0x06 (IrRf433ControllerParser's
 * TYPE_STUDY_MODE branch); the three kinds the parser checks all stand for it.
 */
public class StudyFailureCodes {
    public static final int typeA = 0x06;
    public static final int typeB = 0x06;
    public static final int typeC = 0x06;
}
