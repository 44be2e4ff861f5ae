package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public class ImageEditText extends AppCompatEditText {
    private static final Logger logger = LoggerFactory.getLogger(ImageEditText.class);
    /**
     * The list holds no duplicates, because addListener skips any listener already present by
     * equals.
     */
    private final List listeners = new ArrayList();

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean onCommitContent(InputContentInfoCompat commitContentInfo, int flags, Bundle opts) {
        // On API 25 and later, when the keyboard sets the read-grant flag, temporary read
        // permission is requested before listeners touch the URI. If that request fails, the
        // content is rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                commitContentInfo.requestPermission();
            } catch (Exception e) {
                return false;
            }
        }
        try {
            List uris = Collections.singletonList(commitContentInfo.getContentUri());
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ContentListener) iterator.next()).onContentReceived(uris);
            }
            // Returning true tells the keyboard the content was taken. If any listener throws, the
            // error is logged, later listeners are skipped, and false is returned.
            return true;
        } catch (Exception e) {
            logger.error("Failed to save content.", e);
            return false;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Without declared MIME types, keyboards would not offer image insertion in this field.
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/*"});
        return InputConnectionCompat.createWrapper(ic, editorInfo, (inputContentInfo, flags, opts) -> onCommitContent(inputContentInfo, flags, opts));
    }

    public void addListener(ContentListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ContentListener listener) {
        listeners.remove(listener);
    }

    public interface ContentListener {
        void onContentReceived(List list);
    }
}
