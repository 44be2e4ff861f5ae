/*
 * Binds a TimesheetList into a timesheet card with today's hours and minutes, the date range, the
 * running total, a status line, a live clock-in timer, and clock-in and clock-out buttons. bind
 * fills everything and starts the inherited timer. After that, each refresh calls updateAmount to
 * redraw the running h:m:s, and on a new minute calls onMinuteChanged to redraw today's totals or
 * the current time. Button clicks are routed by view ID to the ProjectPanelInjector.
 */
package app.chat.viewholder;

import app.timesheet.periods.TimesheetList;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import app.account.AccountViewData;
import app.ui.injection.ProjectPanelInjector;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DurationFormatUtils;
import com.allator.probuild.app.util.ViewUtils;

public class OfferViewHolder extends ElapsedTimerHolder implements View.OnClickListener {
    public static OfferViewHolder create(ViewGroup parent, ProjectPanelInjector actions) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timesheet2, parent, false);
        return new OfferViewHolder(root, actions);
    }

    private final ProjectPanelInjector actions;
    private final TextView startTimeText;
    private final TextView endTimeText;
    private final TextView priceText;
    private final TextView statusText;
    private final TextView titleText;
    private final TextView subtitleText;
    private final Button acceptButton;
    private final Button declineButton;
    private final Button actionButton;
    /**
     * Holds the last bound list. The timer hooks read it, so they do nothing until bind has run.
     */
    private TimesheetList reservation;

    private OfferViewHolder(View itemView, ProjectPanelInjector actions) {
        super(itemView);

        startTimeText = itemView.findViewById(R.id.startTimeText);
        endTimeText = itemView.findViewById(R.id.endTimeText);
        priceText = itemView.findViewById(R.id.priceText);
        statusText = itemView.findViewById(R.id.statusText);

        acceptButton = itemView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this);

        declineButton = itemView.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(this);

        titleText = itemView.findViewById(R.id.titleText);
        subtitleText = itemView.findViewById(R.id.subtitleText);

        Button detailsButton = itemView.findViewById(R.id.detailsButton);
        detailsButton.setOnClickListener(this);

        actionButton = itemView.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(this);

        this.actions = actions;
    }

    @Override
    protected void onMinuteChanged() {
        // With an active timesheet, the totals shown by bind are redrawn. Without one, statusText
        // shows the current time, which moves on once a minute.
        if (reservation != null && reservation.isReady()) {
            if (reservation.hasActiveTimesheet()) {
                long totalMinutes = reservation.getTotalMinutesToday();

                startTimeText.setText(DurationFormatUtils.formatHours(itemView.getContext(), totalMinutes));
                endTimeText.setText(DurationFormatUtils.formatMinutes(itemView.getContext(), totalMinutes));
                subtitleText.setText(DurationFormatUtils.formatHoursMinutes(itemView.getContext(),
                        reservation.getTotalMinutes()));
            }
            else {
                statusText.setText(DateTimeUtils.formatTime(itemView.getContext(), new Date()));
            }
        }
    }

    @Override
    protected void updateAmount() {
        // Runs on every refresh, not only on minute changes, so the seconds in priceText stay
        // current while an entry is active.
        if (reservation != null && reservation.isReady() && reservation.getActiveEntry() != null) {
            priceText.setText(DurationFormatUtils.formatHms(itemView.getContext(), reservation.getActiveEntry().getElapsedMillis()));
        }
    }

    public void setButtonsVisible(boolean visible) {
        // Any running animation is cancelled with its listener cleared, so neither acts on these
        // buttons after the visibility set here.
        acceptButton.animate().setListener(null).cancel();
        // The two buttons always take opposite states: true hides accept and shows decline, and
        // false does the reverse.
        acceptButton.setVisibility(visible ? View.GONE : View.VISIBLE);

        declineButton.animate().setListener(null).cancel();
        declineButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void swapButtons(boolean swapBackToLeft) {
        // true runs the same cross-fade that bind uses when an entry is active.
        if (swapBackToLeft) {
            ViewUtils.crossFade(declineButton, acceptButton);
        }
        else {
            ViewUtils.crossFade(acceptButton, declineButton);
        }
    }

    public void bind(TimesheetList reservation) {
        // totalMinutes is split by two formatters, with hours going into startTimeText and minutes
        // into endTimeText.
        long totalMinutes = reservation.getTotalMinutesToday();
        this.reservation = reservation;

        startTimeText.setText(DurationFormatUtils.formatHours(itemView.getContext(), totalMinutes));
        endTimeText.setText(DurationFormatUtils.formatMinutes(itemView.getContext(), totalMinutes));
        titleText.setText(itemView.getContext().getString(R.string.fmt_timesheet_range,
                DateTimeUtils.formatShortDate(itemView.getContext(), reservation.getStartDate()),
                DateTimeUtils.formatShortDate(itemView.getContext(), reservation.getEndDate())));
        subtitleText.setText(DurationFormatUtils.formatHoursMinutes(itemView.getContext(),
                reservation.getTotalMinutes()));

        if (reservation.getActiveEntry() != null) {
            long elapsedMillis = reservation.getActiveEntry().getElapsedMillis();

            statusText.setText(itemView.getContext().getString(R.string.fmt_timesheet_hours_time_since,
                    DateTimeUtils.formatTime(itemView.getContext(),
                            reservation.getActiveEntry().getSession().getClockIn())));
            priceText.setText(DurationFormatUtils.formatHms(itemView.getContext(), elapsedMillis));
            ViewUtils.crossFade(declineButton, acceptButton);

            // The timer starts from the entry's elapsed time, so the h:m:s keeps counting on from
            // it.
            startFrom(elapsedMillis);
        }
        else {
            Date today = new Date();

            statusText.setText(DateTimeUtils.formatTime(itemView.getContext(), today));
            // With no active entry, the timer text starts at zero.
            priceText.setText(DurationFormatUtils.formatHms(itemView.getContext(), 0));

            boolean swapBackToLeft = reservation.hasActiveTimesheet();

            // hasActiveTimesheet picks which button the cross-fade brings in. Example for the
            // startFrom below: bound at 10:15:42.300, the offset is 42300 ms, so the minute count
            // next changes 17700 ms later, at 10:16:00, when a refresh redraws the time.
            swapButtons(swapBackToLeft);
            // keep the minute ticks in step with the wall clock
            startFrom(System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
        }
    }

    public void setActionVisible(AccountViewData account) {
        // The button is shown only for a non-null account whose isVisible is true.
        actionButton.setVisibility((account != null && account.isVisible()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The details button has no field and is reached only through its ID here. Views with IDs
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.actionButton: {
                actions.onOverviewClicked();
                break;
            }
            case R.id.acceptButton: {
                actions.onClockInClicked();
                break;
            }
            case R.id.declineButton: {
                actions.onClockOutClicked();
                break;
            }
            case R.id.detailsButton: {
                actions.onTimesheetListClicked();
                break;
            }
        }
    }
}
