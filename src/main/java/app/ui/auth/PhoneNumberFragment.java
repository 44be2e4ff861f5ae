/*
 * Collects a country code and a phone number, asks the activity-scoped UserSessionViewModel to
 * look them up, and moves on through the host once the users state reports a phone number. The
 * country spinner starts with a neighbour list and later gains the view model's full list. The
 * selection is tracked by code, so it holds across list reloads and recreation. The number can
 * come from the arguments, the saved settings, or the Play services phone number hint, which fills
 * the field and submits at once. A lookup failure becomes either a field error or a shaking error
 * label, and settings must be injected before the view is created.
 */
package app.ui.auth;

import app.databinding.SpinnerFormBinding;
import app.injection.AppSettings;
import app.ui.adapters.CountryCodeAdapter;
import app.ui.injection.ViewSet;
import app.country.CountryCodeLookup;
import app.auth.device.DeviceAuthState;
import app.database.Analytics;
import logging.Logger2;
import app.ui.util.ScrollChangeListener;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.CountryCode;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.PhoneUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.ViewUtils;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import exceptions.EncodingException;
import exceptions.NetworkException;
import exceptions.ValidationException;
import exceptions.StorageException;
import exceptions.ConfigException;
import exceptions.ProtocolException;
import exceptions.CryptoException;
import exceptions.CodecException;

import validation.RequiredFieldValidator;

import java.util.List;

import app.ui.injection.ToolbarInjector;

public class PhoneNumberFragment extends HiltActivityFragmentBase implements TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {
    /**
     * Package-private so that PhoneNumberInjector can assign it. It is read in onViewCreated,
     * detectDefaultCountryCode and submitPhoneNumber, so it must be set before the view is
     * created.
     */
    AppSettings settings;
    private static final String EXTRA_REQUESTED_PHONE_NUMBER = "EXTRA_REQUESTED_PHONE_NUMBER";
    private static final String STATE_LAST_COUNTRY_CODE = "STATE_LAST_COUNTRY_CODE";
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";
    private PhoneNumberHost host;
    private SpinnerFormBinding binding;
    private CountryCodeAdapter countryAdapter;
    /**
     * The neighbour country codes, loaded once in onCreate; this is also the first list that
     * getCountryCodeAt searches.
     */
    private List countryCodes;

    /**
     * Tracked by code rather than by spinner index because indexes shift when the full-list
     * section is added; it is saved in the instance state.
     */
    private @Nullable
    String selectedCountryCode;
    private UserSessionViewModel viewModel;
    /**
     * Read from the arguments; when the field is first filled, it takes precedence over the saved
     * number.
     */
    private @Nullable
    String requestedPhoneNumber;
    /**
     * Keeps navigateNext from being queued more than once while the users state keeps reporting a
     * phone number; reset with each new view.
     */
    private boolean submitScheduled;

    // Helper launcher to launch the PhoneNumber hint intent when requested.
    private final ActivityResultLauncher<IntentSenderRequest> phoneHintLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::onPhoneHintResult);

    public interface PhoneNumberHost extends ToolbarInjector {
        void navigateNext(ViewSet viewSet);
    }

    public static PhoneNumberFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The arguments are always set; a null number is stored as null under the key.
     */
    public static PhoneNumberFragment newInstance(@Nullable String requestedPhoneNumber) {
        PhoneNumberFragment fragment = new PhoneNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_REQUESTED_PHONE_NUMBER, requestedPhoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PhoneNumberHost; otherwise this cast throws
        // ClassCastException.
        host = (PhoneNumberHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryCodes = UiUtils.getCountryCodes(getContext());
        viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);
        requestedPhoneNumber = FragmentUtils.getArgumentsOrEmpty(this).getString(EXTRA_REQUESTED_PHONE_NUMBER);

        setEnterTransition(UiUtils.createTransition(getContext(), R.transition.enter_from_right, R.id.content));
        setExitTransition(UiUtils.createTransition(getContext(), R.transition.exit_to_left, R.id.content));
        setReenterTransition(UiUtils.createTransition(getContext(), R.transition.enter_from_left, R.id.content));
        setReturnTransition(UiUtils.createTransition(getContext(), R.transition.exit_to_right, R.id.content));

        // Held until onAuthStateChanged first runs for the users LiveData.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SpinnerFormBinding.inflate(inflater, container, false);

        // Makes links in the second label's text clickable.
        binding.secondLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // enable the views to be animated by the container during view transitions.
        ViewCompat.setTransitionName(binding.progressLayout, "TRANSITION_NAME_ACTION_BUTTON");
        ViewCompat.setTransitionName(binding.progressBar, "TRANSITION_NAME_PROGRESS_BAR");

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getErrorText checks for a null binding because onSaveInstanceState can run after the
        // view is destroyed, for example while the fragment is on the back stack.
        binding = null;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            // As with the sign-up form, the result is inverted: true (consumed) only when the
            // submission did not start.
            return !submitPhoneNumber();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        // A null item means the adapter has no CountryCode at this position, so the previous code
        // is selected again; nothing changes if that code has no position.
        CountryCode countryCode = countryAdapter.getItem(index);
        if (countryCode == null) {
            // re-select the last country.
            selectCountryCode(selectedCountryCode);

        } else {
            // remember the code (not the index) as it will change when the list is loaded.
            selectedCountryCode = countryCode.getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the visible error and the selected country.
        outState.putString(STATE_ERROR_MESSAGE, getErrorText());
        outState.putString(STATE_LAST_COUNTRY_CODE, selectedCountryCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.header.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        DrawableTintUtils.tintDrawable(view.getContext(), binding.header.toolbar.getNavigationIcon(), R.color.toolbarIconTint);

        binding.scrollView.setOnScrollChangeListener(new ScrollChangeListener(binding.header.appBar));

        // Runs on every view creation, before the observers below attach.
        viewModel.clearUsersAndSelection();

        submitScheduled = false;

        binding.secondLabel.setText(viewModel.isSkipLoginPrompt() ?
                R.string.enter_net_contractor_phone_number :
                R.string.enter_contractor_phone_number);
        String contactEmail = settings.getContactEmail();
        binding.footerLabel.setText(getString(R.string.contact_us_prompt, contactEmail));
        // An empty or null email hides the footer, although its text is still formatted with that
        // value.
        binding.footerLabel.setVisibility(TextUtils.isEmpty(contactEmail) ? View.GONE : View.VISIBLE);

        // initialize the country code spinner.
        countryAdapter = new CountryCodeAdapter(getContext());
        // Starts with only the neighbour section; the full section is added in
        // onCountryCodesLoaded.
        countryAdapter.addSection(R.string.neighbors, countryCodes);

        binding.spinner.setAdapter(countryAdapter);
        binding.spinner.setOnItemSelectedListener(this);

        selectedCountryCode = (savedInstanceState != null) ? savedInstanceState.getString(STATE_LAST_COUNTRY_CODE) : null;
        // Uses the saved code, or else the first preferred code that the adapter contains. If
        // neither exists, no selection is made here and ensureCountryCode retries once the full
        // list arrives.
        selectCountryCode(selectedCountryCode != null ? selectedCountryCode : detectDefaultCountryCode());

        // initialize the phone number input
        binding.primaryInputLayout.addValidator(new RequiredFieldValidator(R.string.invalid_phone_number_please_enter_a_valid_phone_number));
        binding.primaryInput.setOnEditorActionListener(this);

        if (savedInstanceState == null) {
            // focus the phone input only the first time.
            ViewUtils.postRequestFocus(binding.primaryInput);

            // Takes the argument number first, then the saved number; null leaves the field empty.
            String initialPhoneNumber = getInitialPhoneNumber();
            binding.primaryInput.setText(initialPhoneNumber);
            // Places the cursor after the text; for example, a 10-digit saved number leaves it at
            // position 10.
            binding.primaryInput.setSelection(binding.primaryInput.getText().length());

        } else {
            binding.thirdLabel.setText(savedInstanceState.getString(STATE_ERROR_MESSAGE));
            // The restored error is shown only when non-empty, because a hidden error was saved as
            // null.
            binding.thirdLabel.setVisibility((binding.thirdLabel.getText().length() > 0) ? View.VISIBLE : View.GONE);
        }

        // focus the phone input.
        binding.primaryInput.requestFocus();

        // observe view model changes after restoring state.
        // observe the LiveData in the Fragment's view lifecycle.
        viewModel.getCountryCodes().observe(getViewLifecycleOwner(), this::onCountryCodesLoaded);

        // The first delivery here starts the enter transition postponed in onCreate.
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::onAuthStateChanged);

        // The secondary button submits the form, and the primary button requests a phone number
        // hint.
        binding.secondaryButton.setOnClickListener(this::onSubmitClicked);
        binding.primaryButton.setOnClickListener(this::onHintClicked);
        ViewUtils.enableLayoutTransitions(binding.contentLayout);
    }

    private void onSubmitClicked(View v) {
        submitPhoneNumber();
    }

    private void onHintClicked(View v) {
        requestPhoneHint();
    }

    private void launchHintIntent(PendingIntent intent) {
        try {
            // Any failure to start the hint UI is reported by a toast and a log entry rather than
            // thrown.
            phoneHintLauncher.launch(new IntentSenderRequest.Builder(intent).build());
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.phone_number_hint_failed, Toast.LENGTH_SHORT).show();
            Logger2.error(e, "Launching the PendingIntent failed");
        }
    }

    private void onHintFailed(Exception e) {
        Toast.makeText(requireContext(), R.string.phone_number_hint_failed, Toast.LENGTH_SHORT).show();
        Logger2.error(e, "Phone Number Hint failed");
    }

    private void onCountryCodesLoaded(List countryCodeList) {
        // The full section is added only once, so a later emission of the list while this view
        // lives doesn't add a duplicate section.
        if (countryAdapter.getSection(R.string.all) == null) {
            // add the latest list from the ViewModel.
            countryAdapter.addSection(R.string.all, countryCodeList);
        }
        // Runs on every emission so that a default can be picked once the full list is able to
        // supply one.
        ensureCountryCode();
    }

    private void onAuthStateChanged(@Nullable DeviceAuthState deviceAuthState) {
        applyResult(deviceAuthState);
        startPostponedEnterTransition();
    }

    private void applyResult(@Nullable DeviceAuthState deviceAuthState) {
        if (deviceAuthState != null) {
            // A phone number in the state means the lookup succeeded, so navigation is scheduled;
            // otherwise the form reflects the request-in-progress flag and any error.
            if (deviceAuthState.hasPhoneNumber()) {
                scheduleSubmit();

            } else {
                setLoading(deviceAuthState.isRequestingCode());
                reportError(deviceAuthState.getError());
            }
        }
    }

    private void reportError(@Nullable Exception throwable) {
        if (throwable != null) {
            showLookupError(throwable);
            // The user data is reset only after the error has been shown.
            viewModel.resetUserData();
        }
    }

    private void setLoading(boolean loading) {
        // disable the form buttons and update the progress spinner.
        binding.primaryInput.setEnabled(!loading);
        // Disabling primaryButton blocks new hint requests; the submit button keeps its listener
        // and only its text color changes.
        binding.primaryButton.setEnabled(!loading);
        binding.progressLayout.setProgressVisible(loading);
        binding.secondaryButton.setTextColor(ContextCompat.getColor(requireContext(), loading ? R.color.disabledTextColor : R.color.primaryLightTextColor));
    }

    private void selectCountryCode(@Nullable String countryCode) {
        // Finds the position with a probe CountryCode that holds only the code; -1 leaves the
        // spinner unchanged.
        int index = countryAdapter.getPosition(new CountryCode(null, countryCode, null));
        if (index != -1) {
            binding.spinner.setSelection(index);
        }
    }

    private void selectCountryAt(int index) {
        // getCountryCodeAt searches the neighbour list first and then the view model's list; a
        // null result leaves the selection as it is.
        CountryCode countryCode = getCountryCodeAt(index);
        if (countryCode != null) {
            // specify the new selection then request the ui to reflect it.
            selectedCountryCode = countryCode.getCode();
            // selectedCountryCode is assigned before the spinner update, so it holds the new code
            // even if the adapter has no position for it.
            selectCountryCode(countryCode.getCode());
        }
    }

    private void scheduleSubmit() {
        // Hides the keyboard first, then notifyHostStarted hands off to the host.
        if (!submitScheduled) {
            // after the keyboard is hidden, continue the submit.
            ViewUtils.hideKeyboardThenRun(binding.primaryInput, this::notifyHostStarted);
            submitScheduled = true;
        }
    }

    private void ensureCountryCode() {
        if (selectedCountryCode == null) {
            // pick the default country and select it.
            selectCountryCode(selectedCountryCode = detectDefaultCountryCode());
        }
    }

    private @Nullable
    String detectDefaultCountryCode() {
        // pick the first country from the ordered list that the countryAdapter contains, or null if none.
        for (String localeCode : (List<String>) PhoneUtils.getCountryCodes(getContext(), settings.getCountryCode())) {
            // Candidates come from PhoneUtils in order, given the context and the saved settings
            // code. The first one the adapter contains wins; for example, if the first candidate
            // is missing and the second is listed, the second is returned.
            if (countryAdapter.getPosition(new CountryCode(null, localeCode, null)) != -1) {
                return localeCode;
            }
        }
        return null;
    }

    private @Nullable
    String getInitialPhoneNumber() {
        // uses the number from the arguments bundle, the last number from the preferences or null.
        if (requestedPhoneNumber != null) {
            return requestedPhoneNumber;
        }
        String lastPhoneNumber = settings.getSavedPhoneNumber();
        // An empty saved number is treated like no number.
        if (!TextUtils.isEmpty(lastPhoneNumber)) {
            return lastPhoneNumber;
        }
        return null;
    }

    private @Nullable
    CountryCode getCountryCodeAt(int position) {
        CountryCode countryCode = new CountryCodeLookup(countryCodes).getAt(position);
        if (countryCode != null) {
            return countryCode;
        }
        // Falls back to the view model's list, whose getValue() is null if no list has been set
        // yet.
        return new CountryCodeLookup(viewModel.getCountryCodes().getValue()).getAt(position);
    }

    private @Nullable
    String getErrorText() {
        // Null when the view is gone, or when the label has no text or is hidden.
        if (binding != null && binding.thirdLabel.getText() != null && binding.thirdLabel.getVisibility() == View.VISIBLE) {
            return binding.thirdLabel.getText().toString();
        }
        return null;
    }

    private void notifyHostStarted() {
        // The error is hidden before navigating, so it is not saved or shown on return.
        binding.thirdLabel.setVisibility(View.GONE);
        host.navigateNext(ViewSet.of(binding.progressLayout, binding.progressBar));
    }

    private void onPhoneHintResult(ActivityResult result) {
        try {
            handleRetrievedNumber(Identity.getSignInClient(requireActivity()).getPhoneNumberFromIntent(result.getData()));
        } catch (ApiException e) {
            // A canceled status is ignored without any message; every other ApiException gets a
            // toast and a log entry.
            if (e.getStatusCode() != Status.RESULT_CANCELED.getStatusCode()) {
                Toast.makeText(requireContext(), R.string.phone_number_hint_failed, Toast.LENGTH_SHORT).show();
                Logger2.error(e, "Phone Number Hint failed");
            }
        }
    }

    private void onBackClicked() {
        host.navigateBack();
    }

    private void onNavigationClicked(View view) {
        // hide the keyboard then navigate back.
        ViewUtils.hideKeyboardThenRun(binding.primaryInput, this::onBackClicked);
    }

    private void handleRetrievedNumber(@Nullable String phoneNumber) {

        try {
            // No number from the hint shows a snackbar instead of changing the field.
            if (phoneNumber == null) {
                showSnackbarError();

            } else {
                PhoneNumberUtil phoneParser = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber parsedNumber = phoneParser.parse(phoneNumber, "");
                // The parsed number's country code is passed as the position for selectCountryAt,
                // which resolves it through CountryCodeLookup.
                selectCountryAt(parsedNumber.getCountryCode());
                binding.primaryInput.setText(phoneParser.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                binding.primaryInput.setSelection(binding.primaryInput.getText().length());
                // Submits immediately, so a chosen hint goes straight to lookup whenever the field
                // passes validation.
                submitPhoneNumber();
            }
        } catch (NumberParseException e) {
            showSnackbarError();
            // A parse failure shows the same snackbar as a missing number and logs the raw input.
            Logger2.warn(e, "Failed to parse in selected phone number: %s", phoneNumber);
        }
    }

    private void requestPhoneHint() {
        Identity.getSignInClient(requireActivity()).getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder()
                .build()).addOnSuccessListener(this::launchHintIntent).addOnFailureListener(this::onHintFailed);
    }

    private void showLookupError(Exception e) {
        // Eight exception types each hide the general label and put a type-specific message on the
        // phone field. Any other exception uses the general label instead.
        if (e instanceof StorageException) {
            // hide the general error text and show the error on the phone field.
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_storage_exception));

        } else if (e instanceof ProtocolException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_protocol_exception));

        } else if (e instanceof ConfigException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_configuration_exception));

        } else if (e instanceof EncodingException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_encoding_exception));

        } else if (e instanceof CodecException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_serialization_exception));

        } else if (e instanceof CryptoException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_crypto_exception));

        } else if (e instanceof NetworkException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_auth_exception));

        } else if (e instanceof ValidationException) {
            binding.thirdLabel.setVisibility(View.GONE);
            binding.primaryInputLayout.setError(getString(R.string.error_validation_exception));

        } else {
            // show and animate the error text if already visible.
            boolean errorChanged = getErrorText() != null;
            // errorChanged is read before the text is replaced: the first failure appears plainly,
            // and a repeat failure while it is visible shakes.
            binding.thirdLabel.setText(ErrorUtils.getErrorMessage(getContext(), e));

            // don't animate the initial appearance of the error text box.
            binding.thirdLabel.setVisibility(View.VISIBLE);

            if (errorChanged) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                binding.thirdLabel.startAnimation(shake);
            }
        }

        // for all paths, focus the input and log the error.
        binding.primaryInput.requestFocus();
        // Focus is requested once immediately and once more through a posted request.
        ViewUtils.postRequestFocus(binding.primaryInput);

        Logger2.warn(e, "Failed to find account.");
    }

    private void showSnackbarError() {
        Snackbar.make(binding.coordinator, R.string.phone_number_hint_no_number, Snackbar.LENGTH_LONG).show();
    }

    private boolean submitPhoneNumber() {
        String countryCode = selectedCountryCode;
        String phoneNumber = binding.primaryInput.getText().toString().trim();

        // Both values are written to settings before validation, so a number that fails validation
        // is still saved and may prefill the field next time; an empty one is skipped by
        // getInitialPhoneNumber.
        settings.setCountryCode(countryCode);
        settings.setPhoneNumber(phoneNumber);

        // proceed only with a country code and a valid phone number.
        if (countryCode != null && ErrorUtils.focusFirstInvalid(binding.primaryInputLayout)) {
            // hide the keyboard while the account is looked up.
            ViewUtils.hideKeyboardFromActivity(getActivity());

            // Reached only with a non-null country code and a passing validator; this is the only
            // path that returns true.
            viewModel.changePassword(countryCode, phoneNumber);
            Analytics.logEvent("auth_input_phone_number");

            return true;
        }
        return false;
    }
}
