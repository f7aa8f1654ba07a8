package ir.prinorix;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class BaseKey {
    public int flags;
    public String primaryText;
    public String secondaryText;
    public int type;
    public int index = -1;
    public String extra = "";
    public int sortOrder = -1;
    /**
     * Matches "00", skips any 72 characters, then lazily captures up to the first "f0" that
     * follows.
     */
    public static final Pattern PATTERN = Pattern.compile("00.{72}(.+?)f0");

    public String getDisplayName() {
        return "";
    }

    public String getSecondaryDisplay() {
        return "";
    }

    /** The part of the key's code shared by the keys of one code set. */
    public String getPrefix() {
        return "";
    }

    /** The key's whole code. */
    public String getFullKey() {
        return "";
    }

    /**
     * Falls back to secondaryText when primaryText is null or empty.
     */
    public String getBestName() {
        return !TextUtils.isEmpty(this.primaryText) ? this.primaryText : this.secondaryText;
    }
}
