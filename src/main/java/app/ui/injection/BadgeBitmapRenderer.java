/*
 * Turns small inflated layouts into Bitmaps offscreen: a circular badge around an image with an
 * optional count label and tinted background, a grid of up to three images merged into one, and a
 * pair of tinted dots with or without a number. The constructor inflates four layouts once,
 * without attaching them to a window. Later calls reuse those same views, changing visibility,
 * text, tint and images before measuring, laying out and drawing them onto a new ARGB_8888 bitmap.
 * Because the views are shared, each setting one call makes stays in place until another call
 * overwrites it.
 */
package app.ui.injection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.allator.probuild.R;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ViewUtils;

import java.util.List;

public class BadgeBitmapRenderer {
    /**
     * Grid layout with two rows of image views, drawn for multi-image composites.
     */
    private final View root;
    private final ImageView image1;
    private final ImageView image2;
    private final ImageView image3;
    private final ImageView image4;
    /**
     * Exact width, in pixels, the grid is measured at; padding below serves as the grid's exact
     * height, and both come from the same dimension resource.
     */
    private final int size;
    private final int padding;
    private final View row1;
    private final View row2;
    private final View badgeLayout;
    private final View badgeRow;
    private final ImageView badgeImage;
    private final TextView badgeCount;
    /**
     * Two-dot layout without text, drawn for counts of 1 or less.
     */
    private final View countRow1;
    private final View countDot1;
    private final View countDot2;
    /**
     * Dot layout with a number, drawn for counts above 1.
     */
    private final View countLayout;
    private final View countDotA;
    private final View countDotB;
    private final TextView countText;

    public BadgeBitmapRenderer(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final FrameLayout layout = new FrameLayout(context);

        // setup image view
        {
            size = context.getResources().getDimensionPixelSize(R.dimen.large_spacing);
            padding = context.getResources().getDimensionPixelSize(R.dimen.large_spacing);
            root = inflater.inflate(R.layout.badge_view, layout, false);
            // Measured and laid out here so the view has a size at once; renderView measures again
            // before each drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(padding, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size, padding);

            image1 = (ImageView) root.findViewById(R.id.image1);
            image2 = (ImageView) root.findViewById(R.id.image2);
            image3 = (ImageView) root.findViewById(R.id.image3);
            image4 = (ImageView) root.findViewById(R.id.image4);
            row1 = root.findViewById(R.id.row1);
            row2 = root.findViewById(R.id.row2);
        }

        // badge view
        {
            badgeLayout = inflater.inflate(R.layout.badge_single_image, layout, false);
            // UNSPECIFIED specs let the badge take its layout's own wrap size.
            badgeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            badgeLayout.layout(0, 0, badgeLayout.getMeasuredWidth(), badgeLayout.getMeasuredHeight());
            badgeRow = badgeLayout.findViewById(R.id.badge_background);
            badgeImage = (ImageView) badgeLayout.findViewById(R.id.badge_image);
            badgeCount = (TextView) badgeLayout.findViewById(R.id.badge_count);
        }

        // count row
        {
            countRow1 = inflater.inflate(R.layout.badge_count_row, layout, false);
            countRow1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            countRow1.layout(0, 0, countRow1.getMeasuredWidth(), countRow1.getMeasuredHeight());
            countDot1 = countRow1.findViewById(R.id.count1);
            countDot2 = countRow1.findViewById(R.id.count2);

        }

        // single count dot
        {
            countLayout = inflater.inflate(R.layout.badge_count_single, layout, false);
            countLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            countLayout.layout(0, 0, countLayout.getMeasuredWidth(), countLayout.getMeasuredHeight());
            // Same ids as in the count row, but looked up in a separately inflated layout, so
            // these are distinct views tinted independently.
            countDotA = countLayout.findViewById(R.id.count1);
            countDotB = countLayout.findViewById(R.id.count2);
            countText = (TextView) countLayout.findViewById(R.id.count_text);
        }
    }

    public int getPadding() {
        return padding;
    }

    public int getSize() {
        return size;
    }

    /**
     * Passes count 0, so renderDots takes its plain two-dot branch; the argument is treated as a
     * color resource id, not a color value.
     */
    public Bitmap renderCount(final int countColor) {
        return renderCountWithColor(countColor, 0);
    }

    /**
     * colorRes goes through ContextCompat.getColor, so it must be a color resource id; a raw ARGB
     * value would be looked up as an id.
     */
    public Bitmap renderCountWithColor(final int colorRes, final int count) {
        return renderDots(ContextCompat.getColor(countDotA.getContext(), colorRes), count);
    }

    /**
     * Picks the layout by count. Above 1 it uses the single-dot layout with the number: e.g. count
     * 5 tints countDotA and countDotB and writes "5". A count of 1, 0 or below uses the two-dot
     * row without text.
     */
    public Bitmap renderDots(final int dotColor, final int count) {
        if (count > 1) {
            // tint the drawables
            DrawableTintUtils.applyTintColor(countDotA.getBackground(), dotColor);
            DrawableTintUtils.applyTintColor(countDotB.getBackground(), dotColor);
            countText.setText(String.valueOf(count));
            return renderView(countLayout);
        } else {
            // tint the drawables
            DrawableTintUtils.applyTintColor(countDot1.getBackground(), dotColor);
            DrawableTintUtils.applyTintColor(countDot2.getBackground(), dotColor);
            return renderView(countRow1);
        }
    }

    /**
     * Uses count 0 and tint 0, which equals Color.TRANSPARENT, so both the count label and the
     * tinted background row are hidden.
     */
    public Bitmap renderBitmap(final Bitmap image) {
        return renderBadge(image, 0, 0);
    }

    /**
     * A null or empty list gives null, because renderBadge returns null for a null image.
     */
    public Bitmap renderImages(final List<Bitmap> images, final int count, final int tint) {
        return renderBadge(composeImages(images), count, tint);
    }

    /*************************************************************************
     * Rendering implementation
     */
    private Bitmap composeImages(final List<Bitmap> images) {
        // Returns null for no images and the lone bitmap unchanged for one. For two it fills the
        // top row only; for three or more it puts one image on top and two below, dropping any
        // beyond the third. E.g. [A, B, C, D] places A in image1, B in image3, C in image4 and
        // ignores D.
        if (images == null || images.isEmpty()) {
            return null;
        }

        if (images.size() == 1) {
            // just return the image as is
            return images.get(0);
        }

        final Bitmap result;
        // Visibility is set both ways on each call, since an earlier render may have left the
        // other arrangement's views showing.
        if (images.size() == 2) {
            // hide the second row
            ViewUtils.hideViews(image3, image4, row2);
            ViewUtils.showViews(image1, image2, row1);
            image1.setImageBitmap(images.get(0));
            image2.setImageBitmap(images.get(1));
            result = renderView(root);
        } else {
            // hide the second image, show the rest and set the images
            ViewUtils.hideViews(image2);
            // image2 is hidden so the top row holds one image while the second row holds two.
            ViewUtils.showViews(image1, image3, image4, row1, row2);
            image1.setImageBitmap(images.get(0));
            image3.setImageBitmap(images.get(1));
            image4.setImageBitmap(images.get(2));
            result = renderView(root);
        }

        return result;
    }

    /**
     * Before drawing, it clears any image whose bitmap is already recycled, because a recycled
     * bitmap cannot be drawn. The bitmap takes whatever size the measure pass gives.
     */
    private Bitmap renderView(final View root) {
        recycleImages(badgeImage, image1, image2, image3, image4);

        // The parameter shadows the field; this identity check picks out the grid, measured at
        // exactly size by padding, while other layouts get their wrap size.
        if (root == this.root) {
            root.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(padding, View.MeasureSpec.EXACTLY));
        } else {
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        // Each call allocates a new bitmap handed to the caller; nothing here keeps or recycles
        // it.
        final Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        root.draw(c);
        return bitmap;
    }

    /**
     * A null image returns null before any view is touched. Otherwise the image is shown as a
     * circle, and the count label shows only for a count above zero (0 sets it GONE). A tint other
     * than Color.TRANSPARENT colors and shows the background row, while a transparent tint hides
     * it.
     */
    private Bitmap renderBadge(final Bitmap image, final int count, final int tint) {
        if (image == null) {
            return null;
        }

        // output the image set to bitmap
        final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(badgeLayout.getContext().getResources(), image);
        drawable.setCircular(true);
        badgeImage.setImageDrawable(drawable);
        badgeCount.setText(String.valueOf(count));
        badgeCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        if (tint != Color.TRANSPARENT) {
            DrawableTintUtils.tintDrawable(countRow1.getContext(), badgeRow.getBackground(), tint);
            badgeRow.setVisibility(View.VISIBLE);
        } else {
            badgeRow.setVisibility(View.GONE);
        }

        return renderView(badgeLayout);
    }

    /**
     * Recycles no bitmap itself. For each view whose BitmapDrawable or RoundedBitmapDrawable wraps
     * an already recycled bitmap, it clears the image so the next draw skips it. Views holding
     * live bitmaps keep them, and a null array does nothing.
     */
    private void recycleImages(final ImageView... images) {
        if (images != null) {
            for (final ImageView image : images) {
                if (image.getDrawable() instanceof BitmapDrawable) {
                    final BitmapDrawable bitmapDrawable = (BitmapDrawable) image.getDrawable();
                    if (bitmapDrawable.getBitmap() != null) {
                        if (bitmapDrawable.getBitmap().isRecycled()) {
                            // the bitmap was already recycled, recreating is impossible. set to null
                            image.setImageBitmap(null);
                        }
                    }
                }
                if (image.getDrawable() instanceof RoundedBitmapDrawable) {
                    final RoundedBitmapDrawable roundedDrawable = (RoundedBitmapDrawable) image.getDrawable();
                    if (roundedDrawable.getBitmap() != null) {
                        if (roundedDrawable.getBitmap().isRecycled()) {
                            // the bitmap was already recycled, recreating is impossible. set to null
                            image.setImageBitmap(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the context the badge layout was inflated with.
     */
    public Context getContext() {
        return badgeLayout.getContext();
    }
}
