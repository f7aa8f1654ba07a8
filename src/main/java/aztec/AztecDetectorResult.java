package aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/** What the Aztec detector found: the symbol's bits and corners, whether it is compact, its data block and layer counts. */
public final class AztecDetectorResult extends DetectorResult {
    private final boolean compact;
    private final int nbDatablocks;
    private final int nbLayers;

    public AztecDetectorResult(BitMatrix bits,
                               ResultPoint[] points,
                               boolean compact,
                               int codewords,
                               int layers) {
        super(bits, points);
        this.compact = compact;
        this.nbDatablocks = codewords;
        this.nbLayers = layers;
    }

    public int getNbDatablocks() {
        return nbDatablocks;
    }

    public int getNbLayers() {
        return nbLayers;
    }

    public boolean isCompact() {
        return compact;
    }

}
