/*
 * Version made of ints, with CURRENT at 1, 0, 7. VersionParser reads one from a stream as an int
 * count followed by the values. MessageStreamReader checks the result against CURRENT through
 * isAtLeastCurrent.
 */
package app.proto;

import E3.G_2;
import E3.o_2;

import R3.g_2;
import R3.k_2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class Version extends C4.a_2 {
    public static final Version CURRENT = new Version(1, 0, 7);
    public static final Version EMPTY = new Version();
    public static final VersionParser PARSER = new VersionParser(null);

    public static final class VersionParser {
        private VersionParser() {
        }

        /**
         * The argument is ignored; PARSER is built through this constructor with null.
         */
        public VersionParser(g_2 marker) {
            this();
        }

        public final Version read(InputStream stream) {
            try {
                k_2.e(stream, "stream");
                DataInputStream dis = new DataInputStream(stream);
                // DataInputStream reads big-endian ints. The first int bounds the range, and one
                // more int is read for each step of its iterator.
                W3.c_2 range = new W3.c_2(1, dis.readInt());
                ArrayList arrayList = new ArrayList(o_2.r(range, 10));
                Iterator<Integer> it = range.iterator();
                while (it.hasNext()) {
                    ((G_2) it).c();
                    arrayList.add(Integer.valueOf(dis.readInt()));
                }
                int[] values = o_2.w0(arrayList);
                return new Version(Arrays.copyOf(values, values.length));
            } catch (Throwable thrown) {
                // Any failure, such as an EOFException when the stream ends early, reaches the
                // caller unchanged and undeclared.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions (e.g. IOException) without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public Version(int... numbers) {
        // Copies the array so later changes to the caller's array do not reach this version.
        super(Arrays.copyOf(numbers, numbers.length));
        k_2.e(numbers, "numbers");
    }

    public boolean isAtLeastCurrent() {
        return f(CURRENT);
    }
}
