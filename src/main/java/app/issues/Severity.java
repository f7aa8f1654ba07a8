package app.issues;

/**
 * Ordinal order sets the sort order that Issue.compareTo uses.
 */
public enum Severity {
    WARNING,
    ERROR,
    HIDDEN;

    private static final K3.a_2 entries = K3.b_2.a(values());
}
