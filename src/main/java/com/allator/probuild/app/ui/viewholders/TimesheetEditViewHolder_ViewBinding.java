/*
 * Connects eight views of a TimesheetEditViewHolder row, each looked up by id in source, to click
 * listeners that each call one handler method on the target. Every view found is kept in a field
 * so unbind can detach its listener and drop the reference. The target field doubles as the bound
 * flag, so a second unbind throws instead of running again. Build one binding per row before taps
 * need to reach the holder, and unbind it at most once.
 */
package com.allator.probuild.app.ui.viewholders;

import android.view.View;

import butterknife.Unbinder;

import com.allator.probuild.R;

import binding.ClickListener;
import binding.ViewFinder;

public class TimesheetEditViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind checks it to reject a repeated call and clears it first.
     */
    private TimesheetEditViewHolder target;

    private View jobStartPinView;
    private View jobStartDayView;
    private View jobStartTimeView;
    private View jobEndPinView;
    private View jobEndDayView;
    private View jobEndTimeView;
    private View changeProjectButtonView;
    private View clockOutButtonView;

    public TimesheetEditViewHolder_ViewBinding(final TimesheetEditViewHolder target, View source) {
        this.target = target;

        // One local is reused for each lookup, while the matching field keeps each view for
        // unbind.
        View view;
        // The description string naming the handler that needs this view is passed to ViewFinder
        // together with the id.
        view = ViewFinder.find(source, R.ViewIds.job_start_pin, "method 'onJobStartPinPressed'");
        jobStartPinView = view;
        // The anonymous listener captures the final target parameter rather than the field, so it
        // would keep calling the holder after unbind nulls the field; only
        // setOnClickListener(null) in unbind stops it.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobStartPinPressed();
            }
        });
        view = ViewFinder.find(source, R.ViewIds.job_start_day, "method 'onJobStartDayPressed'");
        jobStartDayView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobStartDayPressed();
            }
        });
        view = ViewFinder.find(source, R.ViewIds.job_start_time, "method 'onJobStartTimePressed'");
        jobStartTimeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobStartTimePressed();
            }
        });
        view = ViewFinder.find(source, R.ViewIds.job_end_pin, "method 'onJobEndPinPressed'");
        jobEndPinView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobEndPinPressed();
            }
        });
        view = ViewFinder.find(source, R.ViewIds.job_end_day, "method 'onJobEndDayPressed'");
        jobEndDayView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobEndDayPressed();
            }
        });
        view = ViewFinder.find(source, R.ViewIds.job_end_time, "method 'onJobEndTimePressed'");
        jobEndTimeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onJobEndTimePressed();
            }
        });
        // The change-project button has no field in the holder, so this listener is its only
        // connection to the row.
        view = ViewFinder.find(source, R.ViewIds.change_project_button, "method 'onChangeProjectButtonPressed'");
        changeProjectButtonView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onChangeProjectButtonPressed();
            }
        });
        // The listener is attached even while bindEntry hides the button with GONE, but a gone
        // view receives no taps.
        view = ViewFinder.find(source, R.ViewIds.clock_out_button, "method 'onClockOutButtonPressed'");
        clockOutButtonView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                target.onClockOutButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // Checked before any view field is touched, so a second call fails at once instead of
        // dereferencing a null view.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each listener is removed before its reference is dropped, so a tap after unbind no
        // longer reaches the holder.
        jobStartPinView.setOnClickListener(null);
        jobStartPinView = null;
        jobStartDayView.setOnClickListener(null);
        jobStartDayView = null;
        jobStartTimeView.setOnClickListener(null);
        jobStartTimeView = null;
        jobEndPinView.setOnClickListener(null);
        jobEndPinView = null;
        jobEndDayView.setOnClickListener(null);
        jobEndDayView = null;
        jobEndTimeView.setOnClickListener(null);
        jobEndTimeView = null;
        changeProjectButtonView.setOnClickListener(null);
        changeProjectButtonView = null;
        clockOutButtonView.setOnClickListener(null);
        clockOutButtonView = null;
    }
}
