/*
 * Ties the views of the build_detail layout to typed fields. inflate builds the view tree and
 * passes it to bind, which looks up each required child by id and fails on the first one that is
 * absent. Every field is final and set once in the private constructor, so a binding can only be
 * had through inflate or bind. The root is kept private and read through getRoot.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.app.ui.widget.TimeFormatterTextView;

/**
 * Binding for the build_detail layout, the profile sheet of one user: avatar, name, role, the
 * clocked-in icon and time, and the message, call, profile and map actions.
 */
public final class BuildDetailBinding {
    /**
     * The inflated root. bind casts it to FrameLayout, so a layout whose top view is of another
     * type throws ClassCastException there.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ImageView photoImage;

    @NonNull
    public final TimeFormatterTextView timeText;

    /** The send-message row (id sendMessageButton). */
    @NonNull
    public final TextView dateText;

    /** The call row (id callPhoneButton). */
    @NonNull
    public final TextView summaryText;

    /** The open-profile button (id openProfileButton). */
    @NonNull
    public final Button cancelButton;

    /** The show-on-map button (id saveButton). */
    @NonNull
    public final Button saveButton;

    /**
     * Private so that only bind can create an instance, and only after every lookup has succeeded,
     * so each argument is already non-null.
     */
    private BuildDetailBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
            @NonNull ImageView imageView, @NonNull TextView titleText, @NonNull TextView statusText,
            @NonNull ImageView photoImage, @NonNull TimeFormatterTextView timeText,
            @NonNull TextView dateText, @NonNull TextView summaryText, @NonNull Button cancelButton,
            @NonNull Button saveButton) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.imageView = imageView;
        this.titleText = titleText;
        this.statusText = statusText;
        this.photoImage = photoImage;
        this.timeText = timeText;
        this.dateText = dateText;
        this.summaryText = summaryText;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuildDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so parent only supplies layout params, and attaching,
        // when asked for, is done by hand just below. With attachToParent true and a null parent,
        // the addView call throws NullPointerException.
        View root = inflater.inflate(R.layout.build_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BuildDetailBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id in id, so breaking out leaves id naming the view that
        // was not found. The lookups run in this fixed order and stop at the first miss: with
        // build_detail_title absent, for example, id holds that id and the later views are never
        // looked up.
        missingId: {
            id = R.id.build_detail_content;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.build_detail_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.build_detail_status;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.build_detail_clocked_in;
            ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
            if (photoImage == null) {
                break missingId;
            }

            id = R.id.build_detail_time;
            TimeFormatterTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.sendMessageButton;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.callPhoneButton;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = R.id.openProfileButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // Reached only when all ten children were found. The root cast comes after the
            // lookups, so a missing child is reported before a wrong root type.
            return new BuildDetailBinding((FrameLayout) rootView, contentLayout, imageView,
                    titleText, statusText, photoImage, timeText, dateText, summaryText,
                    cancelButton, saveButton);
        }
        // getResourceName turns the stored id into its package-qualified resource name for the
        // message. A missing view surfaces as NullPointerException, not as a resource error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
