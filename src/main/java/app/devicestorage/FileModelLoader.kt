/*
 * Plugs FileReference models into Glide. The factory builds a loader, and for each request the
 * loader pairs a FileCacheKey with a FileStreamFetcher, both using one FileStore. That store is
 * taken from the Hilt singleton component through an entry point, because the factory creates the
 * loader with only a Context.
 */
package app.devicestorage

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.allator.probuild.app.common.data.FileReference
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.io.InputStream

/**
 * A Glide ModelLoader that uses a FileStore to load file data.
 * It implements the ModelLoader interface to handle a custom model object.
 */
class FileModelLoader(context: Context) : ModelLoader<FileReference, InputStream> {

    /**
     * Lets code that Hilt does not inject look up the singleton FileStore through a Context.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface FileStoreProvider {
        fun getFileStore(): FileStore
    }

    private val fileStore: FileStore

    /**
     * Looked up once per loader, then shared by every key and fetcher it builds.
     */
    init {
        val entryPoint = EntryPoints.get(context, FileStoreProvider::class.java)
        fileStore = entryPoint.getFileStore()
    }

    /**
     * width, height and options are not used, so the key and fetcher depend only on the reference.
     */
    override fun buildLoadData(
        fileReference: FileReference,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<InputStream> {
        val key = FileCacheKey(fileStore, fileReference)
        val fetcher = FileStreamFetcher(fileStore, fileReference)
        return ModelLoader.LoadData(key, fetcher)
    }

    /**
     * Claims every FileReference, whatever its kind.
     */
    override fun handles(model: FileReference): Boolean = true

    /**
     * Factory for creating the FileModelLoader.
     */
    class FileModelLoaderFactory(private val context: Context) :
        ModelLoaderFactory<FileReference, InputStream> {

        /**
         * Each call makes a new loader, which does its own FileStore lookup; multiFactory is not
         * used.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<FileReference, InputStream> {
            return FileModelLoader(context)
        }

        /**
         * Holds no resources, so there is nothing to release.
         */
        override fun teardown() {}
    }
}
