// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** An object's generation, content type and custom metadata (kept beside the file as properties). */
public class StorageMetadata {
    private String generation;
    private String contentType;
    private final Map<String, String> custom = new LinkedHashMap<>();

    public String getGeneration() {
        return generation;
    }

    public String getContentType() {
        return contentType;
    }

    public Set<String> getCustomMetadataKeys() {
        return custom.keySet();
    }

    public String getCustomMetadata(String key) {
        return custom.get(key);
    }

    /** Stores the metadata of a just-written object with a new generation. */
    static StorageMetadata write(StorageReference ref, StorageMetadata given) throws IOException {
        StorageMetadata m = new StorageMetadata();
        if (given != null) {
            m.custom.putAll(given.custom);
            m.contentType = given.contentType;
        }
        if (m.contentType == null) {
            m.contentType = URLConnection.guessContentTypeFromName(ref.getPath());
        }
        if (m.contentType == null) {
            m.contentType = "application/octet-stream";
        }
        // Unlike Cloud Storage, where the server assigns the generation, this stub builds it from
        // the wall clock in microseconds plus a sub-millisecond part of nanoTime.
        m.generation = Long.toString(System.currentTimeMillis() * 1000 + (System.nanoTime() / 1000) % 1000);
        Properties p = new Properties();
        p.setProperty("generation", m.generation);
        p.setProperty("contentType", m.contentType);
        for (Map.Entry<String, String> e : m.custom.entrySet()) {
            p.setProperty("custom." + e.getKey(), e.getValue());
        }
        try (OutputStream out = new FileOutputStream(ref.metadataFile())) {
            p.store(out, null);
        }
        return m;
    }

    static StorageMetadata read(StorageReference ref) {
        StorageMetadata m = new StorageMetadata();
        File file = ref.metadataFile();
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                // Unreadable metadata reads as none.
            }
        }
        // When there is no metadata file, the generation falls back to the file's last-modified
        // time in milliseconds.
        m.generation = p.getProperty("generation", Long.toString(ref.file().lastModified()));
        m.contentType = p.getProperty("contentType", URLConnection.guessContentTypeFromName(ref.getPath()));
        for (String name : p.stringPropertyNames()) {
            if (name.startsWith("custom.")) {
                m.custom.put(name.substring(7), p.getProperty(name));
            }
        }
        return m;
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder() {
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.custom.put(key, value);
            return this;
        }

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
