/*
 * Collects a screen's toolbar, search field, icons, and two titled lists with their progress bars
 * into one object. inflate creates recycler_screen and hands the root to bind. bind looks up every
 * view below the root by ID, casts the root to CoordinatorLayout, and passes the results to a
 * private constructor. The first ID not found ends bind with a NullPointerException naming it, so
 * a returned binding is always complete. The same root backs both getRootView and the public
 * coordinatorLayout field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;

/**
 * View binding for a screen with a toolbar and two recycler views.
 */
public final class RecyclerScreenBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    /**
     * Found by the content_container ID, which does not match the field name.
     */
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    /**
     * footerLayout and layoutBody are separate ConstraintLayouts, found by footer_layout and
     * layout_body.
     */
    @NonNull
    public final ConstraintLayout footerLayout;
    @NonNull
    public final ImageView fourthIcon;
    /**
     * Found by the icon_image ID, while the other numbered icons use first_icon through
     * fourth_icon.
     */
    @NonNull
    public final ImageView fifthIcon;
    @NonNull
    public final ConstraintLayout layoutBody;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final ImageView secondIcon;
    @NonNull
    public final ImageView thirdIcon;
    @NonNull
    public final TextView firstTitle;
    /**
     * Each list has a title, a progress bar and a recycler view, found by IDs that share the
     * first_ or second_ prefix.
     */
    @NonNull
    public final ProgressBar firstProgress;
    @NonNull
    public final RecyclerView firstRecyclerView;
    @NonNull
    public final TextView secondTitle;
    @NonNull
    public final ProgressBar secondProgress;
    @NonNull
    public final RecyclerView secondRecyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Nineteen parameters with heavy type overlap: five ImageViews, and two each of TextView,
     * ProgressBar, RecyclerView, ConstraintLayout and CoordinatorLayout. A swapped pair at the
     * call in bind compiles silently and binds the wrong views, so match this order by position.
     */
    private RecyclerScreenBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout contentLayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull ConstraintLayout footerLayout,
            @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon,
            @NonNull ConstraintLayout layoutBody, @NonNull EditText searchInput,
            @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
            @NonNull TextView firstTitle, @NonNull ProgressBar firstProgress,
            @NonNull RecyclerView firstRecyclerView, @NonNull TextView secondTitle,
            @NonNull ProgressBar secondProgress, @NonNull RecyclerView secondRecyclerView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.contentLayout = contentLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.footerLayout = footerLayout;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.layoutBody = layoutBody;
        this.searchInput = searchInput;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.firstTitle = firstTitle;
        this.firstProgress = firstProgress;
        this.firstRecyclerView = firstRecyclerView;
        this.secondTitle = secondTitle;
        this.secondProgress = secondProgress;
        this.secondRecyclerView = secondRecyclerView;
        this.toolbar = toolbar;
    }

    @NonNull
    public static RecyclerScreenBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so that a missing view can be named in the exception.
        int id;
        // Each lookup that returns null breaks out of this block, skipping the return and reaching
        // the throw with id left at that lookup's ID. For example, a missing fourth_icon stops
        // bind right after footer_layout is found, and the later IDs are never checked.
        missingId: {
            id = R.id.app_bar_layout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.content_container;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The root is cast, not searched for, because findChildViewById looks only among the
            // root's children. A root of another type throws ClassCastException here, after the
            // app bar and content lookups.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.first_icon;
            ImageView firstIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (firstIcon == null) {
                break missingId;
            }

            id = R.id.first_progress;
            ProgressBar firstProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (firstProgress == null) {
                break missingId;
            }

            id = R.id.second_icon;
            ImageView secondIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (secondIcon == null) {
                break missingId;
            }

            id = R.id.first_title;
            TextView firstTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstTitle == null) {
                break missingId;
            }

            id = R.id.third_icon;
            ImageView thirdIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (thirdIcon == null) {
                break missingId;
            }

            id = R.id.first_recycler_view;
            RecyclerView firstRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (firstRecyclerView == null) {
                break missingId;
            }

            id = R.id.second_progress;
            ProgressBar secondProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (secondProgress == null) {
                break missingId;
            }

            id = R.id.second_title;
            TextView secondTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondTitle == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.fourth_icon;
            ImageView fourthIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fourthIcon == null) {
                break missingId;
            }

            // icon_image is also the ID used for iconImage in ExtendedFabListBinding. The lookup
            // is confined to this root's subtree, so only this screen's view with that ID is
            // found.
            id = R.id.icon_image;
            ImageView fifthIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fifthIcon == null) {
                break missingId;
            }

            id = R.id.second_recycler_view;
            RecyclerView secondRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (secondRecyclerView == null) {
                break missingId;
            }

            id = R.id.search_input;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.layout_body;
            ConstraintLayout layoutBody = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutBody == null) {
                break missingId;
            }

            // The toolbar is looked up last and separately from appBarLayout. Being found anywhere
            // under the root is enough; it is not required to sit inside the app bar.
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, not the lookup order above.
            return new RecyclerScreenBinding((CoordinatorLayout) rootView, appBarLayout,
                    contentLayout, coordinatorLayout, footerLayout, fourthIcon, fifthIcon,
                    layoutBody, searchInput, firstIcon, secondIcon, thirdIcon, firstTitle,
                    firstProgress, firstRecyclerView, secondTitle, secondProgress,
                    secondRecyclerView, toolbar);
        }
        // id holds whichever lookup failed, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters, since attachToRoot is false; attaching is
        // left to the addView below.
        View root = inflater.inflate(R.layout.recycler_screen, parent, false);
        if (attachToParent) {
            // Runs only with attachToParent true, and then needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return rootView;
    }

}
