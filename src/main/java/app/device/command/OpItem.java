package app.device.command;

/**
 * Holds one user operation row (its key, description, value, device and command), plus retry
 * counters and a selection state. Selecting an index marks the item busy, reset clears both, and
 * busy is guarded by the item's lock.
 */
public class OpItem {

    public String opKey = "";
    public CharSequence opDesc = "";
    public int opCode = 0;
    public float opFloat = 0;
    public CharSequence opValue = "";
    public String device = "";
    public CommandList.Command command;
    public int opIndex = 0;
    public long opTime = -1;
    public int retryCount = 0;
    public int maxRetries = 3;
    public Object opTag = null;

    public int selectedIndex = -1;
    public boolean busy = false;

    /**
     * Allows one more try than maxRetries: with the default of 3, counts 0 to 3 pass and 4 fails.
     */
    public boolean canRetry() {
        return retryCount <= maxRetries;
    }

    public void reset() {
        selectedIndex = -1;
        setBusy(false);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        setBusy(true);
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public String toString() {
        return "[device=" + device + ",opDesc=" + opDesc + ",opValue=" + opValue + "]";
    }
}
