/*
 * Predicate over a key, value and extra string; true means a match.
 */
package app.document.args;

public interface EntryMatcher {
    boolean matchesEntry(String key, String value, String extra);
}
