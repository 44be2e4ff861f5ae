/*
 * Writes transformed bitmaps to Glide's disk cache, encrypted with the request encryptor's key.
 * The file holds a four-byte IV length, then the raw IV, then the PNG bytes written through a
 * cipher stream. EncryptedFileDecoder reads back this same layout.
 */
package app.avatar.cache;

import android.graphics.Bitmap;

import com.allator.probuild.app.util.ByteUtils;
import com.allator.probuild.app.util.SecretCrypto;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import app.crypto2.StringEncryptor;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedBitmapEncoder implements ResourceEncoder<Bitmap> {

    private static final Logger LOG = LoggerFactory.getLogger(EncryptedBitmapEncoder.class);

    @Override
    public boolean encode(Resource<Bitmap> data,
                          File file,
                          Options options) {
        return encodeBitmap(data, file, options);
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // TRANSFORMED marks the cached file as holding the transformed bitmap rather than the
        // source data.
        return EncodeStrategy.TRANSFORMED;
    }

    public boolean encodeBitmap(Resource data,
                          File file,
                          Options options) {
        try {
            StringEncryptor encryptor = (StringEncryptor) options
                    .get(AvatarLoader.ENCRYPTOR_OPTION);
            // Without an encryptor, nothing is written and false is returned.
            if (encryptor != null) {
                Cipher cipher = SecretCrypto.createEncryptCipher(encryptor.getKey());
                byte[] iv = cipher.getIV();
                OutputStream fileStream = new FileOutputStream(file);
                OutputStream baos = fileStream;
                try {
                    baos.write(ByteUtils.intToBytes(iv.length));
                    baos.write(iv);
                    // The header is flushed in plain form before the cipher stream wraps the file
                    // stream.
                    baos.flush();
                    baos = SecretCrypto.createCipherOutputStream(baos, cipher);
                    ((Bitmap) data.get())
                            .compress(Bitmap.CompressFormat.PNG,
                                    100,
                                    baos);
                    baos.flush();
                    // Closing the cipher stream finishes the cipher output. The finally block then
                    // closes the file stream too, including on failure.
                    baos.close();
                    return true;
                } finally {
                    fileStream.close();
                }
            }
        } catch (
                IOException e) {
            // An IOException is logged and becomes false; other exceptions are not caught here.
            LOG.error("Failed to encode bitmap.",
                    e);
        }
        return false;
    }

}
