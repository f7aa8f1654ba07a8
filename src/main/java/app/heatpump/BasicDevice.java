/*
 * Thin subclass of SensorReadings2 whose no-argument constructor supplies model code 67.
 */
package app.heatpump;

////基本设备类
public class BasicDevice extends SensorReadings2 {


    public BasicDevice()
    {
        this(67);
    }

    public BasicDevice(int modeCode)
    {
        super(modeCode);
    }





}
