/*
 * Gives each key class an int id, keyed by its qualified name and kept in a concurrent map, with a
 * counter starting at 0 as the source of new ids. idOfClass reads the qualified name and passes it
 * to idOfName, which hands the map, the name and a fresh NextIdAllocator to the subclass's
 * allocateId. keyedIndex wraps the resulting id in a NullableArrayMapAccessor.
 */
package typecheck;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import kotlin.reflect.jvm.internal.impl.util.NullableArrayMapAccessor;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class KeyIdRegistry<K, V> {
    private final ConcurrentHashMap<String, Integer> keyIds = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Each call returns the counter's current value and then increments it, so every call uses up
     * an id even if allocateId discards it.
     */
    private static final class NextIdAllocator extends Lambda<Integer> implements Function1<String, Integer> {
        final KeyIdRegistry<?, ?> registry;

        @Override
        public final Integer invoke(String it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return Integer.valueOf(this.registry.counter.getAndIncrement());
        }

        NextIdAllocator(KeyIdRegistry<?, ?> keyIdRegistry) {
            super(1);
            this.registry = keyIdRegistry;
        }
    }

    public final <T extends V, KK extends K> NullableArrayMapAccessor<K, V, T> keyedIndex(KClass<KK> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "kClass");
        return new NullableArrayMapAccessor<>(idOfClass(kClass));
    }

    public final <T extends K> int idOfClass(KClass<T> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "kClass");
        String qualifiedName = kClass.getQualifiedName();
        // Local and anonymous classes have no qualified name, so they fail here.
        Intrinsics.checkNotNull(qualifiedName);
        return idOfName(qualifiedName);
    }

    public final int idOfName(String keyQualifiedName) {
        Intrinsics.checkNotNullParameter(keyQualifiedName, "keyQualifiedName");
        return allocateId(this.keyIds, keyQualifiedName, new NextIdAllocator(this));
    }

    /**
     * Subclasses decide how a name is looked up or inserted. If they call nextId once for each new
     * name, names get 0, 1, 2 in the order they are first seen.
     */
    public abstract int allocateId(ConcurrentHashMap<String, Integer> keyIds, String keyQualifiedName, Function1<? super String, Integer> nextId);

    protected final Collection<Integer> getAllIds() {
        // A live view of the map's values, so ids added later show up in it.
        Collection<Integer> values = this.keyIds.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        return values;
    }
}
