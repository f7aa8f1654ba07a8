package aztec;

import I2.c_2;
import I2.e_2;
import I2.g_2;
import I2.j_2;
import I2.k_2;
import I2.m_2;
import I2.n_2;
import I2.o_2;
import I2.p_2;

import java.util.List;
import java.util.Map;

public final class AztecReader implements k_2 {

    @Override
    public m_2 a(c_2 image, Map<e_2, ?> hints) throws g_2, j_2 {
         AztecDetectorResult detectorResult = (new L2.a_2(image.a())).b();
        o_2[] points = detectorResult.b();
        // Hints may be null, and then no callback is made.
        if (hints != null) {
            p_2 callback = (p_2)hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                o_2[] pointArray = points;
                int count = pointArray.length;

                for(int index = 0; index < count; ++index) {
                    callback.a(pointArray[index]);
                }
            }
        }

         O2.e_2 decoderResult = (new K2.a_2()).b(detectorResult);
         m_2 result = new m_2(decoderResult.d(), decoderResult.c(), points, I2.a_2.AZTEC);
         List byteSegments = decoderResult.a();
        // Byte segments and the error correction level are attached only when the decoder supplied
        // them.
        if (byteSegments != null) {
            result.g(n_2.BYTE_SEGMENTS, byteSegments);
        }

         String errorCorrectionLevel = decoderResult.b();
        if (errorCorrectionLevel != null) {
            result.g(n_2.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
        }

        return result;
    }

    @Override
    public void b() {
    }

}
