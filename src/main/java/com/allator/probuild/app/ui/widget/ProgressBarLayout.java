/*
 * Frame layout that overlays an indeterminate ProgressBar on its content and cross-fades between
 * the two. On the first measure it uses an existing ProgressBar child or creates a centred one,
 * tints it, and raises its Z above every sibling. Once laid out, setProgressVisible animates the
 * bar's alpha to 1 or 0 and the content's alpha to progress or 1. Before layout it sets these
 * alphas directly. While the bar is shown, the layout intercepts every touch. XML attributes set
 * the initial progress, visibility and colour, and whether the bar counts toward measurement.
 */
package com.allator.probuild.app.ui.widget;

import com.allator.probuild.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class ProgressBarLayout extends FrameLayout {
    private ValueAnimator contentAlphaAnimator;
    private ValueAnimator progressAlphaAnimator;
    private ProgressBar progressBar;
    /**
     * Content alpha while the bar is shown. It also scales the speed of the content fade.
     */
    private float progress;
    private boolean progressVisible;
    /**
     * When false, the bar is hidden while the layout measures itself, so it cannot affect the
     * layout's size.
     */
    private boolean progressVisibleWhenMeasured;
    private int progressColor;

    public ProgressBarLayout(Context context) {
        super(context);
        initDefaults(context);
    }

    public ProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);
        readAttributes(context, attrs);
    }

    private void animateContentAlpha() {
        final View child = getFirstChild();
        // A progress of 1 or more is skipped because the duration formula below would divide by
        // zero or go negative.
        if (child != null && progress < 1.0f) {
            final float start = child.getAlpha();
            // With the bar showing, the content dims to progress rather than to zero.
            final float end = progressVisible ? progress : 1.0f;
            // The running animator is cancelled so that two animators do not fight over the alpha.
            if (contentAlphaAnimator != null) {
                contentAlphaAnimator.cancel();
            }
            contentAlphaAnimator = ValueAnimator.ofFloat(start, end);
            // Duration is scaled so that a full swing between progress and 1 takes 300 ms. For
            // example, with progress 0.3, a fade from 1 to 0.3 gives 0.7 / 0.7 × 300, which is 300
            // ms.
            final long duration = (long) (Math.abs(end - start) / (1.0f - progress) * 300.0f);
            contentAlphaAnimator.setDuration(duration);
            contentAlphaAnimator.addUpdateListener(valueAnimator -> onContentAlphaUpdate(valueAnimator));
            contentAlphaAnimator.start();
        }
    }

    private void animateProgressAlpha() {
        float end;
        final float start = progressBar.getAlpha();
        if (progressVisible) {
            end = 1.0f;
        } else {
            end = 0.0f;
        }
        if (progressAlphaAnimator != null) {
            progressAlphaAnimator.cancel();
        }
        progressAlphaAnimator = ValueAnimator.ofFloat(start, end);
        // Duration is 300 ms times the distance: a fade from 0.5 to 1 takes 150 ms.
        final long duration = (long) (Math.abs(end - start) / 1.0f * 300.0f);
        progressAlphaAnimator.setDuration(duration);
        progressAlphaAnimator.addUpdateListener(valueAnimator -> onProgressAlphaUpdate(valueAnimator));
        progressAlphaAnimator.start();
    }

    private ProgressBar createProgressBar() {
        // 4 dp in pixels, so 8 px at a density of 2.
        final int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources()
                .getDisplayMetrics());

        final FrameLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = dp;
        layoutParams.bottomMargin = dp;
        layoutParams.leftMargin = dp;
        layoutParams.rightMargin = dp;

        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }

    private void ensureProgressBar() {
        if (progressBar == null) {
            progressBar = findProgressBar();
            if (progressBar == null) {
                progressBar = createProgressBar();
                addView(progressBar, progressBar.getLayoutParams());
            }
            progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
            // The initial alphas match the current state without animating. This also overrides
            // the alpha that onViewAdded gave a newly added bar.
            setProgressBarAlpha(progressVisible ? 1.0f : 0.0f);
            setContentAlpha(!progressVisible ? 1.0f : 0.0f);
            // The bar sits 10 above the highest child Z, so it draws over elevated content.
            ViewCompat.setZ(progressBar, getMaxElevation() + 10.f);
        }
    }

    private ProgressBar findProgressBar() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ProgressBar) {
                return (ProgressBar) child;
            }
        }
        return null;
    }

    /**
     * Returns the first child that is not the bar, or null if there is none. Before the bar is
     * known, any first child counts.
     */
    private View getFirstChild() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!(progressBar != null && progressBar.equals(child))) {
                return child;
            }
        }
        return null;
    }

    private float getMaxElevation() {
        float elevation = 0;
        for (int i = 0; i < getChildCount(); i++) {
            elevation = Math.max(elevation, ViewCompat.getZ(getChildAt(i)));
        }
        return elevation;
    }

    private void initDefaults(final Context context) {
        progress = 0;
        progressVisible = true;
        progressVisibleWhenMeasured = true;
        progressColor = ContextCompat.getColor(context, R.color.ivory);
    }

    private void onContentAlphaUpdate(final ValueAnimator animation) {
        final Float alpha = (Float) animation.getAnimatedValue();
        setContentAlpha(alpha);
    }

    private void onProgressAlphaUpdate(final ValueAnimator animation) {
        final Float alpha = (Float) animation.getAnimatedValue();
        setProgressBarAlpha(alpha);
    }

    private void readAttributes(final Context context, final AttributeSet attributeSet) {
        if (attributeSet != null) {
            final TypedArray ta = context.getTheme()
                    .obtainStyledAttributes(attributeSet, R.styleable.ProgressBarLayout, 0, 0);
            try {
                // Indices are positions in R.styleable.ProgressBarLayout, so reordering that
                // array changes which attribute each line reads.
                progress = ta.getFloat(1, progress);
                progressVisible = ta.getBoolean(2, progressVisible);
                progressVisibleWhenMeasured = ta.getBoolean(0, progressVisibleWhenMeasured);
                progressColor = ta.getColor(3, progressColor);
            } finally {
                // Recycled in finally so that the TypedArray is returned even if a read throws.
                ta.recycle();
            }
        }
    }

    private void setContentAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!(progressBar != null && progressBar.equals(child))) {
                child.setAlpha(alpha);
            }
        }
    }

    private void setProgressBarAlpha(final float alpha) {
        if (progressBar != null) {
            progressBar.setAlpha(alpha);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (IllegalStateException e) {
            Log.e(ProgressBarLayout.class.getName(), "Failed to handle key event.", e);
            return true;
        }
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While progress is visible, every touch is taken from the children and routed to this
        // layout instead.
        return progressVisible;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        ensureProgressBar();
        // The bar's visibility is saved so it can be restored after measuring without it.
        final int progressBarVisibility = progressBar.getVisibility();
        if (!progressVisibleWhenMeasured) {
            progressBar.setVisibility(GONE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!progressVisibleWhenMeasured) {
            progressBar.setVisibility(progressBarVisibility);
        }
        if (progressBarVisibility != GONE) {
            final int w = getMeasuredWidth();
            final int h = getMeasuredHeight();
            // The bar is remeasured to at most two thirds of the layout, using integer division.
            // For example, 301×150 gives limits of 200 and 100.
            final int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(w / 3 * 2, MeasureSpec.AT_MOST);
            final int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(h / 3 * 2, MeasureSpec.AT_MOST);
            measureChildWithMargins(progressBar, widthMeasureSpec2, 0, heightMeasureSpec2, 0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new child starts hidden while the bar shows and opaque otherwise, matching the current
        // state.
        child.setAlpha(progressVisible ? 0.0f : 1.0f);
    }

    public void setProgressVisible(final boolean show) {
        if (progressVisible != show) {
            progressVisible = show;
            // Before the first layout there is nothing to animate from, so the alphas are set at
            // once.
            if (isLaidOut()) {
                animateProgressAlpha();
                animateContentAlpha();
            } else {
                setProgressBarAlpha(show ? 1.0f : 0.0f);
                setContentAlpha(!show ? 1.0f : 0.0f);
            }
        }
    }
}
