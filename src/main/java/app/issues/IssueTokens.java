/*
 * Holds one shared Gson TypeToken for SuppressibleIssue, so callers can pass that type to Gson
 * without creating new anonymous subclasses.
 */
package app.issues;

public final class IssueTokens {
    private static final com.google.gson.reflect.TypeToken<SuppressibleIssue> issueToken = new com.google.gson.reflect.TypeToken<SuppressibleIssue>() {
    };

    public static final com.google.gson.reflect.TypeToken<SuppressibleIssue> getIssueToken() {
        return issueToken;
    }
}
