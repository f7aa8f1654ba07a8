/*
 * Two-valued outcome of a match check: MATCHED or NOT_MATCHED.
 */
package net.elvilio;

public enum MatchResult {
	MATCHED,
	NOT_MATCHED
}
