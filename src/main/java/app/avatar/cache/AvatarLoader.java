/*
 * Connects avatar loading to Glide. For a DatabasePath model it reads the per-request options,
 * then pairs an AvatarCacheKey with an AvatarFetcher that share one storage manager and path. The
 * encoder and decoder in this package also read the option keys declared here, so the same
 * encryptor reaches fetching, cache writing and cache reading.
 */
package app.avatar.cache;

import android.content.Context;

import com.allator.probuild.barestorage.BareStorageManager;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import app.crypto2.StringEncryptor;
import app.database2.DatabasePath;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import dagger.hilt.EntryPoints;

public class AvatarLoader implements ModelLoader {

    /**
     * These are memory-only options, so Glide applies them per request but leaves them out of disk
     * cache keys.
     */
    public static final Option<StringEncryptor> ENCRYPTOR_OPTION = Option.memory("dataEncryptor");
    public static final Option<String> GENERATION_OPTION = Option.memory("withGeneration");
    public static final Option<Boolean> LOCAL_ONLY_OPTION = Option.memory("localOnly");
    public static final Option<Boolean> LOCAL_PREFERRED_OPTION = Option.memory("localPreferred");
    public static final Option<AvatarPlaceholder> PLACEHOLDER_OPTION = Option.memory("avatarPlaceholderInfo");

    private final BareStorageManager storage;

    public AvatarLoader(Context context) {
        // The storage manager comes from the Hilt entry point for this context, fetched once per
        // loader.
        storage = EntryPoints.get(context, StorageProvider.class).getStorage();
    }

    @Override
    public LoadData buildLoadData(
            Object model,
            int width, int height,
            Options options) {
        // A model that is not a DatabasePath throws ClassCastException here and in handles().
        return buildAvatarLoadData((DatabasePath) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return handlesPath((DatabasePath) model);
    }

    public LoadData buildAvatarLoadData(
            DatabasePath model,
            int width, int height,
            Options options) {
        StringEncryptor encryptor = (StringEncryptor) options.get(ENCRYPTOR_OPTION);
        // The value under the generation option is passed on as the storage request tag.
        String userId = (String) options.get(GENERATION_OPTION);
        Boolean localOnly = (Boolean) options.get(LOCAL_ONLY_OPTION);
        Boolean localPreferred = (Boolean) options.get(LOCAL_PREFERRED_OPTION);
        AvatarPlaceholder avatarPlaceholder = (AvatarPlaceholder) options.get(PLACEHOLDER_OPTION);
        return new LoadData(
                new AvatarCacheKey(storage, model),
                new AvatarFetcher(
                        storage, model, encryptor, userId,
                        localOnly, localPreferred,
                        avatarPlaceholder,
                        width, height));
    }

    /**
     * Accepts every path, so this loader claims all DatabasePath models.
     */
    public boolean handlesPath(DatabasePath model) {
        return true;
    }

    /**
     * Factory creating {@link AvatarLoader}s.
     */
    public static class AvatarLoaderFactory implements ModelLoaderFactory {

        private final Context context;

        public AvatarLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories) {
            // Each build call creates a new loader, and with it a new storage lookup.
            return new AvatarLoader(context);
        }

        @Override
        public void teardown() {
        }

    }

    interface StorageProvider {

        BareStorageManager getStorage();

    }

}
