/*
 * Base for wrappers around java.lang.reflect.Type. Subclasses supply the wrapped type through
 * getReflectType, which drives equality, hashing and toString, and the static factory picks the
 * subclass that fits a given Type.
 */
package reflect;

import F4.FqName;
import R3.DefaultConstructorMarker;
import R3.Intrinsics;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Iterator;

public abstract class ReflectJavaType implements w4.x_2 {
    public static final Factory factory = new Factory(null);

    /**
     * Scans n() in order and returns the first element whose f() is non-null and whose f().b()
     * Intrinsics.a matches against fqName; returns null when nothing matches or n() is empty.
     */
    @Override
    public w4.a_2 a(FqName fqName) {
        Object next;
        Intrinsics.e(fqName, "fqName");
        Iterator<w4.a_2> it = n().iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            F4.b_2 f = ((w4.a_2) next).f();
            if (Intrinsics.a(f != null ? f.b() : null, fqName)) {
                break;
            }
        }
        return (w4.a_2) next;
    }

    /**
     * Two wrappers count as equal when their reflect types match, whatever their subclass;
     * hashCode uses the same type so both stay consistent.
     */
    public boolean equals(Object obj) {
        return (obj instanceof ReflectJavaType) && Intrinsics.a(getReflectType(), ((ReflectJavaType) obj).getReflectType());
    }

    protected abstract Type getReflectType();

    public int hashCode() {
        return getReflectType().hashCode();
    }

    public String toString() {
        return getClass().getName() + ": " + getReflectType();
    }

    public static final class Factory {
        /**
         * Public constructor taking an ignored marker; the static factory field is built through
         * it with null.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public final ReflectJavaType create(Type type) {
            Intrinsics.e(type, "type");
            // Order matters: primitive classes are caught first, then arrays (generic or class),
            // then wildcards, and every other Type becomes a classifier type. For example,
            // int.class gives a primitive type, String[].class an array type, and List<String> a
            // classifier type.
            if ((type instanceof Class) && ((Class) type).isPrimitive()) {
                return new ReflectJavaPrimitiveType((Class) type);
            }
            return ((type instanceof GenericArrayType) || ((type instanceof Class) && ((Class) type).isArray())) ? new ReflectJavaArrayType(type) : type instanceof WildcardType ? new ReflectJavaWildcardType((WildcardType) type) : new ReflectJavaClassifierType(type);
        }
    }
}
