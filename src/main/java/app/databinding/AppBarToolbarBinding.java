package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;

/**
 * View binding for an app bar layout that contains a toolbar.
 */
public final class AppBarToolbarBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final AppBarLayout rootView;

    private AppBarToolbarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
    }

    /**
     * The root itself must be an AppBarLayout. Any other type throws ClassCastException before the
     * toolbar lookup runs.
     */
    @NonNull
    public static AppBarToolbarBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        missingId: {
            AppBarLayout appBarLayout = (AppBarLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            // A null toolbar exits the block, and R.id.toolbar is then named in the thrown
            // NullPointerException.
            if (toolbar == null) {
                break missingId;
            }

            return new AppBarToolbarBinding((AppBarLayout) rootView, appBarLayout, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
