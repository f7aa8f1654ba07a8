/*
 * Kotlin Function1 that maps a KotlinBuiltIns to its Boolean type. BooleanReturnChecker passes it
 * to ReturnTypeChecker, whose check compares a function's declared return type with this result.
 */
package typecheck;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

/**
 * Type getter for BooleanReturnChecker. It returns builtIns.getBooleanType() through one shared instance.
 */
final class BooleanTypeProvider extends Lambda<KotlinType> implements Function1<kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns, KotlinType> {
    public static final BooleanTypeProvider INSTANCE = new BooleanTypeProvider();

    @Override
    public final KotlinType invoke(KotlinBuiltIns builtIns) {
        // Throws at once if builtIns is null.
        Intrinsics.checkNotNullParameter(builtIns, "$this$null");
        SimpleType booleanType = builtIns.getBooleanType();
        // Throws rather than returning null, so check never compares against a null type.
        Intrinsics.checkNotNullExpressionValue(booleanType, "getBooleanType(...)");
        return booleanType;
    }

    BooleanTypeProvider() {
        // Arity 1 tells Lambda that this function takes one argument.
        super(1);
    }
}
