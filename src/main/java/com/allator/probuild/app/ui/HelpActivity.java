/*
 * Shows help content using the shared single-container layout. On first creation only, a new
 * HelpFragment is passed into a fragment transaction aimed at that container.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.fragments.HelpFragment;

/**
 * Activity that hosts the Help content.
 */
public class HelpActivity extends BaseActivity {

    /**
     * Carries no extras, because the help screen takes no arguments.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Skipped when restoring from saved state, where the fragment manager brings back the
        // fragments it already held.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.r(R.id.container, HelpFragment.newInstance());
            transaction.i();
        }
    }

}
