/*
 * Keys each local Uri load on the Uri itself and gets its fetcher from a UriFetcherFactory. Each
 * of the three nested factories acts as both the Glide loader factory and the fetcher factory.
 * They decide whether data arrives as a stream, a file descriptor or an asset file descriptor,
 * each through the content resolver it was given.
 */
package app.glide.loader;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import cachekey.ObjectKey;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads resources from {@link Uri}s with a file, content or android.resource scheme.
 */
public class UriLoader implements ModelLoader {
    /**
     * Built from the ContentResolver scheme constants; matching is exact, so any other scheme, or
     * a null one, is not handled.
     */
    private static final Set<String> SCHEMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(ContentResolver.SCHEME_FILE,
                    ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_ANDROID_RESOURCE)));

    private final UriFetcherFactory uriFetcherFactory;

    public UriLoader(UriFetcherFactory factory) {
        uriFetcherFactory = factory;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildUriLoadData((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        // A model that is not a Uri throws ClassCastException here and in buildLoadData.
        return isSupportedScheme((Uri) model);
    }

    public ModelLoader.LoadData buildUriLoadData(Uri model, int width, int height, Options options) {
        // The key is the Uri itself, and the factory given at construction creates a new fetcher
        // for each load.
        return new ModelLoader.LoadData(new ObjectKey(model), uriFetcherFactory.createFetcher(model));
    }

    public boolean isSupportedScheme(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Factory interface for {@link DataFetcher}s that can obtain data
     * for {@link Uri}s.
     */
    public interface UriFetcherFactory {
        /**
         * Returns the fetcher that reads the given Uri for one load.
         */
        DataFetcher createFetcher(Uri uri);
    }

    /**
     * Creates {@link UriLoader}s backed by {@link StreamLocalUriFetcher} fetchers.
     */
    public static class StreamFactory implements ModelLoaderFactory, UriFetcherFactory {
        private final ContentResolver resolver;

        public StreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            // Yields an InputStream for the Uri through the resolver.
            return new StreamLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories) {
            // Passes itself as the fetcher factory, so every loader it builds uses this resolver.
            return new UriLoader(this);
        }

        @Override
        public void teardown() {}
    }

    /**
     * Creates {@link UriLoader}s backed by {@link FileDescriptorLocalUriFetcher} fetchers.
     */
    public static final class FileDescriptorFactory
            implements ModelLoaderFactory, UriFetcherFactory {
        private final ContentResolver resolver;

        public FileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            // Yields a ParcelFileDescriptor for the Uri through the resolver.
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories) {
            return new UriLoader(this);
        }

        @Override
        public void teardown() {}
    }

    /**
     * Creates {@link UriLoader}s backed by {@link AssetFileDescriptorLocalUriFetcher} fetchers.
     */
    public static class ThumbnailFactory
            implements ModelLoaderFactory, UriFetcherFactory {
        private final ContentResolver resolver;

        public ThumbnailFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            // Yields an AssetFileDescriptor for the Uri through the resolver.
            return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories) {
            // As with the other factories, the built loader shares this factory's resolver.
            return new UriLoader(this);
        }

        @Override
        public void teardown() {}
    }
}
