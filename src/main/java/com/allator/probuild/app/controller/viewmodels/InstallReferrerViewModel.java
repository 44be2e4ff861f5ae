/*
 * Reads the Play install referrer once the connection started in the constructor reports OK, and
 * parses its query string into a map. It combines that map with the attribution source and details
 * already saved in AppSettings. The result is published on referrerLive and, when the settings ask
 * for an upload, handed to a unique, network-bound WorkManager job. The connection is ended when
 * the model is cleared.
 */
package com.allator.probuild.app.controller.viewmodels;

import app.injection.AppSettings;

import android.app.Application;
import android.net.Uri;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.allator.probuild.app.attribution.model.workers.AttributionUploadWorker;
import com.allator.probuild.app.data.attribution.InstallReferrer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallReferrerViewModel extends ViewModel implements InstallReferrerStateListener {


    private static final Logger logger = LoggerFactory.getLogger(InstallReferrerViewModel.class);

    private final Application application;

    /**
     * Built from the application; its connection starts once, in the constructor, with this object
     * as listener.
     */
    private final InstallReferrerClient referrerClient;

    private final AppSettings attributionStore;

    /**
     * Stays empty until fetchReferrer succeeds.
     */
    private final MutableLiveData referrerLive = new MutableLiveData();

    public InstallReferrerViewModel(Application app, AppSettings store) {
        this.application = app;

        this.attributionStore = store;

        this.referrerClient = InstallReferrerClient.newBuilder(app).build();

        // startConnection answers asynchronously through onInstallReferrerSetupFinished; if it
        // throws, the error is logged and no referrer is ever fetched.
        try {
            referrerClient.startConnection(this);
        } catch (Exception err) {
            logger.error("InstallReferrerClient Failed to start connection.", err);
        }
    }


    private HashMap parseQuery(String query) {
        // The "?" prefix lets Uri read the raw referrer as a query. Example:
        // utm_source=a&utm_medium=b yields {utm_source=a, utm_medium=b}, and an empty string
        // yields an empty map.
        Uri uri = Uri.parse("?" + query);

        HashMap<String, String> params = new HashMap<>();

        // Iterate through all query parameters from the parsed URI object
        for (String key : uri.getQueryParameterNames()) {
            // getQueryParameter returns the decoded first value, so a key repeated in the query
            // keeps only its first value.
            params.put(key, uri.getQueryParameter(key));
        }

        return params;
    }


    private void fetchReferrer() {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();

            HashMap parameters = parseQuery(response.getInstallReferrer());

            // Source and details are read at this point, so values saved later through
            // saveAttribution do not reach this referrer.
            InstallReferrer referrer = new InstallReferrer(
                    parameters,
                    response.getReferrerClickTimestampSeconds(),
                    response.getInstallBeginTimestampSeconds(),
                    attributionStore.getAttributionSource(),
                    attributionStore.getAttributionDetails()
            );

            referrerLive.setValue(referrer);

            scheduleUpload(referrer);

        } catch (RemoteException err) {
            logger.error("Failed to fetch install referrer details from PlayStore.", err);
        }
    }

    private void scheduleUpload(InstallReferrer referrer) {
        if (attributionStore.shouldUploadAttribution()) {
            Data jobData = AttributionUploadWorker.Companion.createInputData(referrer);

            // The job waits for a network connection and, on retry, backs off exponentially from
            // 10000 ms: 10 s, then 20 s, 40 s and so on.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AttributionUploadWorker.class)
                    .setInputData(jobData)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
                    .build();

            // Unique work named after the worker class with KEEP means a new request is dropped
            // while an earlier one with that name is still pending or running.
            WorkManager.getInstance(application).enqueueUniqueWork(
                    AttributionUploadWorker.class.getName(),
                    ExistingWorkPolicy.KEEP,
                    request);

            // The flag is set as soon as the job is enqueued, before any upload has run.
            attributionStore.setAttributionUploadScheduled(true);

            logger.info("Scheduled upload job for Attribution data.");
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int i) {
        // Only OK leads to a fetch; the other codes are just logged or ignored, with no retry.
        switch (i) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                logger.info("InstallReferrerClient CONNECTION ESTABLISHED");
                fetchReferrer();
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                logger.info("InstallReferrerClient FEATURE_NOT_SUPPORTED");
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                logger.info("InstallReferrerClient DEVELOPER_ERROR");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                logger.info("InstallReferrerClient SERVICE_UNAVAILABLE");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                logger.info("InstallReferrerClient SERVICE_DISCONNECTED");
                break;
            default:
                // Ignore any other codes.
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // No reconnect is attempted, so a referrer not yet fetched stays unfetched.
        logger.info("InstallReferrerClient Disconnected");
    }


    public LiveData getReferrerLive() {
        return referrerLive;
    }

    /**
     * Records the attribution details given by the user.
     *
     * @param source the app or channel the user came from
     * @param details the term, campaign or URL the user followed
     */
    public void saveAttribution(String source, String details) {
        attributionStore.setAttributionSource(source);
        attributionStore.setAttributionDetails(details);
    }

    @Override
    public void onCleared() {
        // isReady is false when the connection never came up, and in that case endConnection is
        // skipped.
        if (referrerClient.isReady()) {
            referrerClient.endConnection();
        }
    }
}
