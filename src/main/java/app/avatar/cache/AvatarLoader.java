package app.avatar.cache;

import android.content.Context;

import com.allator.probuild.barestorage.BareStorageManager;

import app.cachekey.CacheOption;
import app.cachekey.Options;
import app.crypto2.StringEncryptor;
import app.database2.DatabasePath;
import app.glide.loader.FileAttachment;
import app.glide.loader.ModelLoader;
import app.glide.loader.ModelLoaderFactory;
import di.EntryPointLookup;

public class AvatarLoader implements ModelLoader {

    /**
     * These options are read here and by the encrypted decoder and encoder. Whether the encryptor
     * is set also decides if those two apply.
     */
    public static final CacheOption ENCRYPTOR_OPTION = CacheOption.keyOnly("dataEncryptor");
    public static final CacheOption GENERATION_OPTION = CacheOption.keyOnly("withGeneration");
    public static final CacheOption LOCAL_ONLY_OPTION = CacheOption.keyOnly("localOnly");
    public static final CacheOption LOCAL_PREFERRED_OPTION = CacheOption.keyOnly("localPreferred");
    public static final CacheOption PLACEHOLDER_OPTION = CacheOption.keyOnly("avatarPlaceholderInfo");

    private final BareStorageManager storage;

    public AvatarLoader(Context context) {
        // Storage is looked up once per loader, and each factory build creates a new loader with
        // its own lookup.
        storage = ((StorageProvider) EntryPointLookup.get(context, StorageProvider.class)).getStorage();
    }

    @Override
    public LoadData buildLoadData(
            Object model,
            int width, int height,
            Options options) {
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
        // The value under GENERATION_OPTION serves as the user id and becomes the storage request
        // tag.
        String userId = (String) options.get(GENERATION_OPTION);
        Boolean localOnly = (Boolean) options.get(LOCAL_ONLY_OPTION);
        Boolean localPreferred = (Boolean) options.get(LOCAL_PREFERRED_OPTION);
        AvatarPlaceholder avatarPlaceholder = (AvatarPlaceholder) options.get(PLACEHOLDER_OPTION);
        // The key depends only on storage and path, not on options. The same path with a different
        // encryptor or placeholder therefore shares a cache key.
        return new LoadData(
                new AvatarCacheKey(storage, model),
                new AvatarFetcher(
                        storage, model, encryptor, userId,
                        localOnly, localPreferred,
                        avatarPlaceholder,
                        width, height));
    }

    public boolean handlesPath(DatabasePath model) {
        // Accepts every DatabasePath; the cast in handles throws for any other model.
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
        public ModelLoader build(FileAttachment factories) {
            return new AvatarLoader(context);
        }

    }

    /**
     * Package-private. AvatarStorage extends it so the type can be named outside this package.
     */
    interface StorageProvider {

        BareStorageManager getStorage();

    }

}
