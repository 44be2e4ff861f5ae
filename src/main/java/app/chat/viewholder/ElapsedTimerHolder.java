/*
 * Tracks elapsed time since a start point and calls subclass hooks: updateAmount on every tick,
 * and onMinuteChanged only when the whole-minute count changes. It schedules nothing itself, so
 * refresh must be called from outside to advance it.
 */
package app.chat.viewholder;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

public abstract class ElapsedTimerHolder extends RecyclerView.ViewHolder {
    private long lastMinutes;
    private long startMillis;

    ElapsedTimerHolder(View itemView) {
        super(itemView);
    }

    private void updateElapsed() {
        // Long.MIN_VALUE marks a stopped timer
        if (startMillis != Long.MIN_VALUE) {
            updateAmount();

            // Example: started with an elapsed value of 150000 ms, this gives 2 minutes. The
            // lastMinutes value of -1 set by startFrom makes the first call always fire
            // onMinuteChanged.
            long currentMillis = SystemClock.elapsedRealtime() - startMillis;
            long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(currentMillis);

            if (lastMinutes != currentMinutes) {
                lastMinutes = currentMinutes;
                onMinuteChanged();
            }
        }
    }

    protected abstract void onMinuteChanged();

    protected abstract void updateAmount();

    void startFrom(long elapsed) {
        lastMinutes = -1;
        startMillis = SystemClock.elapsedRealtime() - elapsed;

        updateElapsed();
    }

    void stopTimer() {
        lastMinutes = -1;
        startMillis = Long.MIN_VALUE;

        updateElapsed();
    }

    public void refresh() {
        updateElapsed();
    }
}
