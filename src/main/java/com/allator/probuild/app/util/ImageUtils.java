/*
 * Reads image metadata from Uris through the app-wide content resolver and scales bitmaps.
 * getImageInfo combines decodeBounds, which reads only the pixel size, with getExifOrientation and
 * getMimeType to fill a PageInfo. Each of the first two helpers opens its own stream, so the Uri
 * is read twice. scanFile asks the media scanner to index an existing file, and scaleBitmap stands
 * apart from the rest.
 */
package com.allator.probuild.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.allator.probuild.app.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import logging.Logger2;
import app.avatar.cache.PageInfo;

public abstract class ImageUtils {

    /**
     * Does nothing for a null or empty path or a file that doesn't exist; otherwise it broadcasts
     * a scan request for the file's Uri.
     */
    public static void scanFile(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                Uri contentUri = Uri.fromFile(file);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(contentUri);
                context.sendBroadcast(scanIntent);
            }
        }
    }

    public static BitmapFactory.Options decodeBounds(Uri imageUri) {
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth, outHeight and the related
        // out fields and allocates no pixels. If the stream can't be opened, the error is logged
        // and the options come back with those fields at their defaults.
        imageOptions.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = AppContext.requireInstance().getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(is, new Rect(), imageOptions);
        } catch (FileNotFoundException e) {
            Logger2.error(e, "Failed to decode image: %s", imageUri);
        } finally {
            CursorUtil.closeQuietly(is);
        }

        return imageOptions;
    }

    /**
     * Fits the bitmap to one side of the target box and keeps its aspect ratio: a wider-than-tall
     * target keeps its height, and any other target keeps its width. For a 400x200 bitmap (ratio
     * 2), a 300x100 target gives 200x100 and a 100x200 target gives 100x50. A null bitmap or a
     * non-positive size returns the input unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = bitmap;
        if (result != null && width > 0 && height > 0) {
            float aspectRatio = (float) result.getWidth() / result.getHeight();

            final int w;
            final int h;
            if ((float) width / height > 1L) {
                w = (int) (height * aspectRatio);
                h = height;
            } else {
                w = width;
                h = (int) (width / aspectRatio);
            }

            result = Bitmap.createScaledBitmap(result, w, h, true);
        }
        if (result == null) {
            result = bitmap;
        }
        return result;
    }

    /**
     * Returns ORIENTATION_NORMAL when the stream is null, the tag is absent, or reading fails with
     * an IOException, which also covers a missing file; try-with-resources closes the stream.
     */
    public static int getExifOrientation(Uri uri) {
        try (InputStream is = AppContext.requireInstance().getContentResolver().openInputStream(uri)) {
            if (is != null) {
                ExifInterface exif = new ExifInterface(is);
                return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            Logger2.warn(e, "Failed to decode exif information: %s", uri);
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    public static PageInfo getImageInfo(Uri imageUri) {
        BitmapFactory.Options imageInfo = decodeBounds(imageUri);

        int orientation = getExifOrientation(imageUri);

        // For 90 and 270 degree rotations the stored width and height are swapped so the values
        // match the upright image. For example, a stored 4000x3000 image with ROTATE_90 gives
        // width 3000 and height 4000.
        boolean swapDimensions = orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270;

        final int width = swapDimensions
                ? imageInfo.outHeight
                : imageInfo.outWidth;

        final int height = swapDimensions
                ? imageInfo.outWidth
                : imageInfo.outHeight;

        PageInfo pageInfo = new PageInfo();
        pageInfo.setMimeType(getMimeType(imageUri));
        pageInfo.setWidth(width);
        pageInfo.setHeight(height);

        return pageInfo;
    }

    public static String getMimeType(Uri imageUri) {

        String mimeType = null;
        if (Objects.equals(imageUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = AppContext.requireInstance().getContentResolver();
            mimeType = cr.getType(imageUri);

            if (mimeType != null) {
                return mimeType;
            }
        }

        // If mimetype couldn't be resolved by content type, try by extension
        final String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri.getPath());
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            mimeType = "image/*";
        }

        return mimeType;
    }
}
