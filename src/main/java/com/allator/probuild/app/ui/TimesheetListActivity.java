/*
 * Opens a timesheet list for one user over an optional date range. newIntent stores the user key
 * and both dates as epoch milliseconds, and the overrides read them back to build a user-specific
 * pager adapter and the default range for TimesheetListActivityBase.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;

import app.ui.adapters.KeyedFragmentPagerAdapter;
import app.ui.adapters.ParameterizedFragmentPagerAdapter;
import com.allator.probuild.app.util.DateTimeUtils;

import java.util.Date;

public class TimesheetListActivity extends TimesheetListActivityBase {

    public static Intent newIntent(Context context, String userKey, Date startDate, Date endDate) {
        Intent intent = new Intent(context, TimesheetListActivity.class);
        intent.putExtra("bareteam.extra.userKey", userKey);
        // -1 marks a missing date
        intent.putExtra("bareteam.extra.startDate", startDate != null ? startDate.getTime() : -1L);
        intent.putExtra("bareteam.extra.endDate", endDate != null ? endDate.getTime() : -1L);
        return intent;
    }

    @Override
    protected KeyedFragmentPagerAdapter createPagerAdapter() {
        // The key is null when the extra is absent, and it is passed to the adapter unchanged.
        String userKey = getIntent().getStringExtra("bareteam.extra.userKey");
        return new ParameterizedFragmentPagerAdapter(getSupportFragmentManager(), userKey);
    }

    @Override
    protected Date getDefaultEndDate() {
        // -1 is both the written marker and the read default, so a missing extra and a null date
        // reach dateFromMillis the same way.
        return DateTimeUtils.dateFromMillis(getIntent().getLongExtra("bareteam.extra.endDate", -1L));
    }

    @Override
    protected Date getDefaultStartDate() {
        return DateTimeUtils.dateFromMillis(getIntent().getLongExtra("bareteam.extra.startDate", -1L));
    }
}
