package typecheck;

import X4.G_2;
import X4.O_2;

/**
 * Type getter for BooleanReturnChecker. It returns builtIns.n() through one shared instance.
 */
final class BooleanTypeProvider extends R3.m_2<G_2> implements Q3.l_2<d4.h_2, G_2> {
    public static final BooleanTypeProvider INSTANCE = new BooleanTypeProvider();

    @Override
    public final G_2 m(d4.h_2 builtIns) {
        R3.k_2.e(builtIns, "$this$null");
        O_2 booleanType = builtIns.n();
        R3.k_2.d(booleanType, "getBooleanType(...)");
        return booleanType;
    }

    BooleanTypeProvider() {
        super(1);
    }
}
