package app.issues;

/**
 * Issues sort first by severity in declaration order, then by suppression.
 */
public abstract class Issue implements Comparable<Issue> {
    public abstract boolean isSuppressed();

    public abstract Severity getSeverity();

    @Override
    public int compareTo(Issue other) {
        int severityDelta = getSeverity().compareTo(other.getSeverity());
        if (severityDelta != 0) {
            return severityDelta;
        }
        // A tie in severity is broken by suppression: an unsuppressed issue sorts after a
        // suppressed one.
        if (isSuppressed() == other.isSuppressed()) {
            return severityDelta;
        }
        return isSuppressed() ? -1 : 1;
    }
}
