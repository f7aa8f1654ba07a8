/*
 * Collects the subclasses of a sealed class descriptor by scanning scopes for class descriptors
 * that f_2.z accepts against it. The public method picks a container, which is the first L_2 from
 * N4.c_2.r when recursive and b_6() otherwise, and scans that container's scope. It then always
 * scans the sealed class's own inner classes, descending into nested ones. Matches gather in an
 * insertion-ordered set, so a class seen in both scans is kept once, and the set goes to E3.o_2.s0
 * with the a_2$a comparator.
 */
package J4;

import descriptors.E_2;
import descriptors.L_2;
import descriptors.f0_2;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class a_2 extends q_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }

    // Adds the subclasses of the sealed class found in the scope, descending into inner classes when recursive.
    private static final void b(g4.e_2 sealedClass, LinkedHashSet<g4.e_2> result, Q4.h_2 scope, boolean recursive) {
        for (g4.m_2 descriptor : (Collection<g4.m_2>) Q4.k_2.a_2.a(scope, Q4.d_2.t, null, 2, null)) {
            if (descriptor instanceof g4.e_2) {
                g4.e_2 candidate = (g4.e_2) descriptor;
                // When U() holds, the descriptor is replaced by whatever the scope resolves its
                // name to; an f0_2 result contributes its v(), and anything else drops the entry.
                if (candidate.U()) {
                    F4.f_2 name = candidate.getName();
                    R3.k_2.d(name, "getName(...)");
                    g4.h_2 classifier = scope.e(name, o4.d_2.WHEN_GET_ALL_DESCRIPTORS);
                    if (classifier instanceof g4.e_2) {
                        candidate = (g4.e_2) classifier;
                    } else if (classifier instanceof f0_2) {
                        candidate = ((f0_2) classifier).v();
                    } else {
                        candidate = null;
                    }
                }
                if (candidate == null) {
                    continue;
                }
                if (f_2.z(candidate, sealedClass)) {
                    result.add(candidate);
                }
                // Each candidate's inner classes are searched whether or not the candidate itself
                // matched.
                if (recursive) {
                    Q4.h_2 innerScope = candidate.G0();
                    R3.k_2.d(innerScope, "getUnsubstitutedInnerClassesScope(...)");
                    b(sealedClass, result, innerScope, recursive);
                }
            }
        }
    }

    public Collection<g4.e_2> a(g4.e_2 sealedClass, boolean recursive) {
        R3.k_2.e(sealedClass, "sealedClass");
        // Classes whose q() is not SEALED get E3.o_2.h() without any scan.
        if (sealedClass.q() != E_2.SEALED) {
            return E3.o_2.h();
        }
        LinkedHashSet result = new LinkedHashSet<>();
        g4.m_2 container;
        if (recursive) {
            // search from the first enclosing package fragment
            Iterator<g4.m_2> iterator = N4.c_2.r(sealedClass).iterator();
            while (true) {
                Object next;
                if (iterator.hasNext()) {
                    next = iterator.next();
                    if (!((g4.m_2) next instanceof L_2)) {
                        continue;
                    }
                } else {
                    // With no L_2 among them, the container is null, so only the inner-class scan
                    // below runs.
                    next = null;
                }
                container = (g4.m_2) next;
                break;
            }
        } else {
            container = sealedClass.b_6();
        }
        if (container instanceof L_2) {
            b(sealedClass, result, ((L_2) container).u(), recursive);
        }
        Q4.h_2 innerScope = sealedClass.G0();
        R3.k_2.d(innerScope, "getUnsubstitutedInnerClassesScope(...)");
        // Passes true regardless of the recursive flag.
        b(sealedClass, result, innerScope, true);
        return E3.o_2.s0(result, new a_2$a<>());
    }
}
