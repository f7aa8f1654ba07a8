package event;

/**
 * The key a study screen is learning: the key code sent to the hub (echoed back in the answer's
 * second byte) and the panel index the learned code goes to; -1 when no key waits.
 */
public class KeyHexCodec {
    public int code;
    public int pendingIndex = -1;
}
