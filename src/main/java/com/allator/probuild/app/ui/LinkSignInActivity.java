/*
 * Handles a sign-in or invite link opened from outside the app. On creation it logs an analytics
 * event and asks Firebase Dynamic Links to resolve the launching intent. On success, the link's
 * teamKey, phoneNumber and referral query parameters choose the next screen; on failure, a toast
 * is shown and the error is logged. In both cases the activity finishes itself, so it never stays
 * on screen.
 */
package com.allator.probuild.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import services.Analytics;
import services.SessionManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkSignInActivity extends AuthBaseActivity {

  private static final Logger logger = LoggerFactory.getLogger(LinkSignInActivity.class);

  //region //////////////////////////////////////////////////////////////////////// HELPERS =====v

  private boolean isGooglePlayAvailable() {
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    // Only SUCCESS counts as available; any other status sends routeSignIn to the new user screen.
    return api.isGooglePlayServicesAvailable(LinkSignInActivity.this) == ConnectionResult.SUCCESS;
  }

  private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
    // The lookup can succeed with no pending data, or with data that has no link; both cases skip
    // routing and just finish.
    Uri link = pendingDynamicLinkData != null ? pendingDynamicLinkData.getLink() : null;
    if (link != null) {
      // A parameter that is absent from the link comes back as null and is passed on as null.
      String teamKey = link.getQueryParameter("teamKey");
      String phoneNumber = link.getQueryParameter("phoneNumber");
      String referralTeamKey = link.getQueryParameter("referralTeamKey");
      String referralUserKey = link.getQueryParameter("referralUserKey");
      routeSignIn(teamKey, phoneNumber, referralTeamKey, referralUserKey);
    }
    finish();
  }

  private void onDynamicLinkFailed(Exception exception) {
    Toast.makeText(getBaseContext(), R.string.text_signed_in_failed, Toast.LENGTH_LONG).show();
    logger.error("Failed to listen for dynamic links.", exception);
    finish();
  }

  private void routeSignIn(String teamKey,
      String phoneNumber,
      String referralTeamKey,
      String referralUserKey) {
    // A non-null result selects the already-signed-in branch below.
    User user = SessionManager.getInstance().getUser(teamKey, null);
    // Play availability is checked first, so without it the new user screen opens even when a team
    // user was found.
    if (!isGooglePlayAvailable()) {
      startActivity(NewUserActivity.createIntent(LinkSignInActivity.this));
    } else if (user != null) {
      Toast.makeText(getBaseContext(), R.string.text_already_signed_in, Toast.LENGTH_LONG).show();
      // Makes the found team user the session user before the main screen opens.
      SessionManager.getInstance().setUser(user);
      startActivity(MainActivity.createIntent(getBaseContext()));
    } else { // the user is not part of the team
      if (SessionManager.getInstance().getSessionUser() != null) {
        // When a session user exists, the main screen is stacked beneath the invite screen so that
        // back returns to it; the referral keys are passed as null in this case.
        TaskStackBuilder.create(getBaseContext()).addNextIntent(MainActivity.createIntent(getBaseContext()))
            .addNextIntent(NewUserActivity.createInviteIntent(getBaseContext(),
                teamKey,
                phoneNumber,
                null,
                null))
            .startActivities();
      } else { // the user is not signed in at all
        // With no session user, the invite screen opens on its own and receives the referral team
        // and user keys.
        startActivity(NewUserActivity.createInviteIntent(getBaseContext(),
            teamKey,
            phoneNumber,
            referralTeamKey,
            referralUserKey));
      }
    }
  }

  //endregion ///////////////////////////////////////////////////////////////////// HELPERS =====^

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.init(this);
    Analytics.logEvent("auth_option_dynamic_link_opened");
    // Both listeners are scoped to this activity, so they are removed if it stops before the
    // lookup completes.
    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(this, this::handleDynamicLink)
        .addOnFailureListener(this, this::onDynamicLinkFailed);
  }
}
