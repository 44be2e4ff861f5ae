/*
 * Shows a photo message. bindPhoto sizes a card to the image's stored dimensions, scaled down to
 * the available width, then loads the image through Glide from its database reference, decrypting
 * it when a decryptor is given. Sizing uses the parent width captured once in create, so a later
 * resize of the parent is not reflected. updateProgress drives a separate transfer-progress view,
 * and taps on the image go to the listener with the view and row position.
 */
package app.chat.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.allator.probuild.R;
import com.allator.probuild.app.data.chats.ImageMetadata;
import app.crypto2.StringEncryptor;
import app.storage.StorageSnapshot;
import app.database2.DatabasePath;
import app.avatar.cache.AvatarLoader;
import app.ui.adapters.ViewClickListener;
import com.allator.probuild.app.ui.widget.CloudProgressView;
import images.ImageRequestOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoViewHolder extends BaseMessageViewHolder
        implements View.OnClickListener {
    private static final Logger LOG =
            LoggerFactory.getLogger(PhotoViewHolder.class);

    /**
     * The RecyclerView's width at creation; it is zero if the parent had not yet been laid out.
     */
    private final int parentWidth;
    private final ViewGroup parentView;
    private final ImageView imageView;
    private final CardView cardView;
    private final CloudProgressView progressView;

    private final ViewClickListener listener;

    public static PhotoViewHolder create(Context context, ViewGroup parent,
                                         int layoutId,
                                         ViewClickListener listener) {
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(context).inflate(layoutId,
                        parent, false);
        return new PhotoViewHolder(parent.getWidth(), view, listener);
    }

    private PhotoViewHolder(int parentWidth, ViewGroup itemView,
                            ViewClickListener listener) {
        super(itemView);

        this.parentWidth = parentWidth;
        this.listener = listener;

        this.parentView = itemView.findViewById(R.id.video_container);
        this.cardView = itemView.findViewById(R.id.card_view);
        this.imageView = itemView.findViewById(R.id.photo_view);
        this.imageView.setOnClickListener(this);
        this.progressView = itemView.findViewById(R.id.progress_view);
    }

    public void updateProgress(StorageSnapshot snapshot, boolean enabled) {
        progressView.setTransferStatus(
                snapshot.getStorageProgress(), enabled);
    }

    public void bindPhoto(StorageSnapshot snapshot,
                          StringEncryptor decryptor) {
        // A null size means the metadata is missing or has a non-positive dimension, and by then
        // the card has already been collapsed to 0x0.
        Rect imageSize = measureImage(snapshot, snapshot.getImageMetadata());
        if (imageSize != null) {
            // Both branches build the same request, sized with override so that Glide decodes at
            // the card's size; only the first also sets the decryptor option.
            if (decryptor != null) {
                Glide.with(imageView)
                        .load(new DatabasePath(snapshot.getReferenceKey()))
                        .override(imageSize.width(), imageSize.height())
                        .set(AvatarLoader.ENCRYPTOR_OPTION, decryptor)
                        .set(AvatarLoader.GENERATION_OPTION,
                                snapshot.getRequestedGeneration() != null ?
                                        snapshot.getRequestedGeneration() :
                                        "")
                        .transition(ImageRequestOptions.defaultTransition())
                        .into(imageView);
            } else {
                Glide.with(imageView)
                        .load(new DatabasePath(snapshot.getReferenceKey()))
                        .override(imageSize.width(), imageSize.height())
                        .set(AvatarLoader.GENERATION_OPTION,
                                snapshot.getRequestedGeneration() != null ?
                                        snapshot.getRequestedGeneration() :
                                        "")
                        .transition(ImageRequestOptions.defaultTransition())
                        .into(imageView);
            }
        } else {
            // Clearing cancels any load still in flight for this view, so a recycled row cannot
            // receive the previous photo.
            Glide.with(imageView).clear(imageView);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Caps only the width. An image no wider than maxWidth keeps its own size; a wider one shrinks
     * to maxWidth, with its height scaled by the same ratio and truncated to an int. For 2000x1000
     * with maxWidth 800 the result is 800x400, and 300x600 stays 300x600.
     */
    private Rect scaleToFit(int width, int height, float maxWidth) {
        if (((float) width) <= maxWidth) {
            return new Rect(0, 0, width, height);
        }
        int scaledWidth = (int) maxWidth;
        int scaledHeight = (int) (
                ((float) scaledWidth) * (((float) height) / ((float) width)));
        return new Rect(0, 0, scaledWidth, scaledHeight);
    }

    @Nullable
    private Rect measureImage(StorageSnapshot snapshot,
                              @Nullable ImageMetadata imageMetadata) {
        // Missing metadata counts as 0x0, which falls into the collapse branch below.
        int width = imageMetadata != null ? imageMetadata.getWidth() : 0,
                height = imageMetadata != null ? imageMetadata.getHeight() : 0;

        if (width <= 0 || height <= 0) {
            cardView.getLayoutParams().width = 0;
            cardView.getLayoutParams().height = 0;
            return null;
        }

        // The item's margins are subtracted so that the measure pass uses the width the row
        // actually gets inside the parent.
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int margins = lp.leftMargin + lp.rightMargin;
        int actualWidth = parentWidth - margins;

        // Measure height
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(
                        actualWidth,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The measure pass above gives parentView a current measured width, which becomes the cap.
        // Before any measure pass, getMeasuredWidth would still be zero.
        Rect size = scaleToFit(width, height, parentView.getMeasuredWidth());

        // These values are written straight into the existing layout params and take effect on the
        // next layout pass.
        cardView.getLayoutParams().width =
                size.width();
        cardView.getLayoutParams().height =
                size.height();
        LOG.debug("Photo view measured: " +
                width + "x" + height +
                " to " + size.width() + "x" + size.height() +
                " (parent " + parentWidth + ")" +
                ": " +
                snapshot.getReferenceKey());

        return size;
    }

    @Override
    public void onClick(View v) {
        listener.onViewClick(v, getBindingAdapterPosition());
    }
}
