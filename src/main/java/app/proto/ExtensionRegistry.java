/*
 * Declares twelve static field descriptors and adds all of them to a registry, which
 * MessageStreamReader passes to m_2.Y when parsing. Each descriptor ties a containing type to a
 * field number from 150 to 153 and to a field type. intFieldExtension is INT32 and the rest are
 * MESSAGE. The List-valued descriptors are built with i_2.n and the single-valued ones with i_2.o.
 */
package app.proto;

import A4.d_2;
import A4.g_2;
import A4.l_2;
import A4.n_2;
import A4.q_2;
import A4.s_2;
import A4.u_2;

import H4.i_2;
import H4.z_2;

import java.util.List;

public final class ExtensionRegistry {
    public static final i_2.f_2<l_2, Integer> intFieldExtension = i_2.o(l_2.K(), 0, null, null, 151, z_2.b_2.INT32, Integer.class);
    public static final i_2.f_2<A4.c_2, List<A4.b_2>> projectListExtension = i_2.n(A4.c_2.A0(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<d_2, List<A4.b_2>> clientListExtension = i_2.n(d_2.H(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<A4.i_2, List<A4.b_2>> sessionListExtension = i_2.n(A4.i_2.c0(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    /**
     * n_2 has four of these descriptors, at 150, 151, 152 and 153. Within one containing type each
     * number is used once, while 150 recurs across different types.
     */
    public static final i_2.f_2<n_2, List<A4.b_2>> moduleListExtension = i_2.n(n_2.a0(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<n_2, List<A4.b_2>> moduleStateExtension = i_2.n(n_2.a0(), A4.b_2.z(), null, 152, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<n_2, List<A4.b_2>> moduleTagExtension = i_2.n(n_2.a0(), A4.b_2.z(), null, 153, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<n_2, A4.b_2.b_3.c_2> moduleRefExtension = i_2.o(n_2.a0(), A4.b_2.b_3.c_2.L(), A4.b_2.b_3.c_2.L(), null, 151, z_2.b_2.MESSAGE, A4.b_2.b_3.c_2.class);
    public static final i_2.f_2<g_2, List<A4.b_2>> groupListExtension = i_2.n(g_2.D(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<u_2, List<A4.b_2>> userListExtension = i_2.n(u_2.I(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<q_2, List<A4.b_2>> itemListExtension = i_2.n(q_2.Z(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);
    public static final i_2.f_2<s_2, List<A4.b_2>> entryListExtension = i_2.n(s_2.K(), A4.b_2.z(), null, 150, z_2.b_2.MESSAGE, false, A4.b_2.class);

    /**
     * Adds every constant above. A constant left out of this list is still declared but is missing
     * from the registry the stream reader uses.
     */
    public static void registerAll(H4.g_2 registry) {
        registry.a(intFieldExtension);
        registry.a(projectListExtension);
        registry.a(clientListExtension);
        registry.a(sessionListExtension);
        registry.a(moduleListExtension);
        registry.a(moduleStateExtension);
        registry.a(moduleTagExtension);
        registry.a(moduleRefExtension);
        registry.a(groupListExtension);
        registry.a(userListExtension);
        registry.a(itemListExtension);
        registry.a(entryListExtension);
    }
}
