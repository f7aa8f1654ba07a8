/*
 * Holds a value or a list together with the time it was last set, and reports whether that time is
 * older than a timeout. The timeout defaults to 30 minutes. The value setters refresh the
 * timestamp, while setTimeout and setTimestamp do not, and all of them return this for chaining. A
 * list stored through setListWeak also counts as expired once it has been collected.
 */
package app.permission;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class ExpiringValue<T> {
    private T value;
    private List<T> list = null;
    private WeakReference<List<T>> listRef = null;
    /**
     * -1 until a setter runs, which keeps isExpired true because now minus -1 exceeds any ordinary
     * timeout.
     */
    private long timestampMillis = -1;
    private long timeoutMillis = 30 * 60 * 1000;

    public static <T> ExpiringValue<T> of(List<T> list) {
        ExpiringValue<T> value = new ExpiringValue<>();
        value.setList(list);
        return value;
    }

    public T getValue() {
        return value;
    }

    public List<T> getList() {
        if(list != null) {
            return list;
        }
        return null;
    }

    public List<T> getListRef() {
        if(listRef != null) {
            return listRef.get();
        }
        return null;
    }

    /**
     * Compares the absolute difference, so a future timestamp is also judged only against the
     * timeout. Example: set at 1,000,000 ms with the 1,800,000 ms default, it is still valid at
     * 2,800,000 and expired at 2,800,001.
     */
    public boolean isExpired() {
        if((listRef != null && listRef.get() == null)) return true;
        long now = new Date().getTime();
        return !(Math.abs(now - timestampMillis) <= timeoutMillis);
    }

    public ExpiringValue<T> setValue(T value) {
        this.value = value;
        this.timestampMillis = new Date().getTime();
        return this;
    }

    public ExpiringValue<T> setList(List<T> list) {
        this.list = list;
        this.timestampMillis = new Date().getTime();
        return this;
    }

    public ExpiringValue<T> setTimeout(long timeoutMillis) {
        // -1表示恢复默认的超时时间
        this.timeoutMillis = timeoutMillis == -1 ? 30 * 60 * 1000 : timeoutMillis;
        return this;
    }

    public ExpiringValue<T> setTimestamp(long timestampMillis) {
        this.timestampMillis = timestampMillis;
        return this;
    }

    public ExpiringValue<T> setListWeak(List<T> list) {
        this.listRef = new WeakReference<>(list);
        this.timestampMillis = new Date().getTime();
        return this;
    }
}
