package app.ui.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

/**
 * Lifts a header (an app bar or the header section above a form) while the scroll view under it
 * is scrolled away from the top, and lays it flat again at the top. Subclasses call super and add
 * their own reaction to the scroll.
 */
public class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {

    private final View header;

    public ScrollChangeListener(View header) {
        this.header = header;
    }

    @Override
    public void onScrollChange(@NonNull NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float elevation = scrollY > 0 ? header.getResources().getDisplayMetrics().density * 4 : 0f;
        ViewCompat.setElevation(header, elevation);
    }
}
