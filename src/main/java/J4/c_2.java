/*
 * Holds a flag and two declarations, and passes them with each pair of h0_2 values to d_2.d, which
 * gives the boolean answer.
 */
package J4;

import X4.h0_2;

class c_2 implements Y4.e_2.a_2 {
    private final boolean a;
    private final g4.a_2 b;
    private final g4.a_2 c;


    public c_2(boolean allowCAndAny, g4.a_2 firstDeclaration, g4.a_2 secondDeclaration) {
        this.a=allowCAndAny ;
        this.b=firstDeclaration ;
        this.c=secondDeclaration ;
    }
    @Override
    public boolean a(h0_2 first, h0_2 second) {
        return d_2.d(this.a,this.b,this.c,first,second);
    }
}
