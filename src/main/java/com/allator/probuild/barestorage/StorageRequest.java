/*
 * Builder-style request bound to one storage manager and one file name. The transformer,
 * overwrite, error-handling and tag setters each return the request so calls can be chained. The
 * terminal calls delete, dispatch, upload and reupload hand the whole request to the manager,
 * which can read the options through package-private getters. Options should therefore be set
 * before the terminal call is made.
 */
package com.allator.probuild.barestorage;

import com.google.android.gms.tasks.Task;

import files.MapConverter;
import files.StreamProcessor;

public class StorageRequest
{
    /**
     * Stays null unless setTransformer is called.
     */
    private StreamProcessor
            transformer;

    private final String
            name;

    /**
     * Both flags default to false until their setters run.
     */
    private boolean
            overwrite,
            ignoreErrors;

    /**
     * Stays null unless setTag is called.
     */
    private String
            tag;

    private final
            BareStorageManager
            store;

    /**
     * Package-private, so requests can only be created from inside this package. The name cannot
     * change for the life of the request.
     */
    StorageRequest(
            BareStorageManager store,
            String name)
    {
        this.store = store;

        this.name = name;
    }

    public Task delete()
    {
        // Passes this request to the manager's deleteFile and returns the manager's task as is.
        return store.deleteFile(this);
    }

    public StorageRequest setTransformer(
            StreamProcessor transformer
    )
    {
        this.transformer = transformer;

        return this;
    }

    public Task<StorageFile> dispatch()
    {
        // Passes this request to the manager's downloadFile, so the options set beforehand travel
        // with it.
        return store.downloadFile(this);
    }

    /**
     * The getters are package-private, so the request's options can be read only from within this
     * package.
     */
    StreamProcessor getTransformer()
    {
        return transformer;
    }

    String getName()
    {
        return name;
    }

    String getTag()
    {
        return tag;
    }

    boolean isOverwrite()
    {
        return overwrite;
    }

    boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }

    public StorageRequest setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;

        return this;
    }

    public StorageRequest setIgnoreErrors(
            boolean ignoreErrors
    )
    {
        this.ignoreErrors = ignoreErrors;

        return this;
    }

    public Task upload(
            Object data,
            MapConverter converter
    )
    {
        // Passes the data, its converter and this request together, so the manager receives the
        // name, tag and flags in one call.
        return store.upload(
                data,
                converter,
                this
        );
    }

    public Task reupload()
    {
        // Delegates with only the request; unlike upload, no data or converter is supplied.
        return store.reupload(this);
    }

    public StorageRequest setTag(String tag)
    {
        this.tag = tag;

        return this;
    }
}
