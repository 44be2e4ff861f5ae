/*
 * Collects a phone number and country for sign-in and asks the activity-scoped AuthViewModel for a
 * verification code. The country spinner starts with a common-countries section and gains an
 * all-countries section when the view model's country list arrives; the chosen code lives in
 * countryCode and is saved across recreation. A number can be typed, prefilled from arguments or
 * the Session, or picked through the Google Phone Number Hint flow, which parses it, selects the
 * matching country and submits it. Verification state observed from the view model drives loading,
 * inline or banner errors and the postponed enter transition.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.CountryCode;
import com.allator.probuild.app.model.users.AuthViewModel;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.CountryUtils;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import analytics.Analytics;

import d.h_2;

import java.util.List;

import navigation.FragmentHost;
import navigation.ProgressTransitions;

import adapters.CountryAdapter;

import errors.AccountDeletedException;
import errors.AccountNotFoundException;
import errors.ClockSkewException;
import errors.ForbiddenException;
import errors.InvalidCodeException;
import errors.InvalidPhoneNumberException;
import errors.NotInvitedException;
import errors.SmsOverloadException;

import session.Session;

import verification.VerificationState;

import countries.CountryFinder;

import scrolling.AppBarScrollListener;

import validation.RequiredFieldValidator;

public class PhoneNumberFragment extends Fragment implements
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {

    /**
     * Argument key for a number to prefill; read once in onCreate into requestedPhoneNumber.
     */
    private static final String EXTRA_REQUESTED_PHONE_NUMBER = "EXTRA_REQUESTED_PHONE_NUMBER";
    /**
     * Saved-state keys for the visible banner error text and the last country code, written in
     * onSaveInstanceState and read back in onViewCreated.
     */
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";
    private static final String STATE_LAST_COUNTRY_CODE = "STATE_LAST_COUNTRY_CODE";

    @BindView
    AppBarLayout appBarLayout;
    @BindView
    Button autoFillButton;
    /**
     * The attaching context cast to PhoneNumberHost in onAttach; used for back navigation and for
     * handing over the progress transition.
     */
    private PhoneNumberHost host;
    @BindView
    ViewGroup contentLayout;
    @BindView
    CoordinatorLayout coordinatorLayout;
    @BindView
    Spinner countrySpinner;
    @BindView
    TextView enterNumberDescriptionText;
    @BindView
    TextView enterNumberTitleText;
    @BindView
    TextView errorLabel;
    /**
     * Rebuilt in each onViewCreated, so sections added to an older adapter do not carry over to a
     * new view.
     */
    private CountryAdapter countryAdapter;
    /**
     * Common countries loaded once in onCreate; they form the first spinner section and are
     * searched first by dial code.
     */
    private List countryCodes;
    private AuthViewModel viewModel;
    private String requestedPhoneNumber;
    /**
     * Whether the focus watcher is registered for the current view; reset to false in
     * onViewCreated.
     */
    private boolean focused;
    @BindView
    Button nextButton;
    @BindView
    ProgressBarLayout nextButtonLayout;
    @BindView
    EditText phoneNumberEditText;
    /**
     * Code of the selected country, or null when none is selected; submitPhoneNumber sends no
     * request while it is null.
     */
    private String countryCode;
    @BindView
    TextInputValidatorLayout phoneNumberTextLayout;
    @BindView
    ProgressBar progressBar;
    @BindView

    NestedScrollView scrollView;

    @BindView
    TextView supportPhoneNumberLabel;
    @BindView
    Toolbar toolbar;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; the result of the hint flow is routed to
     * handleHintResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest> hintLauncher = registerForActivityResult(
            new h_2(),
            result -> handleHintResult((ActivityResult) result));

    /**
     * Hands resetErrorState to ViewUtils.runOnFocus only on the first call after the view is
     * created; later completed states skip it because the flag is already set.
     */
    private void watchPhoneNumberEdits() {
        if (!focused) {
            ViewUtils.runOnFocus(phoneNumberEditText, () -> resetErrorState());
            focused = true;
        }
    }

    /**
     * Validates to ensure that country is selected.
     */
    private void ensureCountrySelected() {
        // A country already picked by the user or restored from saved state is kept; the default
        // is used only when none is set, and it can now match because the all-countries section
        // has been added.
        if (countryCode == null) {
            countryCode = findDefaultCountry();
        }
        selectCountry(countryCode);
    }

    /**
     * Finds the default country in the country adapter based on user preferences.
     */
    private String findDefaultCountry() {
        // Preferred countries are sorted first, so the earliest one present in the adapter wins;
        // null is returned when the list is empty or none of its codes is in the adapter.
        List<String> countries = CountryUtils.sortCountries(getContext(), Session.getInstance().getPreferredCountries());
        for (String country : countries) {
            // A probe CountryCode carrying only the code is used for the lookup, the same way
            // selectCountry searches.
            if (countryAdapter.indexOf(new CountryCode(null, country, null)) != -1) {
                return country;
            }
        }
        return null;
    }

    /**
     * Finds the initial phone number to display in the edit text.
     */
    private String getInitialPhoneNumber() {
        // A requested number wins even when it is an empty string, while a saved number is used
        // only if non-empty; with neither, null leaves the field blank.
        if (requestedPhoneNumber != null) {
            return requestedPhoneNumber;
        } else {
            String phoneNumber = Session.getInstance().getSavedPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                return phoneNumber;
            }
        }
        return null;
    }

    /**
     * Finds a <code>CountryCode</code> by phone dial code by searching countries for it.
     */
    private CountryCode findCountryByDialCode(int dialCode) {
        // The common list is searched first, so a dial code is resolved there when possible before
        // falling back to the full list held by the view model.
        CountryFinder finder = new CountryFinder(countryCodes);
        CountryCode countryCode = finder.findByDialCode(dialCode);
        if (countryCode != null) {
            return countryCode;
        }

        finder = new CountryFinder((List) viewModel.getCountries().getValue());
        return finder.findByDialCode(dialCode);
    }

    /**
     * Returns the current error message.
     */
    private String getErrorMessage() {
        // Null-checked so it still works after the bindings are cleared; a hidden label counts as
        // no error, so old text is not saved or treated as current.
        if (errorLabel != null && errorLabel.getVisibility() == View.VISIBLE) {
            return errorLabel.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Clears the current error state.
     */
    private void resetErrorState() {
        errorLabel.setVisibility(View.GONE);
        // Besides hiding the banner, hands the host a fresh progress transition built from the
        // next button layout and the progress bar.
        host.setProgressTransition(ProgressTransitions.create(nextButtonLayout, progressBar));
    }

    private void handleHintResult(ActivityResult result) {
        try {
            SignInClient client = Identity.getSignInClient(requireActivity());
            String phoneNumber = client.getPhoneNumberFromIntent(result.getData());
            fillPhoneNumber(phoneNumber);
        } catch (ApiException e) {
            // A dismissed picker comes back as an ApiException with the RESULT_CANCELED status
            // code and shows nothing; any other status code shows the auto-fill error toast.
            if (e.getStatusCode() != Status.RESULT_CANCELED.getStatusCode()) {
                Toast.makeText(requireContext(), R.string.text_phone_number_auto_fill_error,
                        Toast.LENGTH_SHORT).show();
                hn.a_2.f(e, "Phone Number Hint failed");
            }
        }
    }

    private void onNavigateBack() {
        host.navigateBack();
    }

    private void onNavigationClick(View view) {
        ViewUtils.runOnFocus(phoneNumberEditText, () -> onNavigateBack());
    }

    private void onCountriesLoaded(List countries) {
        // add the all-countries section once
        if (countryAdapter.getSection(R.string.spinner_sub_header_all_countries) == null) {
            countryAdapter.addSection(R.string.spinner_sub_header_all_countries, countries);
        }
        // Country selection runs again now that the full list is present, so a preferred country
        // missing from the common section can be selected.
        ensureCountrySelected();
    }

    private void onVerificationStateChanged(VerificationState state) {
        applyVerificationState(state);
        // Runs on every emission; the first one releases the enter transition postponed in
        // onCreate.
        startPostponedEnterTransition();
    }

    private void launchHintIntent(PendingIntent intent) {
        try {
            // Any exception while building the request or launching it ends in the same auto-fill
            // error toast.
            IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intent).build();
            hintLauncher.launch(senderRequest);
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.text_phone_number_auto_fill_error,
                    Toast.LENGTH_SHORT).show();
            hn.a_2.f(e, "Launching the PendingIntent failed");
        }
    }

    private void onHintRequestFailed(Exception e) {
        Toast.makeText(requireContext(), R.string.text_phone_number_auto_fill_error,
                Toast.LENGTH_SHORT).show();
        hn.a_2.f(e, "Phone Number Hint failed");
    }

    /**
     * Creates a new instance of the fragment.
     */
    public static PhoneNumberFragment newInstance() {
        // Stores a null argument, so getInitialPhoneNumber falls back to the number saved in the
        // Session.
        return newInstanceWithPhoneNumber(null);
    }

    /**
     * Creates a new instance of the fragment that will prefill the phone number edit text.
     */
    public static PhoneNumberFragment newInstanceWithPhoneNumber(String phoneNumber) {
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the number survives the framework recreating the
        // fragment.
        args.putString(EXTRA_REQUESTED_PHONE_NUMBER, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the verification state to the UI.
     */
    private void applyVerificationState(VerificationState state) {
        // A null state is ignored. A completed state only arms the focus watcher; otherwise the
        // loading flag is applied and any error is shown.
        if (state != null) {
            if (state.isComplete()) {
                watchPhoneNumberEdits();
            } else {
                setLoading(state.isLoading());
                handleVerificationFailure(state.getError());
            }
        }
    }

    /**
     * Fills in a selected phone number in national format and submits it.
     */
    private void fillPhoneNumber(String phoneNumber) {
        try {
            if (phoneNumber == null) {
                // A null number shows only the warning snackbar.
                showAutoFillWarning();
            } else {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // With an empty region, parse accepts only numbers written in international form
                // with a leading plus; a bare national number throws NumberParseException and ends
                // in the warning. Example: "+1 650-555-0100" gives country code 1 and national
                // format "(650) 555-0100".
                Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "");
                // The country is switched before submitting so the request pairs the national
                // number with the country it was parsed from; an unknown dial code leaves the
                // current country in place.
                applyDialCode(number.getCountryCode());

                // convert to string
                String finalNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                phoneNumberEditText.setText(finalNumber);
                // Places the cursor after the inserted text.
                phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
                // The filled number goes through the same validation as a tap on Next.
                submitPhoneNumber();
            }
        } catch (NumberParseException e) {
            showAutoFillWarning();
            hn.a_2.j(e, "Failed to parse in selected phone number: %s", phoneNumber);
        }
    }

    private void requestPhoneNumberHint() {
        SignInClient client = Identity.getSignInClient(requireActivity());
        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();
        // Asynchronous: success hands the PendingIntent to launchHintIntent, failure shows the
        // auto-fill error toast.
        client.getPhoneNumberHintIntent(request)
                .addOnSuccessListener(intent -> launchHintIntent(intent))
                .addOnFailureListener(e -> onHintRequestFailed(e));
    }

    /**
     * Shows the correct error message based on the exception thrown by verify account.
     */
    private void showVerificationError(Exception e) {
        // Known failures are shown inline on the phone field with the banner hidden; any other
        // exception falls through to the banner in the last branch.
        if (e instanceof InvalidCodeException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_secure_code_auto_invalid_error));
        } else if (e instanceof AccountNotFoundException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_account_not_found));
        } else if (e instanceof InvalidPhoneNumberException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_phone_number_invalid_error));
        } else if (e instanceof AccountDeletedException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_phone_number_account_deleted));
        } else if (e instanceof SmsOverloadException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_sms_overload));
        } else if (e instanceof NotInvitedException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_phone_number_not_invited));
        } else if (e instanceof ClockSkewException) {
            // if the device's time is skewed
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_clock_skew_error));
        } else if (e instanceof ForbiddenException) {
            errorLabel.setVisibility(View.GONE);
            phoneNumberTextLayout.setError(
                    getString(R.string.edit_text_device_forbidden));
        } else {
            // Computed before the new text is set: the label shakes only when an error was already
            // visible, so a first error appears without animation and a repeated one is shaken.
            boolean animate = getErrorMessage() != null;
            errorLabel.setText(ErrorUtils.getMessage(getContext(), e));
            errorLabel.setVisibility(View.VISIBLE);
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.shake);
                errorLabel.startAnimation(animation);
            }
        }
        // Focus and keyboard return to the phone field for every error type so the number can be
        // corrected.
        phoneNumberEditText.requestFocus();
        ViewUtils.showKeyboard(phoneNumberEditText);
        hn.a_2.j(e, "Failed to find account.");
    }

    private void showAutoFillWarning() {
        Snackbar.make(coordinatorLayout,
                R.string.text_phone_number_auto_fill_warning,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Submits a phone number.
     */
    private boolean submitPhoneNumber() {
        String countryCode = this.countryCode;
        String nationalNumber = phoneNumberEditText.getText().toString().trim();
        // Country and trimmed number are written to the Session before validation, so they are
        // stored even when no request is sent.
        Session.getInstance().setCountryCode(countryCode);
        Session.getInstance().setPhoneNumber(nationalNumber);
        // Needs a selected country and passing validators, such as the required-field rule added
        // in onViewCreated; true is returned only when a code request was made.
        if (countryCode != null && ErrorUtils.validate(phoneNumberTextLayout)) {
            ViewUtils.hideKeyboard(getActivity());
            viewModel.requestVerificationCode(countryCode, nationalNumber);
            Analytics.logEvent("auth_input_phone_number");
            return true;
        }
        return false;
    }

    private void handleVerificationFailure(Exception exception) {
        // Null means no error; after one is shown, clearError is called on the shared view model.
        if (exception != null) {
            showVerificationError(exception);
            viewModel.clearError();
        }
    }

    private void setLoading(boolean loading) {
        // While loading, the phone field and auto-fill button are disabled and the next button
        // shows its progress, its text colour switching from white to color_primary.
        phoneNumberEditText.setEnabled(!loading);
        autoFillButton.setEnabled(!loading);
        nextButtonLayout.setProgressVisible(loading);
        nextButton.setTextColor(
                ContextCompat.getColor(requireContext(),
                        loading ? R.color.color_primary : R.color.white));
    }

    private void selectCountry(String countryCode) {
        // A null or unknown code gives -1 and leaves the spinner unchanged.
        int index = countryAdapter.indexOf(new CountryCode(null, countryCode, null));
        if (index != -1) {
            countrySpinner.setSelection(index);
        }
    }

    private void applyDialCode(int dialCode) {
        CountryCode countryCode = findCountryByDialCode(dialCode);
        if (countryCode != null) {
            // The field is set as well as the spinner so submitPhoneNumber, called right after in
            // fillPhoneNumber, reads the new code without waiting for onItemSelected.
            this.countryCode = countryCode.getCode();
            selectCountry(countryCode.getCode());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement PhoneNumberHost.
        host = (PhoneNumberHost) context;
    }

    @OnClick
    void onAutoFillButtonPressed() {
        requestPhoneNumberHint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryCodes = TransitionUtils.loadCountryCodes(getContext());
        // Scoped to the activity, so verification and country state is shared with other fragments
        // of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        requestedPhoneNumber = FragmentUtils.getArgs(this).getString(EXTRA_REQUESTED_PHONE_NUMBER);

        setEnterTransition(
                TransitionUtils.loadTransition(getContext(), R.transition.phone_number_enter,
                        R.integer.transition_default_duration));
        setExitTransition(
                TransitionUtils.loadTransition(getContext(), R.transition.phone_number_exit,
                        R.integer.transition_default_duration));
        setReenterTransition(
                TransitionUtils.loadTransition(getContext(), R.transition.phone_number_reenter,
                        R.integer.transition_default_duration));
        setReturnTransition(
                TransitionUtils.loadTransition(getContext(), R.transition.phone_number_return,
                        R.integer.transition_default_duration));

        // the enter transition starts once the verification state has been applied
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number, container, false);
        ButterKnife.bind(this, view);
        enterNumberDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Names the action button and progress bar for shared-element transitions with other
        // screens.
        ViewCompat.setTransitionName(nextButtonLayout, "TRANSITION_NAME_ACTION_BUTTON");
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        return view;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Both a hardware Enter key and the keyboard's Done action submit.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            // Returns true, consuming the action, only when submission is rejected; a sent request
            // returns false so default action handling still runs.
            return !submitPhoneNumber();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        CountryCode item = countryAdapter.getItem(position);
        if (item == null) {
            // no country at this position, restore the previous selection
            selectCountry(countryCode);
        } else {
            // Each real pick overwrites countryCode, which submitPhoneNumber sends and
            // onSaveInstanceState stores.
            countryCode = item.getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @OnClick
    void onNextButtonPressed() {
        submitPhoneNumber();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a visible banner message is saved; it is null when the label is hidden.
        outState.putString(STATE_ERROR_MESSAGE, getErrorMessage());
        outState.putString(STATE_LAST_COUNTRY_CODE, countryCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        DrawableTintHelper.tint(view.getContext(), toolbar.getNavigationIcon(),
                R.color.secondary_text);
        scrollView.setOnScrollChangeListener(new AppBarScrollListener(appBarLayout));

        // Each new view starts from a reset view-model state and re-arms the focus watcher.
        viewModel.resetState();
        focused = false;

        // Business sign-ups see a different SMS notice.
        enterNumberDescriptionText.setText(viewModel.isBusiness()
                ? R.string.text_phone_number_create_business_sms_info
                : R.string.text_phone_number_sms_info);
        String supportPhoneNumber = Session.getInstance().getSupportPhoneNumber();
        supportPhoneNumberLabel.setText(getString(R.string.text_phone_number_support_info,
                supportPhoneNumber));
        // The support line is hidden when the Session has no support number.
        supportPhoneNumberLabel.setVisibility(!TextUtils.isEmpty(supportPhoneNumber)
                ? View.VISIBLE
                : View.GONE);

        countryAdapter = new CountryAdapter(getContext());

        // add the common countries section
        countryAdapter.addSection(R.string.spinner_sub_header_common_countries, countryCodes);

        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(this);

        // Restores the country from saved state; a fresh start leaves it null so the default is
        // chosen below.
        countryCode = savedInstanceState != null
                ? savedInstanceState.getString(STATE_LAST_COUNTRY_CODE)
                : null;
        // Only the common countries are in the adapter here, so this can select only a restored or
        // preferred country from that section.
        selectCountry(countryCode != null ? countryCode : findDefaultCountry());

        // Adds the required-field rule, with its empty-number message, to the layout that
        // submitPhoneNumber validates.
        phoneNumberTextLayout.addValidator(new RequiredFieldValidator(
                R.string.edit_text_phone_number_empty_error));

        phoneNumberEditText.setOnEditorActionListener(this);
        // Only a fresh start prefills the number and opens the keyboard; after recreation the edit
        // text restores its own content and only the banner error is put back here.
        if (savedInstanceState == null) {
            ViewUtils.showKeyboard(phoneNumberEditText);
            phoneNumberEditText.setText(getInitialPhoneNumber());
            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
        } else {
            errorLabel.setText(savedInstanceState.getString(STATE_ERROR_MESSAGE));
            errorLabel.setVisibility(errorLabel.getText().length() > 0
                    ? View.VISIBLE
                    : View.GONE);
        }
        phoneNumberEditText.requestFocus();

        // Observers follow the view lifecycle, so they stop with the view and deliver the latest
        // value to each new one; countries add the second spinner section and verification state
        // drives the UI.
        viewModel.getCountries().observe(getViewLifecycleOwner(), given0 -> onCountriesLoaded((List) given0));
        viewModel.getVerificationState().observe(getViewLifecycleOwner(), given0 -> onVerificationStateChanged((VerificationState) given0));
        ViewUtils.applyWindowInsets(contentLayout);
    }

    /**
     * Contract the hosting activity must implement; navigateBack, used for back navigation, comes
     * from FragmentHost.
     */
    public interface PhoneNumberHost extends FragmentHost {
        void setProgressTransition(ProgressTransitions progressTransitions);
    }
}
