/*
 * ElectricalReadings subclass that adds a default data code and uses model type 68 when none is
 * given.
 */
package app.heatpump;

public class ProtocolDevice extends ElectricalReadings
{
    public int defaultCode = 0xAAAA;//默认数据代码



    public ProtocolDevice()
    {
        super(68);
    }


    public ProtocolDevice (int modelTypeA)
    {
        super(modelTypeA);
    }


}
