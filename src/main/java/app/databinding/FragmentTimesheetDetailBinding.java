/*
 * Binds fragment_timesheet_detail. inflate builds the tree, and bind finds the peek strip, the
 * list and both map/list buttons by id in that order, throwing a NullPointerException that names
 * the first one absent. The root itself is the progress layout, so it needs no lookup and fills
 * both rootView and progressLayout.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

/**
 * Binding for the fragment_timesheet_detail layout: the timesheet's rows over the map, the strip
 * that lets the map peek through, and the show-map/show-list buttons. The root is also exposed as
 * progressLayout.
 */
public final class FragmentTimesheetDetailBinding {
    @NonNull
    private final ProgressBarLayout rootView;

    /**
     * The same object as rootView, cast from the root in bind rather than found by id.
     */
    @NonNull
    public final ProgressBarLayout progressLayout;

    @NonNull
    public final View peekView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FloatingActionButton buttonShowMap;

    @NonNull
    public final FloatingActionButton buttonShowList;

    private FragmentTimesheetDetailBinding(@NonNull ProgressBarLayout rootView,
            @NonNull ProgressBarLayout progressLayout, @NonNull View peekView,
            @NonNull RecyclerView recyclerView, @NonNull FloatingActionButton buttonShowMap,
            @NonNull FloatingActionButton buttonShowList) {
        this.rootView = rootView;
        this.progressLayout = progressLayout;
        this.peekView = peekView;
        this.recyclerView = recyclerView;
        this.buttonShowMap = buttonShowMap;
        this.buttonShowList = buttonShowList;
    }

    @NonNull
    public ProgressBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTimesheetDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies layout params, and attaching follows by
        // hand when asked for. A null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.fragment_timesheet_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTimesheetDetailBinding bind(@NonNull View rootView) {
        int id;
        // id names the view being looked up, so after a break it is the first missing one.
        // peek_view is checked first, so a layout that lacks both peek_view and recycler_view
        // reports peek_view.
        missingId: {
            id = R.id.peek_view;
            View peekView = ViewBindings.findChildViewById(rootView, id);
            if (peekView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.button_show_map;
            FloatingActionButton buttonShowMap = ViewBindings.findChildViewById(rootView, id);
            if (buttonShowMap == null) {
                break missingId;
            }

            id = R.id.button_show_list;
            FloatingActionButton buttonShowList = ViewBindings.findChildViewById(rootView, id);
            if (buttonShowList == null) {
                break missingId;
            }

            // The root is cast only after all four lookups succeed, so a root that is not a
            // ProgressBarLayout throws ClassCastException here rather than a missing-id error.
            ProgressBarLayout progressLayout = (ProgressBarLayout) rootView;
            return new FragmentTimesheetDetailBinding((ProgressBarLayout) rootView, progressLayout,
                    peekView, recyclerView, buttonShowMap, buttonShowList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
