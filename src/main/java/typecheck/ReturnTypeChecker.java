package typecheck;

import X4.G_2;

import typecheck.f_2;
import descriptors.y_2;

/**
 * Checks a function descriptor against one fixed return type. Each nested subclass is a singleton
 * built through the marker constructor.
 */
public abstract class ReturnTypeChecker implements f_2 {

    public static final class IntReturnChecker extends ReturnTypeChecker {
        public static final IntReturnChecker INSTANCE = new IntReturnChecker();

        private IntReturnChecker() {
            super("Int", IntTypeProvider.INSTANCE, null);
        }
    }

    public static final class BooleanReturnChecker extends ReturnTypeChecker {
        public static final BooleanReturnChecker INSTANCE = new BooleanReturnChecker();

        private BooleanReturnChecker() {
            super("Boolean", BooleanTypeProvider.INSTANCE, null);
        }
    }

    public static final class UnitReturnChecker extends ReturnTypeChecker {
        public static final UnitReturnChecker INSTANCE = new UnitReturnChecker();

        private UnitReturnChecker() {
            super("Unit", UnitTypeProvider.INSTANCE, null);
        }
    }

    private final String typeName;
    private final Q3.l_2<d4.h_2, G_2> typeGetter;
    private final String description;

    // The marker argument only tells this constructor apart from the private one.
    public ReturnTypeChecker(String str, Q3.l_2 resultCallback, R3.g_2 defaultConstructorMarker) {
        this(str, resultCallback);
    }

    @Override
    public boolean a(y_2 functionDescriptor) {
        R3.k_2.e(functionDescriptor, "functionDescriptor");
        // Passes only when R3.k_2.a matches the descriptor's i() against the type that typeGetter
        // yields from N4.c_2.j of the same descriptor.
        return R3.k_2.a(functionDescriptor.i(), this.typeGetter.m(N4.c_2.j(functionDescriptor)));
    }

    @Override
    public String b(y_2 functionDescriptor) {
        return f_2.a_2.a(this, functionDescriptor);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    private ReturnTypeChecker(String str, Q3.l_2<? super d4.h_2, ? extends G_2> resultCallback) {
        this.typeName = str;
        // The wildcard bounds are dropped so m can take a d4.h_2 and its result can be stored as
        // G_2.
        this.typeGetter = (Q3.l_2<d4.h_2, G_2>) resultCallback;
        // For the Int checker this gives "must return Int".
        this.description = "must return " + str;
    }
}
