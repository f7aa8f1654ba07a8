/*
 * Singleton r_2 that looks up a class descriptor in the given module by the fixed name
 * F4.i_2.a.i().
 */
package J4;

import descriptors.H_2;
import descriptors.x_2;

final class b_2 implements r_2 {
    public static final b_2 a = new b_2();

    private b_2() {
    }

    @Override
    public g4.e_2 a(H_2 moduleDescriptor) {
        R3.k_2.e(moduleDescriptor, "moduleDescriptor");
        return x_2.a(moduleDescriptor, F4.i_2.a.i());
    }
}
