/*
 * Sensor reading that formats the inherited tvocConcentration as a whole-number level with the 级
 * suffix, and keeps minimum, maximum and current level fields.
 */
package app.heatpump;

////级别读数类
public class LevelReading extends SensorReading
{
    public int minLevel = 0;           ////最小等级
    public int maxLevel = 0;                ////最高等级
    public int currentLevel = 0;        ////目前级别


    public LevelReading()
    {
        this(70);
    }

    public LevelReading(int modelTypeA)
    {
        super(modelTypeA);
    }



    @Override
    public String formatTvoc(boolean withUnit)
    {
        String str = "";


        // Float.MIN_VALUE marks an unset value and gives ""; 3.6 formats as "4 级".
        if (tvocConcentration != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.0f 级", tvocConcentration) : String.format("%.0f", tvocConcentration);
        }


        return str;
    }

}
