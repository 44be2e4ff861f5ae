package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a time relative to now ("5 minutes ago") and rewrites it every minute while attached.
 * Condensed uses the abbreviated form ("5 min. ago").
 */
public class TimeFormatterTextView extends AppCompatTextView {
    private static final long REFRESH_MILLIS = DateUtils.MINUTE_IN_MILLIS;

    private long time;
    private boolean condensed;
    private boolean updating;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (updating) {
                postDelayed(this, REFRESH_MILLIS);
            }
        }
    };

    public TimeFormatterTextView(final Context context) {
        super(context);
    }

    public TimeFormatterTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCondensed(boolean condensed) {
        this.condensed = condensed;
        if (time != 0) {
            showTime();
        }
    }

    /**
     * time is in epoch milliseconds. Shows it at once and keeps it current.
     */
    public void setTime(long time) {
        this.time = time;
        showTime();
        startUpdating();
    }

    /**
     * Forgets the time, clears the text and stops the refresh.
     */
    public void clearTime() {
        time = 0;
        stopUpdating();
        setText(null);
    }

    /**
     * Stops the refresh; the text shown stays.
     */
    public void stopUpdating() {
        updating = false;
        removeCallbacks(refresh);
    }

    private void startUpdating() {
        removeCallbacks(refresh);
        updating = true;
        postDelayed(refresh, REFRESH_MILLIS);
    }

    private void showTime() {
        int flags = condensed ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;
        setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, flags));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (time != 0 && updating) {
            showTime();
            removeCallbacks(refresh);
            postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}
