/*
 * Gives typed, direct references to the views of the chip_form layout, so callers need no repeated
 * lookups. inflate builds the view tree from R.layout.chip_form and hands its root to bind. bind
 * can also be called on a tree inflated elsewhere; it finds each required child by id in a fixed
 * order and passes them all to the private constructor. A missing child stops the search at once
 * and becomes a NullPointerException naming that id, so a binding object only exists when every
 * field is non-null. The root must be a ProgressBarLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ChipFormBinding {
    /**
     * Private, so the root is reached through getRoot; it is the same object as listLayout,
     * because bind casts the root view into both.
     */
    @NonNull
    private final ProgressBarLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout chipGroup;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final Chip tagChip;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ProgressBarLayout listLayout;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final ProgressBarLayout footerLayout;

    /**
     * Private: instances come only from bind, which has already checked every argument against
     * null.
     */
    private ChipFormBinding(@NonNull ProgressBarLayout rootView, @NonNull TextView titleText,
            @NonNull LinearLayout chipGroup, @NonNull ConstraintLayout contentLayout,
            @NonNull Chip tagChip, @NonNull View dividerView, @NonNull ProgressBarLayout listLayout,
            @NonNull RecyclerView itemList, @NonNull ImageView iconImage, @NonNull EditText searchInput,
            @NonNull ProgressBarLayout footerLayout) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.chipGroup = chipGroup;
        this.contentLayout = contentLayout;
        this.tagChip = tagChip;
        this.dividerView = dividerView;
        this.listLayout = listLayout;
        this.itemList = itemList;
        this.iconImage = iconImage;
        this.searchInput = searchInput;
        this.footerLayout = footerLayout;
    }

    @NonNull
    public ProgressBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChipFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without adding the view; the add happens below only when asked. With attachToParent
        // true, parent must be non-null or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.chip_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChipFormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.chip_form_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.title_text_secondary;
            LinearLayout chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = R.id.chip_form_content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.tag_chip;
            Chip tagChip = ViewBindings.findChildViewById(rootView, id);
            if (tagChip == null) {
                break missingId;
            }

            id = R.id.chip_form_divider_view;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // The root itself serves as listLayout instead of being looked up. The cast throws
            // ClassCastException for a root of another type, before the remaining ids are checked.
            ProgressBarLayout listLayout = (ProgressBarLayout) rootView;

            id = R.id.recycler_view;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            id = R.id.chip_form_icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.search_input;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.chip_form_footer_layout;
            ProgressBarLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            return new ChipFormBinding((ProgressBarLayout) rootView, titleText, chipGroup,
                    contentLayout, tagChip, dividerView, listLayout, itemList, iconImage, searchInput,
                    footerLayout);
        }
        // Reached only through a break, so id still holds the last id tried. For example, if
        // chip_form_content_layout is absent, the title and chip group lookups succeed and the
        // message ends with that id's resource name, of the form
        // package:id/chip_form_content_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
