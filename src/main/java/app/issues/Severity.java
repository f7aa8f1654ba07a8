/*
 * Issue severity levels. Issue.compareTo orders them by declaration, with WARNING lowest and
 * HIDDEN highest.
 */
package app.issues;

public enum Severity {
    WARNING,
    ERROR,
    HIDDEN;

    private static final kotlin.enums.EnumEntries<Severity> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
