/*
 * RecyclerView divider for the given orientation that draws the app's divider_2px drawable,
 * keeping DividerItemDecoration's default divider if that drawable resolves to null.
 */
package app.ui.injection;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.allator.probuild.R;

public class DividerDecoration extends DividerItemDecoration {
    public DividerDecoration(final Context context, final int orientation) {
        super(context, orientation);
        final Drawable divider = ContextCompat.getDrawable(context, R.drawable.divider_2px);
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
