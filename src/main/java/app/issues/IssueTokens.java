package app.issues;

public final class IssueTokens {
    /**
     * The empty anonymous subclass keeps its generic type argument available at runtime.
     */
    private static final g4.a_2.a_3<SuppressibleIssue> issueToken = new g4.a_2.a_3<SuppressibleIssue>() {
    };

    public static final g4.a_2.a_3<SuppressibleIssue> getIssueToken() {
        return issueToken;
    }
}
