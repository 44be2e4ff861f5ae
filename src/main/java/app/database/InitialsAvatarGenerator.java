package app.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a width x height avatar: the initials centred in textColor on backgroundColor (colour
 * strings as Color.parseColor reads them). Circular draws the background as a circle on a
 * transparent square. Returns null when a colour cannot be read or the size is not positive.
 */
public class InitialsAvatarGenerator {
    private final Context context;
    private final int width;
    private final int height;
    private final boolean circular;

    public InitialsAvatarGenerator(Context context, int width, int height, boolean circular) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.circular = circular;
    }

    public Bitmap generateBitmap(String initials, String backgroundColor, String textColor) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        int background;
        int foreground;
        try {
            background = Color.parseColor(backgroundColor);
            foreground = Color.parseColor(textColor);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(background);
        if (circular) {
            canvas.drawOval(0, 0, width, height, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        if (initials != null && !initials.isEmpty()) {
            paint.setColor(foreground);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(width, height) * 0.4f);
            float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(initials, width / 2f, baseline, paint);
        }
        return bitmap;
    }
}
