package aztec;

import I2.o_2;

import O2.g_2;

/**
 * The getters do not match the field names: c() returns the codeword count, d() returns the layer
 * count, and e() returns the compact flag.
 */
public final class AztecDetectorResult extends g_2 {
    private final boolean c;
    private final int d;
    private final int e;

    public AztecDetectorResult(O2.b_2 bits,
                               o_2[] points,
                               boolean compact,
                               int codewords,
                               int layers) {
        super(bits, points);
        this.c = compact;
        this.d = codewords;
        this.e = layers;
    }

    public int c() {
        return d;
    }

    public int d() {
        return e;
    }

    public boolean e() {
        return c;
    }

}
