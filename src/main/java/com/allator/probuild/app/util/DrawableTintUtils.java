/*
 * Tints single drawables, arrays of drawables and every icon in a menu, using either a color
 * resource or a color int that is already resolved.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public abstract class DrawableTintUtils {

	/**
	 * The color argument is a resource id, resolved through ContextCompat. A null drawable returns
	 * null.
	 */
	public static Drawable tintDrawable(final Context context, final Drawable drawable, final int color) {
		final int tintColor = ContextCompat.getColor(context, color);
		return applyTintColor(drawable, tintColor);

	}

	public static Drawable applyTintColor(final Drawable drawable, final int tintColor) {
		Drawable returnDrawable = null;
		if (drawable != null) {
			// mutate gives this drawable its own state, so the tint does not spread to other
			// drawables loaded from the same resource.
			returnDrawable = DrawableCompat.wrap(drawable).mutate();
			DrawableCompat.setTint(returnDrawable, tintColor);
		}
		return returnDrawable;
	}

	public static void tintMenuIcons(final Context context, final Menu menu, final int color) {
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				final Drawable menuIconDrawable = item.getIcon();
				final Drawable tintedDrawable = tintDrawable(context, menuIconDrawable, color);
				// Items with no icon get a null result and are left as they are.
				if (tintedDrawable != null) {
					item.setIcon(tintedDrawable);
				}
			}
		}
	}


	public static void tintDrawables(final Context context, final Drawable[] drawables, final int color) {
		if (drawables != null) {
			for (Drawable drawable : drawables) {
				tintDrawable(context, drawable, color);
			}
		}
	}

}
