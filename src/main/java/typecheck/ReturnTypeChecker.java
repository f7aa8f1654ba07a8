/*
 * Checks whether a function descriptor returns a given built-in type. Each of the three nested
 * singletons passes a type name and a provider. check asks the provider for that type from the
 * descriptor's own built-ins and compares it with the declared return type, and getDescription
 * returns the fixed failure text.
 */
package typecheck;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import kotlin.reflect.jvm.internal.impl.util.Check;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;

public abstract class ReturnTypeChecker implements Check {

    public static final class IntReturnChecker extends ReturnTypeChecker {
        /**
         * The constructor is private, so this shared instance is the only IntReturnChecker.
         */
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
    private final Function1<kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns, KotlinType> typeGetter;
    private final String description;

    // The marker argument only tells this constructor apart from the private one.
    public ReturnTypeChecker(String typeName, Function1 typeGetter, DefaultConstructorMarker defaultConstructorMarker) {
        this(typeName, typeGetter);
    }

    @Override
    public boolean check(FunctionDescriptor functionDescriptor) {
        // Throws if the descriptor is null. A null return type compares unequal to the provider's
        // non-null result, so check returns false for it.
        Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
        // Passes only when Intrinsics.areEqual matches the descriptor's getReturnType() against the
        // type that typeGetter yields from DescriptorUtilsKt.getBuiltIns of the same descriptor.
        return Intrinsics.areEqual(functionDescriptor.getReturnType(), this.typeGetter.invoke(DescriptorUtilsKt.getBuiltIns(functionDescriptor)));
    }

    @Override
    public String invoke(FunctionDescriptor functionDescriptor) {
        // Delegates to Check's shared default body instead of repeating it here.
        return Check.DefaultImpls.invoke(this, functionDescriptor);
    }

    @Override
    public String getDescription() {
        // Built once in the constructor and never changed.
        return this.description;
    }

    /**
     * Accepts a wildcard-typed Function1 so each provider singleton can be passed as it is.
     */
    private ReturnTypeChecker(String typeName, Function1<? super kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns, ? extends KotlinType> typeGetter) {
        this.typeName = typeName;
        // The wildcard bounds are dropped so invoke can take a KotlinBuiltIns and its result can be
        // stored as KotlinType.
        this.typeGetter = (Function1<kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns, KotlinType>) typeGetter;
        // For the Boolean checker this gives "must return Boolean".
        this.description = "must return " + typeName;
    }
}
