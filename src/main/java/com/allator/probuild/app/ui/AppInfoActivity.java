/*
 * Shows the support screen by hosting SupportFragment in the single-frame layout of an
 * AuthActivity.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allator.probuild.R;

import app.fragments.SupportFragment;

public class AppInfoActivity extends AuthActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_frame);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and a second replace would be redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, SupportFragment.newInstance())
                    .commit();
        }
    }
}
