/*
 * An issue whose suppression always equals isSuppressedByDefault, which is false unless
 * overridden.
 */
package app.issues;

public abstract class SuppressibleIssue extends Issue {
    public boolean isSuppressedByDefault() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return isSuppressedByDefault();
    }
}
