package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A learned IR code is stored with its 00/FF runs packed and unpacked again before it is sent. */
public class StudyCodeCodecTest {

    @Test
    public void packedStudyCodeUnpacksToTheLearnedBytes() {
        StringBuilder code = new StringBuilder("2600a1b2000000ffffffff5c");
        for (int i = 0; i < 300; i++) {
            code.append("00");
        }
        code.append("7e");
        String packed = StudyCodeCodec.encodeStudyCodes(code.toString());
        assertTrue(packed, packed.startsWith("2600a1b2_000003__FFFF04_5c_0000"));
        assertEquals(code.toString(), StudyCodeCodec.decodeStudyCodes(packed));
    }
}
