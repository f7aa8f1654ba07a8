/*
 * Runnable whose run does nothing, for calls that require one.
 */
package app.bluetooth;

class EmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
