package images;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The image requests' shared options: the transition each loaded image is shown with.
 */
public final class ImageRequestOptions {

    private ImageRequestOptions() {
    }

    /** The cross-fade every image request shows its result with. */
    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
