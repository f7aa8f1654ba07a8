package aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/**
 * The getters do not match the field names: c() returns the codeword count, d() returns the layer
 * count, and e() returns the compact flag.
 */
public final class AztecDetectorResult extends DetectorResult {
    private final boolean c;
    private final int d;
    private final int e;

    public AztecDetectorResult(BitMatrix bits,
                               ResultPoint[] points,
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
