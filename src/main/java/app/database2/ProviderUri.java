/*
 * Matches content URIs of the bare file provider against seven team-scoped path patterns and keeps
 * the match code along with the path segments. Each getter picks a fixed segment index, but only
 * when the match code is one whose pattern has a key at that index, and returns null otherwise.
 * Instances are built through fromUri or fromUriString and do not change afterwards.
 */
package app.database2;

import android.content.UriMatcher;
import android.net.Uri;

import com.allator.probuild.barestorage.BareFileProvider;

import java.util.List;

/**
 * Parses content URIs of the bare file provider into their path keys.
 */
public class ProviderUri {

    /**
     * Shared static matcher; NO_MATCH makes match() return -1 for any URI no pattern fits, and
     * every getter then returns null.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each pattern is registered under the provider authority with a fixed code from 1 to 7,
        // and the getters below depend on these exact codes and segment counts.
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/teamResources/*", 1);
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/workflows/*", 2);
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/posts/*/*/attachments/*", 3);
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/comments/*/*/*", 4);
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/messages/*/*", 5);
        // Segments for codes 6 and 7 are teams, team, tree, document, "elements", element,
        // "answer", "files", file, which puts the document key at 3, the element key at 5 and the
        // file name at 8.
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/documents/*/elements/*/answer/files/*", 6);
        matcher.addURI("com.allator.probuild.barestorage.provider", "teams/*/timesheetDocuments/*/elements/*/answer/files/*", 7);
    }

    private final Uri uri;
    private final int matchCode;
    private final List<String> pathSegments;

    private ProviderUri(Uri uri, int matchCode, List<String> pathSegments) {
        this.uri = uri;
        this.matchCode = matchCode;
        this.pathSegments = pathSegments;
    }

    /**
     * Does no check of its own; a URI that matches nothing still gives an object, with match code
     * -1.
     */
    public static ProviderUri fromUri(Uri uri) {
        final int match = matcher.match(uri);
        final List<String> pathSegments = uri.getPathSegments();
        return new ProviderUri(uri, match, pathSegments);
    }

    public static ProviderUri fromUriString(String uriString) {
        return fromUri(BareFileProvider.buildContentUri(uriString));
    }

    /**
     * For "teams/t/messages/c/m" the segments are teams, t, messages, c, m, so index 3 is the chat
     * key.
     */
    public String getChatKey() {
        if (matchCode == 5) {
            return pathSegments.get(3);
        }
        return null;

    }

    public String getDocumentKey() {
        if (matchCode == 6 || matchCode == 7) {
            return pathSegments.get(3);
        }
        return null;
    }

    public String getElementKey() {
        if (matchCode == 6 || matchCode == 7) {
            return pathSegments.get(5);
        }
        return null;
    }

    public String getAnswerFileName() {
        if (matchCode == 6 || matchCode == 7) {
            return pathSegments.get(8);
        }
        return null;
    }

    /**
     * Key at the end of a comment or message URI.
     *
     * @return The last path segment if the match was for a comment or a message, otherwise null.
     */
    public String getMessageOrCommentKey() {
        // The segment counts differ: comments have six segments (key at index 5) and messages have
        // five (key at index 4).
        switch (matchCode) {
            case 4:
                return pathSegments.get(5);
            case 5:
                return pathSegments.get(4);
            default:
                return null;
        }

    }

    public int getMatchCode() {
        return matchCode;
    }

    public String getResourceId() {
        if (matchCode == 1) {
            return pathSegments.get(3);
        }
        return null;
    }

    public String getTeamId() {
        switch (matchCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return pathSegments.get(1);
            default:
                return null;
        }
    }

    public String getWorkflowId() {
        if (matchCode == 2) {
            return pathSegments.get(3);
        }
        return null;
    }

    /**
     * True only for codes 6 and 7, the two answer-file patterns.
     */
    public boolean hasDocumentKey() {
        return (getDocumentKey() != null);
    }

    public boolean hasTeamId() {
        return (getTeamId() != null);
    }
}
