package typecheck;

import typecheck.n_2;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps qualified key names to int ids drawn from one counter that all keys of this registry share.
 */
public abstract class KeyIdRegistry<K, V> {
    private final ConcurrentHashMap<String, Integer> keyIds = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger(0);

    private static final class NextIdAllocator extends R3.m_2<Integer> implements Q3.l_2<String, Integer> {
        final KeyIdRegistry<?, ?> registry;

        @Override
        public final Integer m(String it) {
            R3.k_2.e(it, "it");
            // Each call takes the next counter value, so ids start at 0, and a value that
            // allocateId does not keep is never handed out again.
            return Integer.valueOf(this.registry.counter.getAndIncrement());
        }

        NextIdAllocator(KeyIdRegistry<?, ?> keyIdRegistry) {
            super(1);
            this.registry = keyIdRegistry;
        }
    }

    public final <T extends V, KK extends K> n_2<K, V, T> keyedIndex(X3.c_2<KK> kClass) {
        R3.k_2.e(kClass, "kClass");
        return new n_2<>(idOfClass(kClass));
    }

    /**
     * Classes are keyed by qualified name only, so classes with equal names share one id.
     */
    public final <T extends K> int idOfClass(X3.c_2<T> kClass) {
        R3.k_2.e(kClass, "kClass");
        String qualifiedName = kClass.a();
        R3.k_2.b(qualifiedName);
        return idOfName(qualifiedName);
    }

    public final int idOfName(String keyQualifiedName) {
        R3.k_2.e(keyQualifiedName, "keyQualifiedName");
        return allocateId(this.keyIds, keyQualifiedName, new NextIdAllocator(this));
    }

    public abstract int allocateId(ConcurrentHashMap<String, Integer> concurrentHashMap, String str, Q3.l_2<? super String, Integer> resultCallback);

    /**
     * This is a live view of the map's values, not a snapshot.
     */
    protected final Collection<Integer> getAllIds() {
        Collection<Integer> values = this.keyIds.values();
        R3.k_2.d(values, "<get-values>(...)");
        return values;
    }
}
