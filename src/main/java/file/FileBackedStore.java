/*
 * Passes the given file to the SimpleResource base constructor and adds nothing else.
 */
package file;

import java.io.File;

import app.image.resource.SimpleResource;

public class FileBackedStore extends SimpleResource {
    public FileBackedStore(File file) {
        super(file);
    }
}
