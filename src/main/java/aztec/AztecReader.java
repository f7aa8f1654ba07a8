/*
 * Reads an Aztec symbol with ZXing. The image's black matrix goes to the Detector, the points it
 * finds go to an optional callback, and the Decoder's output becomes a Result tagged AZTEC. Byte
 * segments and the error-correction level are added as metadata when the decoder gives them.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

public final class AztecReader implements Reader {

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        // Same as decoding with no hints, so no point callback is made.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException {
         // Uses ZXing's own AztecDetectorResult, not the class in this package; when no symbol is
         // found, this call throws NotFoundException.
         com.google.zxing.aztec.AztecDetectorResult detectorResult = (new Detector(image.getBlackMatrix())).detect();
        ResultPoint[] points = detectorResult.getPoints();
        if (hints != null) {
            // The point callback is the only hint read; all others are ignored.
            ResultPointCallback callback = (ResultPointCallback)hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                ResultPoint[] pointArray = points;
                int count = pointArray.length;

                for(int index = 0; index < count; ++index) {
                    callback.foundPossibleResultPoint(pointArray[index]);
                }
            }
        }

         DecoderResult decoderResult = (new Decoder()).decode(detectorResult);
         Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.AZTEC);
         List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }

         String errorCorrectionLevel = decoderResult.getECLevel();
        if (errorCorrectionLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
        }

        return result;
    }

    @Override
    public void reset() {
    }

}
