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
        // A tie in severity falls through only when this issue is unsuppressed and the other one
        // is suppressed.
        if (isSuppressed() || !other.isSuppressed()) {
            return severityDelta;
        }
        return 1;
    }
}
