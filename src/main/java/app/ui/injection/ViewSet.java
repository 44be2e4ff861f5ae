/*
 * Wraps a list of views given as varargs, where a null array yields an empty list. getViews
 * returns that list itself, not a copy, so changes made through it alter the set.
 */
package app.ui.injection;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewSet {
    private final List<View> views = new ArrayList<>();

    private ViewSet(final View... views) {
        if (views != null) {
            this.views.addAll(Arrays.asList(views));
        }
    }

    public static ViewSet of(final View... views) {
        return new ViewSet(views);
    }

    public List<View> getViews() {
        return views;
    }

    private String label;

    public String getLabel() {
        return label;
    }
}
