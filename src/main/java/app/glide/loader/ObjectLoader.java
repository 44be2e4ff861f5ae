/*
 * Passes a model through Glide unchanged: the key wraps the model itself, and the fetcher returns
 * the model at once as the data. A later decoder therefore works on the model object directly. One
 * shared loader and one shared factory serve all callers.
 */
package app.glide.loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import cachekey.ObjectKey;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

public class ObjectLoader implements ModelLoader {

    private static final ObjectLoader INSTANCE = new ObjectLoader();

    public static ObjectLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(
            Object model,
            int width, int height,
            Options options) {
        // The cache key is built from the model, so the model's equality decides cache hits.
        return new ModelLoader.LoadData(
                new ObjectKey(model),
                new ObjectDataFetcher(model));
    }

    @Override
    public boolean handles(Object model) {
        // Accepts every model, whatever its type.
        return true;
    }

    private static class ObjectDataFetcher implements DataFetcher {
        private final Object model;

        ObjectDataFetcher(Object model) {
            this.model = model;
        }

        @Override
        public Class getDataClass() {
            // The data class is the model's runtime class, so the data type matches whatever
            // object was passed in.
            return model.getClass();
        }

        @Override
        public void cleanup() {
            // Nothing to do.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(Priority priority,
                       DataFetcher.DataCallback callback) {
            // Completes synchronously on the calling thread, with no I/O and nothing to close or
            // cancel.
            callback.onDataReady(model);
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
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // Each build returns the same stateless loader instance.
            return ObjectLoader.getInstance();
        }

        @Override
        public void teardown() {}

    }

}
