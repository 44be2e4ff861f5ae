/*
 * Round-trips a StorageFile through FileCacheDatabase. update stores it, and getFileByPath returns
 * it with its generation, custom metadata, the local file's size and the pending-upload flag. Its
 * input stream reads the local bytes, listPendingFiles counts it, and delete removes it. The local
 * file is written before the record is built because the record's Uri points at it.
 */
package app.filecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import com.allator.probuild.barestorage.StorageFile;
import files.IoUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedFileIsReadBackWithItsContentAndMetadata() throws Exception {
        File local = new File(context.getFilesDir(), "photo.jpg");
        byte[] content = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(content);
        }
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("contentType", "image/jpeg");
        metadata.put("encrypted", "false");
        // flags 2: a local copy waiting for upload
        StorageFile file = new StorageFile("teams/t1/photos/photo.jpg", Uri.fromFile(local), null,
                0, 0, 0, 2, false, null, "gen1", metadata);

        FileCacheDatabase database = new FileCacheDatabase(context);
        database.update(file);

        StorageFile read = database.getFileByPath("teams/t1/photos/photo.jpg");
        assertEquals("gen1", read.getGeneration());
        assertEquals(metadata, read.getCustomMetadata());
        // The read-back size equals the 10 bytes written to the local file.
        assertEquals(content.length, read.getSize());
        // isPendingUpload reads back the flag value given at construction.
        assertTrue(read.isPendingUpload());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = read.openInputStream()) {
            IoUtils.copy(in, bytes);
        }
        assertEquals("jpeg bytes", bytes.toString("UTF-8"));
        // This one record is the only pending file in the database.
        assertEquals(1, database.listPendingFiles().size());

        database.delete(read);
        // After delete, a lookup by the same path returns null.
        assertNull(database.getFileByPath("teams/t1/photos/photo.jpg"));
        database.close();
    }
}
