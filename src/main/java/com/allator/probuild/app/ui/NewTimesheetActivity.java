/*
 * Hosts UserTimesheetFragment for one project, one user and a date range passed as extras. When
 * the fragment reports a URL, it opens MapActivity's new-timesheet screen with the team's
 * timesheet document definition key and then closes itself.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DateTimeUtils;

import app.fragments.UserTimesheetFragment;

public class NewTimesheetActivity extends AuthActivity implements UserTimesheetFragment.UrlListener {

    private String userKey;

    public static Intent createIntent (Context context, String projectKey, String userKey, Date start, Date end) {
        Intent intent = new Intent(context, NewTimesheetActivity.class);
        intent.putExtra("bareteam.extra.projectKey", projectKey);
        intent.putExtra("bareteam.extra.userKey", userKey);
        // Dates travel as epoch-millisecond longs; start and end must be non-null or getTime
        // throws.
        intent.putExtra("bareteam.extra.startDate", start.getTime());
        intent.putExtra("bareteam.extra.endDate", end.getTime());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_frame);

        // Read outside the saved-state check because onUrlReady needs it after recreation as well.
        userKey = getIntent().getStringExtra("bareteam.extra.userKey");

        if (savedInstanceState == null) {
            String projectKey = getIntent().getStringExtra("bareteam.extra.projectKey");
            // A missing extra falls back to -1L before conversion.
            Date start = DateTimeUtils.dateFromMillis(getIntent().getLongExtra("bareteam.extra.startDate", -1L));
            Date end = DateTimeUtils.dateFromMillis(getIntent().getLongExtra("bareteam.extra.endDate", -1L));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, UserTimesheetFragment.newInstance(projectKey, userKey, start, end))
                    .commit();
        }
    }

    @Override
    public void onUrlReady(String url) {

        // Only the team data, the definition key and the URL are null-checked; if any is null,
        // nothing happens and the activity stays open.
        if (getTeamData() != null && getTeamData().getDecryptedInfo().getPayroll().getTimesheetDocumentDefinitionKey() != null && url != null) {
            startActivity(MapActivity.newTimesheetIntent(this, userKey, getTeamData().getDecryptedInfo().getPayroll().getTimesheetDocumentDefinitionKey(), url, true, null, 0.0F));
            finish();
        }

    }
}
