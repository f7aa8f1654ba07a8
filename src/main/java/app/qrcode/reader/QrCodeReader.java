/*
 * Decodes one QR code from a binarized image through ZXing's Reader interface. With the
 * PURE_BARCODE hint, sampleBitMatrix reads the module grid straight from the bounding box of the
 * black pixels, and computeModuleSize supplies the pixel size of one module. Without that hint, a
 * ZXing Detector finds and samples the symbol. Both paths feed the same Decoder. The result
 * carries the text, the raw bytes, the corner points (none on the pure path), and the byte
 * segments and error correction level when the decoder returns them.
 */
package app.qrcode.reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.qrcode.decoder.Decoder;

import com.google.zxing.qrcode.detector.Detector;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import java.util.List;
import java.util.Map;

public class QrCodeReader implements Reader {
	
	/**
	 * Shared empty array used as the result points on the pure path, where no corners are located.
	 */
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
	

	  /**
	   * Created once in the constructor and reused by every decode call.
	   */
	  private final Decoder decoder;

	  public QrCodeReader() {
	    decoder = new Decoder();
	  }
	  /**
	   * Empty because decode keeps nothing between calls beyond the decoder.
	   */
	  @Override
	  public void reset() {
	 
	  }

	  @Override
	  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
	    // With null hints the two-argument overload always takes the detector path.
	    return decode(image, null);
	  }

	  @Override
	  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
	      throws ChecksumException, FormatException, NotFoundException {
	    ResultPoint[] points;
	    DecoderResult decoderResult;
	    // Only the presence of the key matters, not its value; the pure path assumes the set
	    // pixels bound exactly one upright, unrotated symbol.
	    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
	      BitMatrix bits = sampleBitMatrix(image.getBlackMatrix());
	      decoderResult = decoder.decode(bits, hints);
	      points = NO_POINTS;
	    } else {
	      // The detector locates the finder patterns and returns both the resampled module grid
	      // and the pattern points used in the result.
	      Detector detector = new Detector(image.getBlackMatrix());
	      DetectorResult detectorResult = detector.detect(hints);
	      decoderResult = decoder.decode(detectorResult.getBits(), hints);
	      points = detectorResult.getPoints();
	    }

	    Result result = new Result(decoderResult.getText(),
	                                             decoderResult.getRawBytes(),
	                                             points,
	                                             BarcodeFormat.QR_CODE);

	    // The byte segments and the error correction level are each added only when the decoder
	    // returned a non-null value.
	    List<byte[]> byteSegments = decoderResult.getByteSegments();
	    if (byteSegments != null) {
	      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
	    }
	    String ecLevel = decoderResult.getECLevel();
	    if (ecLevel != null) {
	      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
	    }
	    return result;
	  }

	  private static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
	    // Each corner is returned as {x, y} of the outermost set pixel, or null when the image has
	    // no black pixel; both cases are rejected below.
	    int[] topLeft = image.getTopLeftOnBit();
	    int[] bottomRight = image.getBottomRightOnBit();
	    if (topLeft == null || bottomRight == null) {
	      throw NotFoundException.getNotFoundInstance();
	    }
	    float moduleSize = computeModuleSize(topLeft, image);

	    int top = topLeft[1];
	    int bottom = bottomRight[1];
	    int left = topLeft[0];
	    int right = bottomRight[0];
	    // Treat the symbol as square: derive the right edge from the height.
	    if (bottom - top != right - left) {
	      // Example: top 10, bottom 109, left 10, right 112 gives right = 109; a square that would
	      // run past the image width is rejected.
	      right = left + (bottom - top);
	      if (right >= image.getWidth()) {
	        throw NotFoundException.getNotFoundInstance();
	      }
	    }
	    // Counts modules by dividing the box span by the module size: a 210-pixel span at 10
	    // pixels per module gives 21.
	    int width = Math.round((right - left + 1) / moduleSize);
	    int height = Math.round((bottom - top + 1) / moduleSize);
	    if (width <= 0 || height <= 0) {
	      throw NotFoundException.getNotFoundInstance();
	    }
	    if (height != width) {
	      throw NotFoundException.getNotFoundInstance();
	    }
	    // Moves the first sample from the module edge toward its centre: at 10 pixels per module
	    // the nudge is 5, so columns are read at left+5, left+15, and so on.
	    int nudge = Math.round(moduleSize / 2.0f);
	    top += nudge;
	    left += nudge;

	    // If the last sample column overshoots the right edge, left is pulled back by the
	    // overshoot; an overshoot larger than the nudge means the module size does not fit the
	    // box, so decoding fails.
	    int nudgedTooFarRight = left + (int) ((width - 1) * moduleSize) - right;
	    if (nudgedTooFarRight > 0) {
	      if (nudgedTooFarRight > nudge) {
	        throw NotFoundException.getNotFoundInstance();
	      }
	      left -= nudgedTooFarRight;
	    }
	    int nudgedTooFarDown = top + (int) ((height - 1) * moduleSize) - bottom;
	    if (nudgedTooFarDown > 0) {
	      if (nudgedTooFarDown > nudge) {
	        throw NotFoundException.getNotFoundInstance();
	      }
	      top -= nudgedTooFarDown;
	    }

	    // Each module takes the single pixel at its truncated sample position; no averaging is
	    // done.
	    BitMatrix bits = new BitMatrix(width, height);
	    for (int y = 0; y < height; y++) {
	      int iOffset = top + (int) (y * moduleSize);
	      for (int x = 0; x < width; x++) {
	        if (image.get(left + (int) (x * moduleSize), iOffset)) {
	          bits.set(x, y);
	        }
	      }
	    }
	    return bits;
	  }

	  /**
	   * Walks diagonally from the top-left set pixel and counts colour changes. A finder pattern
	   * spans 7 modules on this diagonal, and the fifth change from black lands just past it.
	   * Example: 4-pixel modules with the corner at (20,20) break at (48,48), giving 28 / 7 = 4.
	   */
	  private static float computeModuleSize(int[] topLeft, BitMatrix image) throws NotFoundException {

	    int height = image.getHeight();
	    int width = image.getWidth();

	    int x = topLeft[0];
	    int y = topLeft[1];
	    // Starts as black because topLeft is a set pixel.
	    boolean inBlack = true;
	    int transitions = 0;
	    while (x < width && y < height) {
	      if (inBlack != image.get(x, y)) {
	        if (++transitions == 5) {
	          break;
	        }
	        inBlack = !inBlack;
	      }
	      x++;
	      y++;
	    }
	    // Reaching the image edge before the fifth change means no finder pattern was crossed.
	    if (x == width || y == height) {
	      throw NotFoundException.getNotFoundInstance();
	    }
	    return (x - topLeft[0]) / 7.0f;
	  }


}
