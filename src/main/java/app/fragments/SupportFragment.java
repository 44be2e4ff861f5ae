/*
 * Shows the app version name from the injected AppSettings in a three-row layout. A long press on
 * the amount row opens SettingsSupportActivity. The settings field is filled by injection, or
 * directly through SupportFragmentInjector.
 */
package app.fragments;

import com.allator.probuild.app.R;
import app.databinding.ThreeTextRowBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.injection.AppSettings;
import com.allator.probuild.app.ui.SettingsSupportActivity;

import javax.inject.Inject;

public class SupportFragment extends HiltSupportFragmentBase implements View.OnLongClickListener {

    private ThreeTextRowBinding binding;
    @Inject
    AppSettings settings;

    public SupportFragment() {}

    /**
     * Sets an empty argument bundle so getArguments is never null.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ThreeTextRowBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvAmount.setOnLongClickListener(this);
        // settings must be injected before the view is created, because its version name fills the
        // row.
        binding.tvIncoming.setText(getString(R.string.app_version, settings.getVersionName()));
    }

    @Override
    public boolean onLongClick(View view) {
        startActivity(SettingsSupportActivity.newIntent(getContext()));
        // Returning false leaves the long press unconsumed, so the view can also handle it as an
        // ordinary click.
        return false;
    }
}
