package app.glide.loader;

import app.cachekey.DataSource;
import app.cachekey.Options;
import cachekey.ObjectKey;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.data.d_2;

/**
 * Passes any model straight through as its own data and keys it by the model itself. One shared
 * instance serves every request.
 */
public class ObjectLoader implements ModelLoader {

    private static final ObjectLoader INSTANCE = new ObjectLoader();

    public static ObjectLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public LoadData buildLoadData(
            Object model,
            int width, int height,
            Options options) {
        return new LoadData(
                new ObjectKey(model),
                new ObjectDataFetcher(model));
    }

    @Override
    public boolean handles(Object model) {
        // Accepts every model, so this loader matches whatever model type it is registered for.
        return true;
    }

    private static class ObjectDataFetcher implements d_2 {
        private final Object model;

        ObjectDataFetcher(Object model) {
            this.model = model;
        }

        @Override
        public Class a() {
            // Reports the model's runtime class, so the data type differs from model to model.
            return model.getClass();
        }

        @Override
        public void b() {
            // Nothing to do.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public DataSource d() {
            return DataSource.LOCAL;
        }

        @Override
        public void e(g_2 priority,
                       d_2.a_2 callback) {
            // Delivers the model at once on the calling thread. There is nothing to open, release
            // or cancel.
            callback.f(model);
        }
    }

    /**
     * Factory that always hands out the shared {@link ObjectLoader}.
     */
    public static class ObjectLoaderFactory implements ModelLoaderFactory {

        private static final ObjectLoaderFactory INSTANCE = new ObjectLoaderFactory();

        public static ObjectLoaderFactory getInstance() {
            return INSTANCE;
        }

        @Override
        public ModelLoader build(FileAttachment multiFactory) {
            return ObjectLoader.getInstance();
        }

    }

}
