/*
 * Declares a marker type that extends BareFileProvider.BareFileProviderEntryPoint and adds no
 * members of its own.
 */
package com.allator.probuild.barestorage;

public interface StorageFileProvider extends BareFileProvider.BareFileProviderEntryPoint {
}
