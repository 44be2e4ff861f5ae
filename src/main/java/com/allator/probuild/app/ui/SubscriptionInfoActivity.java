/*
 * Hosts SubscriptionPreferencesFragment in the app_activity layout on top of
 * SubscriptionInfoActivityBase, adding it only on first creation so a recreated activity keeps the
 * fragment restored by the fragment manager.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allator.probuild.app.R;
import app.fragments.SubscriptionPreferencesFragment;

public class SubscriptionInfoActivity extends SubscriptionInfoActivityBase {

    public static Intent newIntent(Context context) {
        return new Intent(context, SubscriptionInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contents, SubscriptionPreferencesFragment.createInstance())
                    .commit();
        }
    }

}
