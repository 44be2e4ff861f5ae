package app.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.databinding.ImageCardBinding;
import app.ui.injection.ViewSet;

import com.allator.probuild.app.util.DeferredLayoutRunner;

/**
 * Sizes its spacer views to fit the container, then hands the logo to the next screen as a shared
 * element.
 */
public class LogoFragment extends Fragment {

    private ImageCardBinding binding;
    private LogoNavigator navigator;

    /**
     * Creates a new instance of the {@link LogoFragment}.
     *
     * @return A new {@link LogoFragment} instance.
     */
    public static LogoFragment newInstance() {
        return new LogoFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity must implement LogoNavigator, or this cast throws on attach.
        navigator = (LogoNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ImageCardBinding.inflate(inflater, container, false);
        // Uses container without a null check, so this fragment must be added into a parent view.
        container.setFitsSystemWindows(false);
        ViewCompat.setTransitionName(binding.iconImage, "TRANSITION_NAME_LOGO");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred so that getTop and getHeight return laid-out values.
        DeferredLayoutRunner.attach(view, () -> adjustLayout(view));
    }

    private void adjustLayout(@NonNull View view) {
        int topOffset = sumParentTopOffsets();
        int spaceHeight = computeSpacerHeight(topOffset);
        var footerParams = binding.footerView.getLayoutParams();
        footerParams.height = spaceHeight;
        // Add the container top offset to divider view height.
        var dividerParams = binding.dividerView.getLayoutParams();
        dividerParams.height = topOffset;
        // Request new measurements to account for the updated footer view size.
        binding.containerLayout.requestLayout();
        // Navigation waits for the next layout pass, so the logo is in its final place before the
        // shared transition starts.
        DeferredLayoutRunner.attach(view, () -> navigator.navigateToAuthOptions(ViewSet.of(binding.iconImage)));
    }

    /**
     * Adds getTop of every ancestor view, for example parents at 24 and 56 give 80.
     */
    private int sumParentTopOffsets() {
        int containerOffset = 0;
        for (ViewParent parent = binding.containerLayout.getParent(); parent instanceof View; parent = parent.getParent()) {
            containerOffset += ((View) parent).getTop();
        }
        return containerOffset;
    }

    /**
     * The loop leaves the height of the outermost view ancestor. For example, a root of 1920, a
     * container of 600 and an offset of 80 give 1240. A negative result becomes 0.
     */
    private int computeSpacerHeight(int topOffset) {
        int containerHeight = 0;
        for (ViewParent parent = binding.containerLayout.getParent(); parent instanceof View; parent = parent.getParent()) {
            containerHeight = ((View) parent).getHeight();
        }
        int spaceHeight = containerHeight - binding.containerLayout.getHeight() - topOffset;
        return Math.max(0, spaceHeight);
    }

    /**
     * An interface for navigation required by {@link LogoFragment}.
     */
    public interface LogoNavigator {

        /**
         * Performs the next navigation from {@link LogoFragment}.
         *
         * @param sharedViews A set of views for which to handle the next navigation.
         */
        void navigateToAuthOptions(ViewSet sharedViews);
    }
}
