/*
 * Public type that inherits the package-private storage provider method.
 */
package app.avatar.cache;

public interface AvatarStorage extends AvatarLoader.StorageProvider {}
