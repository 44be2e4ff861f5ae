/*
 * Shows an about screen. It inflates a layout, binds the title and version text views, and fills
 * the version view from a format string with the app's version name. A long press on the title
 * opens the support settings screen.
 */
package com.allator.probuild.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.ui.SettingsSupportActivity;

public class AppInfoFragment extends Fragment implements View.OnLongClickListener {

    @BindView(R.id.version)
    TextView versionView;

    @BindView(R.id.app_title)
    TextView titleView;

    public static AppInfoFragment newInstance() {
        AppInfoFragment fragment = new AppInfoFragment();
        // An empty Bundle is attached so getArguments() returns a Bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_info, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    // Long-pressing the title opens the support settings screen
    @Override
    public boolean onLongClick(View v) {
        startActivity(SettingsSupportActivity.createIntent(getContext()));
        // Returning false tells the framework the long press was not consumed.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so ButterKnife has already filled titleView and
        // versionView here.
        titleView.setOnLongClickListener(this);
        versionView.setText(getString(R.string.app_version_summary, AppContext.getInstance().getVersionName()));
    }
}
