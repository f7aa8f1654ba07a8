/*
 * Key and IV bytes, with a retry count of 3 and a timeout of 6 seconds by default.
 */
package app.device.command;

public class KeyConfig {
    public byte[] iv;
    public byte[] key;
    public int retryCount = 3;
    public int timeoutSeconds = 6;
}
