/*
 * Comparator for class descriptors that compares each one's N4.c_2.l(...).b() through G3.a_2.a.
 */
package J4;

import java.util.Comparator;

public final class a_2$a<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return G3.a_2.a(N4.c_2.l((g4.e_2) first).b(), N4.c_2.l((g4.e_2) second).b());
    }
}
