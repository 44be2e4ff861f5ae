/*
 * Frame layout that draws its children inside the largest circle that fits its bounds. Each draw
 * clips to the circle, fills it, draws the children, then strokes a border on top. The circle and
 * its clip path are recomputed whenever the size changes.
 */
package com.allator.probuild.app.ui.widget;

import com.allator.probuild.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class RoundedFrameLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private final Paint fillPaint = new Paint();
    private float centerX;
    private float centerY;
    private float radius;
    private final Paint strokePaint;

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        initPaints();
    }

    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.seduction));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.image_frame_border));
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        // Forces a software layer, so clipping and drawing for this view go through a software
        // canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and then restoring to this count keeps the circular clip from affecting anything
        // drawn after this view.
        final int count = canvas.save();
        canvas.clipPath(clipPath);
        // The fill goes under the children and the stroke over them. The stroke is centred on the
        // circle's edge, so the clip cuts away its outer half.
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        super.dispatchDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        // The radius is half the smaller side: 200×100 gives a centre of (100, 50) and a radius of
        // 50.
        radius = Math.min(centerX, centerY);
        // The path is reset first, so each size change leaves exactly one circle.
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        clipPath.close();
    }
}
