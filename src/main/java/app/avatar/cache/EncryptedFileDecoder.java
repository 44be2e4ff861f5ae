/*
 * Decodes cached avatar files written by EncryptedBitmapEncoder back into bitmaps. It reads the
 * length-prefixed IV header and builds a decrypt cipher from the encryptor key and that IV. It
 * then feeds the decrypted stream to Glide's stream bitmap decoder at the requested width and
 * height. It takes part only when the request carries an encryptor option.
 */
package app.avatar.cache;

import android.content.Context;
import android.util.DisplayMetrics;

import com.allator.probuild.app.util.ByteUtils;
import com.allator.probuild.app.util.CursorUtil;
import com.allator.probuild.app.util.SecretCrypto;
import com.allator.probuild.app.util.StringUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import app.crypto2.StringEncryptor;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class EncryptedFileDecoder implements ResourceDecoder {
    private final Context context;

    public EncryptedFileDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(Object source, Options options) {
        // Claims a file based on the options alone; the file itself is not inspected.
        return hasEncryptionKey((File) source, options);
    }

    @Override
    public Resource decode(
            Object source,
            int width, int height, Options options)
            throws IOException {
        return decodeEncryptedFile((File) source, width, height, options);
    }

    public Resource decodeEncryptedFile(
            File source,
            int width, int height,
            Options options) throws IOException {
        InputStream is = new FileInputStream(source);
        try {
            StringEncryptor encryptor = (StringEncryptor) options
                    .get(AvatarLoader.ENCRYPTOR_OPTION);
            // Null is returned without reading anything, and the stream is still closed in
            // finally.
            if (encryptor == null)
                return null;
            byte[] ivLengthBuffer = new byte[4];
            int read = is.read(ivLengthBuffer);
            if (read != 4) {
                throw new IOException("Invalid IV length in stream.");
            }
            // The length prefix is decoded with ByteUtils in the same layout the encoder wrote,
            // and it sizes the IV array.
            int ivLength = ByteUtils.bytesToInt(ivLengthBuffer);
            byte[] iv = new byte[ivLength];
            read = is.read(iv);
            if (read != ivLength) {
                throw new IOException("Failed to read in IV data.");
            }
            // SecretCrypto takes the IV as Base64 text when building the decrypt cipher.
            String base64EncodedIv = StringUtils.base64Encode(iv);
            Cipher cipher = SecretCrypto.createDecryptCipher(encryptor.getKey(),
                    base64EncodedIv);
            InputStream cis = SecretCrypto.createCipherInputStream(is, cipher);
            com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(context);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Built on every call from the app's Glide image header parsers, bitmap pool and array
            // pool, so decoded bitmaps follow Glide's usual sizing and reuse.
            Downsampler downsampler = new Downsampler(glide.getRegistry().getImageHeaderParsers(), displayMetrics,
                    glide.getBitmapPool(), glide.getArrayPool());
            StreamBitmapDecoder bottomSheetInjector = new StreamBitmapDecoder(downsampler, glide.getArrayPool());
            return bottomSheetInjector.decode(cis, width, height, options);
        } finally {
            // The file stream is closed on every path after decoding; the cipher stream wraps it
            // and is not closed separately.
            CursorUtil.closeQuietly(is);
        }
    }

    public boolean hasEncryptionKey(File source, Options options) {
        return options.get(AvatarLoader.ENCRYPTOR_OPTION) != null;
    }

}
