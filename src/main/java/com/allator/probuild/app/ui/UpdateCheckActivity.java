/*
 * Base activity that tracks lifecycle state and checks the running app version against a release
 * record read from the database. When logged in at creation, it listens to that record. Whenever
 * data arrives or the activity resumes, it shows a forced or cancelable update dialog or removes
 * an attached one. It also provides isStarted(), a first-resume hook, and an onDrawn hook that
 * fires after the first pre-draw and again on later resumes. Any toolbar in the layout becomes an
 * up-enabled action bar.
 */
package com.allator.probuild.app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.R;
import com.allator.probuild.app.data.LegacyRelease;
import com.allator.probuild.app.util.JsonUtils;
import app.database.UserSessionManager;
import app.dialog.UpdateDialogFragment;
import app.injection.AppSettings;
import app.database2.DatabasePaths;

public abstract class UpdateCheckActivity extends ComponentManagedActivity {

    /**
     * Static, so the cancelable warning appears once per loaded class, while the forced dialog is
     * not limited by it.
     */
    private static boolean warningShown;
    AppSettings versionInfo;
    UserSessionManager sessionManager;
    private DatabaseReference releaseRef;
    private LegacyRelease legacyRelease;
    /**
     * True between onPostResume and onPause; checkRelease does nothing outside that window, and
     * onPostResume runs it again.
     */
    private boolean resumed;
    /**
     * Separates the first onPostResume from later ones, so onDrawn(false) fires only on
     * re-resumes.
     */
    private boolean hasResumed;
    /**
     * True only when created without saved state, and cleared on the first resume that is not
     * finishing, so onFirstResume runs at most once and never after recreation.
     */
    private boolean isFreshStart;
    private final ValueEventListener releaseListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The record is replaced on each change; checkRelease acts on it right away only if
            // the activity is resumed.
            legacyRelease = JsonUtils.fromSnapshot(dataSnapshot, LegacyRelease.class);
            checkRelease();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    private boolean started;
    private boolean drawn;

    // Forces an update when the running version is at or below the unsupported release,
    // and warns once per process when it is at or below the warning release.
    private void checkRelease() {
        if (resumed && legacyRelease != null) {
            String current = versionInfo.getVersionName();
            // The unsupported threshold is checked first. For example, unsupported "2.3" and
            // current "2.3.0" compare equal, so the non-cancelable dialog shows.
            if (legacyRelease.getUnsupportedRelease() != null && compareVersions(legacyRelease.getUnsupportedRelease(), current) >= 0) {
                showUpdateDialog(legacyRelease.getUpdateURL(), false);
            } else if (legacyRelease.getWarningRelease() != null && compareVersions(legacyRelease.getWarningRelease(), current) >= 0 && !warningShown) {
                warningShown = true;
                showUpdateDialog(legacyRelease.getUpdateURL(), true);
            } else {
                // Otherwise any update dialog still attached is removed.
                Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.class.getName());
                if (dialogFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                }
            }
        }
    }

    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex; parts compare numerically and a missing
        // part counts as 0, so "1.10" beats "1.9" (10 against 9) and "2.0" equals "2".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int cmp = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        long value = 0;
        if (i < parts.length) {
            // Reads only leading digits and stops at the first non-digit, so "4-beta" reads as 4,
            // "rc1" as 0, and an empty part as 0.
            for (char c : parts[i].toCharArray()) {
                if (c < '0' || c > '9') {
                    break;
                }
                value = value * 10 + (c - '0');
            }
        }
        return value;
    }

    private void showUpdateDialog(String updateUrl, boolean allowCancel) {
        // Forced and cancelable dialogs share one tag, so an attached dialog of either kind is
        // neither duplicated nor replaced.
        if (getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.class.getName()) == null) {
            UpdateDialogFragment.newInstance(updateUrl, allowCancel).show(getSupportFragmentManager(), UpdateDialogFragment.class.getName());
        }
    }

    protected Toolbar findToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Set after super.onStart and cleared after super.onStop.
     */
    protected boolean isStarted() {
        return started;
    }

    protected void onFirstResume() { }

    protected void handleHomeUp() {
        onBackPressed();
    }

    protected void onDrawn(boolean first) { }

    protected void enableActionBarUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        // The listener removes itself on the first pre-draw so it fires once; it then marks drawn
        // and calls onDrawn(true), and returning true lets that frame draw.
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                drawn = true;
                onDrawn(true);
                return true;
            }
        });
        isFreshStart = savedInstanceState == null;
        // Registered only when logged in at creation; otherwise releaseRef stays null and
        // onDestroy skips removal.
        if (sessionManager.isLoggedIn()) {
            releaseRef = DatabasePaths.forDocuments(sessionManager.getCurrentUser())
                    .androidReleases().ref();
            releaseRef.addValueEventListener(releaseListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (releaseRef != null) {
            releaseRef.removeEventListener(releaseListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by enableActionBarUp arrives as android.R.id.home and is routed to
        // handleHomeUp, which by default goes back.
        if (item.getItemId() == android.R.id.home) {
            handleHomeUp();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // No call on the first resume, and none before the first pre-draw has set drawn.
        if (hasResumed && drawn) {
            onDrawn(false);
        }
        hasResumed = true;
        // A finishing activity does not consume the fresh-start flag, so onFirstResume can still
        // run on a later resume.
        if (!isFinishing() && isFreshStart) {
            isFreshStart = false;
            onFirstResume();
        }
        // Set before checkRelease, which returns early while resumed is false.
        resumed = true;
        checkRelease();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any layout containing R.id.toolbar gets it as the action bar.
        Toolbar toolbar = findToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Every toolbar set here, whether from setContentView or a subclass, gets home-as-up
        // enabled.
        enableActionBarUp();
    }

}
