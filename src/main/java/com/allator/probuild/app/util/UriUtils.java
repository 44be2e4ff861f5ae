/*
 * Derives a file's display name and content type from a Uri. For content Uris getFileInfo asks the
 * content resolver first. It then falls back to the last path segment for the name and to the
 * name's extension for the type.
 */
package com.allator.probuild.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

import app.core.Logger2;

public abstract class UriUtils {

    /**
     * Parses the file name from the Uri
     */
    private static String getFileName(Uri uri) {
        String result = uri.getPath();
        // Keeps the text after the last slash; a path without a slash is returned whole, and a
        // null path gives null.
        int cut = result != null ? result.lastIndexOf('/') : -1;
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }

    public static String getMimeTypeFromUrl(String url) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension != null
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                : null;
    }

    /**
     * Returns a map with the keys contentType and displayName, and either may hold null. Query
     * errors are logged, and the cursor is closed in every case. For a path ending in
     * docs/report.pdf with no resolver data, the name is report.pdf and the type comes from the
     * pdf extension.
     */
    public static Map getFileInfo(Context context, Uri uri) {

        Map fileInfo = new HashMap<>();

        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            fileInfo.put("contentType", context.getContentResolver().getType(uri));

            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    fileInfo.put("displayName", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                }
            } catch (Exception e) {
                Logger2.LoggerFacade.error(String.valueOf(e), e);
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }

        if (fileInfo.get("displayName") == null) {
            fileInfo.put("displayName", getFileName(uri));
        }

        if (fileInfo.get("contentType") == null) {
            String displayName = (String) fileInfo.get("displayName");
            if (displayName == null) {
                displayName = uri.toString();
            }
            String contentType = getMimeTypeFromUrl(displayName);
            fileInfo.put("contentType", contentType);
        }

        return fileInfo;
    }
}
