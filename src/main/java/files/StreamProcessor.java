/*
 * Single method given a StorageFile plus an input and an output stream; it may throw IOException.
 */
package files;

import com.allator.probuild.barestorage.StorageFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamProcessor {

    void process(StorageFile file, InputStream input, OutputStream output) throws IOException;
}
