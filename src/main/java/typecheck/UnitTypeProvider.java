package typecheck;

import X4.G_2;
import X4.O_2;

/**
 * Type getter for UnitReturnChecker. It returns builtIns.Z() through one shared instance.
 */
final class UnitTypeProvider extends R3.m_2<G_2> implements Q3.l_2<d4.h_2, G_2> {
    public static final UnitTypeProvider INSTANCE = new UnitTypeProvider();

    @Override
    public final G_2 m(d4.h_2 builtIns) {
        R3.k_2.e(builtIns, "$this$null");
        O_2 unitType = builtIns.Z();
        R3.k_2.d(unitType, "getUnitType(...)");
        return unitType;
    }

    UnitTypeProvider() {
        super(1);
    }
}
