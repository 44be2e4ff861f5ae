/*
 * Binds an item_recent_build row to its icon, title, caption and divider through the ViewBinding
 * interface. inflate inflates without attaching, adds the root to the parent when asked, and
 * passes it to bind. bind looks up all four children first and then checks them together, failing
 * if any is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

/**
 * View binding for one business row of the team list: its logo, name, the user's name there and
 * the divider that marks the business in use.
 */
public final class ItemRecentBuildBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView caption;
    /**
     * Typed as a plain View, so any kind of widget under the divider id satisfies the lookup.
     */
    @NonNull
    public final View divider;

    private ItemRecentBuildBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull TextView title, @NonNull TextView caption, @NonNull View divider) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.caption = caption;
        this.divider = divider;
    }

    /**
     * Overrides ViewBinding's getRoot with the narrower LinearLayout return type.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecentBuildBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that the returned view is the row itself and not the parent.
        View root = inflater.inflate(R.layout.item_recent_build, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecentBuildBinding bind(@NonNull View rootView) {
        // All four lookups run before any check, so a missing view is only noticed after every
        // lookup has been made.
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        TextView caption = ViewBindings.findChildViewById(rootView, R.id.caption);
        View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
        // A single check covers all four views, so the message does not say which id was absent,
        // unlike the bindings that break out per id.
        if (icon == null || title == null || caption == null || divider == null) {
            throw new NullPointerException("Missing required view in item_recent_build");
        }
        // The row's root must be a LinearLayout for this cast.
        return new ItemRecentBuildBinding((LinearLayout) rootView, icon, title, caption, divider);
    }
}
