package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a time relative to now ("5 minutes ago") and rewrites it every minute while attached.
 * Condensed uses the abbreviated form ("5 min. ago").
 */
public class TimeFormatterTextView extends AppCompatTextView {
    private static final long REFRESH_MILLIS = DateUtils.MINUTE_IN_MILLIS;

    private long time;
    private boolean condensed;
    private boolean updating;
    private boolean durationOnly;
    private boolean excludeOnlineNow;
    private String formatString;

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
     * Shows the time elapsed since the time ("2 hours") instead of a relative time ("2 hours ago").
     */
    public void setDurationOnly(boolean durationOnly) {
        this.durationOnly = durationOnly;
        if (time != 0) {
            showTime();
        }
    }

    /**
     * Counts a time less than a minute old as one minute, so the text never reads as zero minutes
     * ("online now").
     */
    public void setExcludeOnlineNow(boolean excludeOnlineNow) {
        this.excludeOnlineNow = excludeOnlineNow;
        if (time != 0) {
            showTime();
        }
    }

    /**
     * A format with one %s, into which the time text is put (e.g. "Clocked in for %s"); null shows
     * the time text alone.
     */
    public void setFormatString(String formatString) {
        this.formatString = formatString;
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
        long now = System.currentTimeMillis();
        long shownTime = time;
        if (excludeOnlineNow && now - time < DateUtils.MINUTE_IN_MILLIS) {
            shownTime = now - DateUtils.MINUTE_IN_MILLIS;
        }
        CharSequence text;
        if (durationOnly) {
            text = formatDuration(now - shownTime);
        } else {
            int flags = condensed ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;
            text = DateUtils.getRelativeTimeSpanString(shownTime, now, DateUtils.MINUTE_IN_MILLIS, flags);
        }
        setText(formatString != null ? String.format(formatString, text) : text);
    }

    /**
     * Rounds to the largest whole unit: 90 minutes give "2 hours", 20 hours "20 hours", 30 hours
     * "1 day". Condensed uses the short unit names.
     */
    private CharSequence formatDuration(long millis) {
        long minutes = Math.max(0, Math.round(millis / (double) DateUtils.MINUTE_IN_MILLIS));
        Measure measure;
        if (minutes < 60) {
            measure = new Measure(minutes, MeasureUnit.MINUTE);
        } else if (minutes < 24 * 60) {
            measure = new Measure(Math.round(minutes / 60.0), MeasureUnit.HOUR);
        } else {
            measure = new Measure(Math.round(minutes / (24 * 60.0)), MeasureUnit.DAY);
        }
        MeasureFormat.FormatWidth width = condensed ? MeasureFormat.FormatWidth.SHORT : MeasureFormat.FormatWidth.WIDE;
        return MeasureFormat.getInstance(Locale.getDefault(), width).format(measure);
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
