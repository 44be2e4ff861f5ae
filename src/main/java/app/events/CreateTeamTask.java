/*
 * Builds a team-creation request from the owner's names, the password flag and the device's time
 * zone, locale and currency, then sends it through a TeamCreateCall. The task's work all runs in
 * call(), which logs the whole response as JSON and returns only its user part. Each call() builds
 * a fresh request and a fresh TeamCreateCall from the fields captured at construction, so one task
 * instance repeats the same request if called again.
 */
package app.events;

import app.network.http.HttpException;

import app.injection.AppSettings;

import android.content.Context;

import com.allator.probuild.app.data.server.requests.TeamCreateRequest;
import com.allator.probuild.app.data.server.responses.TeamCreateResponse;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.LocaleUtil;

import java.io.UnsupportedEncodingException;
import java.util.Currency;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.auth.Credentials;
import app.network.TeamCreateCall;
import tasks.CancelToken;

/**
 * Every field is final and set once in the constructor, so the request content is fixed when the
 * task is created.
 */
public final class CreateTeamTask extends CancelToken {
    private static final Logger LOG = LoggerFactory.getLogger(CreateTeamTask.class);
    private final boolean passwordRequired;
    private final AppSettings callback;
    private final Credentials session;
    private final Context context;
    private final String businessName;
    private final String ownerFirstName;
    private final String ownerLastName;
    private final String token;

    public CreateTeamTask(Context context, AppSettings callback, Credentials session,
                          String businessName, String ownerFirstName, String ownerLastName, boolean passwordRequired, String token) {
        this.context = context;
        this.callback = callback;
        this.session = session;
        this.businessName = businessName;
        this.ownerFirstName = ownerFirstName;
        this.ownerLastName = ownerLastName;
        this.passwordRequired = passwordRequired;
        this.token = token;
    }

    @Override
    public TeamUser call() throws HttpException, UnsupportedEncodingException {
        TeamCreateRequest req = new TeamCreateRequest();
        req.setBusinessName(businessName);
        req.setOwnerFirstName(ownerFirstName);
        req.setOwnerLastName(ownerLastName);
        // The zone is sent as its ID string, such as "Europe/Paris", taken from the device default
        // at the moment call() runs.
        req.setTimezone(TimeZone.getDefault().getID());
        req.setLocale(LocaleUtil.getLocale(context).toLanguageTag());
        // Currency.getInstance(Locale) throws IllegalArgumentException when the locale has no
        // supported ISO 3166 country, so a language-only locale makes call() fail here before
        // anything is sent.
        req.setCurrency(Currency.getInstance(LocaleUtil.getLocale(context)).getCurrencyCode());
        req.setPasswordRequired(passwordRequired);
        TeamCreateCall call = new TeamCreateCall(context, callback, session, token);
        // The cast relies on execute returning a TeamCreateResponse for this request type.
        TeamCreateResponse res = (TeamCreateResponse) call.execute(req);
        LOG.info("TeamCreateResponse: " + JsonUtils.toJson(res));
        // Only the user is handed back, so any other response content is available only in the log
        // line above.
        return res.getUser();
    }
}
