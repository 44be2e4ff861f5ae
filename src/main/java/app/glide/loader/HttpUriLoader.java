/*
 * Lets Glide load http and https Uris by turning each one into a GlideUrl. That GlideUrl goes to
 * the GlideUrl-to-InputStream loader, which the factory looks up from the registry.
 */
package app.glide.loader;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUriLoader implements ModelLoader {

    private static final Set SCHEMES;

    static {
        // Scheme matching is exact and case-sensitive, so a Uri with a null or upper-case scheme
        // is not handled.
        SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    }

    private final ModelLoader modelLoader;

    public HttpUriLoader(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildUriLoadData((Uri) model, width, height, options);
    }

    @Override public boolean handles(Object model) {
        return isSupportedScheme((Uri) model);
    }

    public ModelLoader.LoadData buildUriLoadData(Uri model, int width, int height, Options options) {
        // The full Uri string becomes the URL; the cache key and the fetcher both come from the
        // wrapped loader.
        GlideUrl httpRequest = new GlideUrl(model.toString());
        return modelLoader.buildLoadData(httpRequest, width, height, options);
    }

    public boolean isSupportedScheme(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Loads {@link InputStream}s from {@link Uri}s with an http or https scheme.
     */
    public static class HttpLoaderFactory implements ModelLoaderFactory {

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories) {
            // The wrapped loader is looked up from the registry once per build.
            return new HttpUriLoader(factories.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {}

    }
}
