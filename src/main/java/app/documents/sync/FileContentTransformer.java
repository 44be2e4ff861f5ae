/*
 * Encrypts a storage file while copying it: the output is wrapped by the encryptor, the input is
 * copied through, the wrapper is flushed and closed, and the encryptor's IV is then stored in the
 * file's custom metadata under "ivData".
 */
package app.documents.sync;

import app.crypto2.StringEncryptor;
import com.allator.probuild.app.util.CursorUtil;
import com.allator.probuild.barestorage.StorageFile;

import files.StreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileContentTransformer implements StreamProcessor {
    private final StringEncryptor encryptor;

    public FileContentTransformer(StringEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public void process(StorageFile storageFile, InputStream in, OutputStream out) throws IOException {
        OutputStream outOut = this.encryptor.encryptOutputStream(out);
        CursorUtil.copy(in, outOut);
        outOut.flush();
        outOut.close();
        storageFile.getCustomMetadata().put("ivData", this.encryptor.getIv());
    }
}
