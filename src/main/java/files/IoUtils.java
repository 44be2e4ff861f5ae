/*
 * Static helpers for closing resources, copying streams, encoding path segments, looking up MIME
 * types by extension and tidying path strings. Each method stands alone and keeps no state. The
 * string helpers other than encodePathSegment return null for null input instead of throwing.
 */
package files;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Small IO helpers.
 */
public abstract class IoUtils {

    /**
     * A null array is skipped, and every close failure is swallowed so later closeables are still
     * closed; a null element's NullPointerException is caught too.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (null != closeables) {
            for (Closeable closeable : closeables) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes; neither stream is closed, so
     * the caller owns both.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }
    public static String encodePathSegment(String segment) {
        try {
            // Form-encodes with URLEncoder, so a space becomes + and . - * _ stay literal, then
            // the replace chain makes the dot appear as %2E. For example, "a.b c" becomes "a.b+c"
            // and then "a%2Eb+c".
            return URLEncoder.encode(segment, StandardCharsets.UTF_8.name())
                    .replace(".", "%2E")
                    .replace("#", "%23")
                    .replace("$", "%24")
                    .replace("/", "%2F")
                    .replace("[", "%5B")
                    .replace("]", "%5D");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the
            // unencoded segment is not expected to run.
            return segment;
        }
    }
    public static String getMimeType(String fileName) {
        String mimeType = null;
        if (null != fileName) {
            // The last dot picks the extension, so "a.tar.gz" gives "gz"; a trailing dot gives an
            // empty extension.
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                String ext = fileName.substring(index + 1);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        // An empty lookup result is turned into null, so callers only need a null check.
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return mimeType;
    }

    public static String getFileName(String filePath) {
        // A path with no '/' returns null rather than itself: "a.txt" gives null while "dir/a.txt"
        // gives "a.txt", and a trailing slash gives "".
        if (null != filePath && filePath.contains("/")) {
            int ind = filePath.lastIndexOf("/");
            return filePath.substring(ind + 1);
        }

        return null;
    }

    public static String normalizeSeparators(String path) {
        if (path == null) {
            return null;
        }
        // Both slash styles map to the platform separator, which is '/' on Android.
        char separator = File.separatorChar;
        return path.replace('/', separator).replace('\\', separator);
    }

    public static String trimSlashes(String path) {
        if (path == null) {
            return null;
        }
        boolean leading = path.startsWith("/");
        // The length check stops "/" counting as both leading and trailing, which would make
        // substring(1, 0) throw, so "/" becomes "". Only one slash goes from each end: "/a/b/"
        // becomes "a/b" and "//a" becomes "/a".
        boolean trailing = path.length() > 1 && path.endsWith("/");
        if (leading && trailing) {
            return path.substring(1, path.length() - 1);
        }
        if (leading) {
            return path.substring(1);
        }
        if (trailing) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }


}
