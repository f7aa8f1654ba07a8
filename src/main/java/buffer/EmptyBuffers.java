/*
 * Returns a new zero-capacity heap ByteBuffer on each call, never a shared instance.
 */
package buffer;

import java.nio.ByteBuffer;

public class EmptyBuffers {

    public static ByteBuffer emptyBuffer() {
        return ByteBuffer.allocate(0);
    }
}
