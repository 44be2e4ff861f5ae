/*
 * Support screen with a scrollable body and two buttons. One dials the support number. The other
 * opens an email draft whose subject is filled from a string resource, the app info and a
 * team/user identifier of the current user.
 */
package com.allator.probuild.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allator.probuild.R;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.l0.AppComponent;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.q0.IntentUtils;
import com.allator.probuild.app.q0.ViewUtils;

public class HelpFragment extends Fragment {
  @BindView(R.id.scroll_view) NestedScrollView scrollView;

  @NonNull
  private String buildUserIdentifier() {
    StringBuilder builderIdentifier = new StringBuilder();
    User currentUser = AppComponent.getInstance().getCurrentUser();

    if (currentUser != null) {
      builderIdentifier.append(currentUser.getTeamKey());
      builderIdentifier.append("/");
      builderIdentifier.append(currentUser.getUserKey());
    }

    return builderIdentifier.toString();
  }

  @NonNull
  public static HelpFragment newInstance() {
    HelpFragment fragment = new HelpFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_help, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.setupScrollView(scrollView);
  }

  @OnClick
  public void onPhoneButtonClicked() {
    IntentUtils.dialNumber(getContext(), getString(R.string.support_phone_number));
  }

  @OnClick
  public void onEmailButtonClicked() {
    String destinationEmail = getString(R.string.support_email_address);
    // The app info and the identifier are passed as format arguments to the subject template
    // resource, so its placeholders must accept two values in that order.
    String defaultSubject = getString(R.string.help_email_default_subject, AppContext.getInstance().getAppInfo(), buildUserIdentifier());
    IntentUtils.composeEmail(getContext(), destinationEmail, defaultSubject);
  }
}
