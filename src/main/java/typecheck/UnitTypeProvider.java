/*
 * Kotlin Function1 that maps a KotlinBuiltIns to its Unit type. UnitReturnChecker passes it to
 * ReturnTypeChecker, where check compares a function's declared return type with this result.
 */
package typecheck;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

/**
 * Type getter for UnitReturnChecker. It returns builtIns.getUnitType() through one shared instance.
 */
final class UnitTypeProvider extends Lambda<KotlinType> implements Function1<kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns, KotlinType> {
    public static final UnitTypeProvider INSTANCE = new UnitTypeProvider();

    @Override
    public final KotlinType invoke(KotlinBuiltIns builtIns) {
        // Throws at once if builtIns is null.
        Intrinsics.checkNotNullParameter(builtIns, "$this$null");
        SimpleType unitType = builtIns.getUnitType();
        // Throws rather than returning null, so check never compares against a null type.
        Intrinsics.checkNotNullExpressionValue(unitType, "getUnitType(...)");
        return unitType;
    }

    UnitTypeProvider() {
        // Arity 1 tells Lambda that this function takes one argument.
        super(1);
    }
}
