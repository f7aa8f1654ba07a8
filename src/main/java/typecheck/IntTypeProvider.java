package typecheck;

import X4.G_2;
import X4.O_2;

/**
 * Type getter for IntReturnChecker. It returns builtIns.D() through one shared instance.
 */
final class IntTypeProvider extends R3.m_2<G_2> implements Q3.l_2<d4.h_2, G_2> {
    public static final IntTypeProvider INSTANCE = new IntTypeProvider();

    @Override
    public final G_2 m(d4.h_2 builtIns) {
        R3.k_2.e(builtIns, "$this$null");
        O_2 intType = builtIns.D();
        R3.k_2.d(intType, "getIntType(...)");
        return intType;
    }

    IntTypeProvider() {
        super(1);
    }
}
