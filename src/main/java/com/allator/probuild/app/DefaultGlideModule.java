/*
 * Plugs custom components into Glide: DatabasePath and FileReference models are read as
 * InputStreams through the app's own loader factories, File sources can be decoded to Bitmap by
 * EncryptedFileDecoder, and Bitmaps are written by EncryptedBitmapEncoder.
 */
package com.allator.probuild.app;

import android.content.Context;
import android.graphics.Bitmap;

import app.avatar.cache.AvatarLoader;
import app.avatar.cache.EncryptedBitmapEncoder;
import app.avatar.cache.EncryptedFileDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.allator.probuild.app.common.data.FileReference;

import app.database2.DatabasePath;

import app.devicestorage.FileModelLoader;

import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

public class DefaultGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts these loaders ahead of any already registered for the same model type,
        // while append leaves existing File-to-Bitmap decoders to be tried before this one.
        registry.prepend(DatabasePath.class, InputStream.class, new AvatarLoader.AvatarLoaderFactory(context));
        registry.prepend(FileReference.class, InputStream.class, new FileModelLoader.FileModelLoaderFactory(context));
        registry.append(File.class, Bitmap.class, new EncryptedFileDecoder(context));
        registry.register(Bitmap.class, new EncryptedBitmapEncoder());
    }
}
