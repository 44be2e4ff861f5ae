/*
 * Lets Glide's ImageDecoder-based bitmap decoder accept an InputStream. The stream is read fully
 * into a ByteBuffer, wrapped as an ImageDecoder source and passed to
 * BitmapImageDecoderResourceDecoder with the requested width, height and options.
 */
package app.image;

import android.graphics.ImageDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;

public final class ImageStreamDecoder implements ResourceDecoder {
    private final BitmapImageDecoderResourceDecoder decoder = new BitmapImageDecoderResourceDecoder();

    @Override
    public boolean handles(Object object, Options options) {
        // handlesStream returns true for every input, so this decoder accepts every stream Glide
        // offers it.
        return this.handlesStream((InputStream)object, options);
    }

    @Override
    public Resource decode(Object object, int width, int height, Options options) throws IOException {
        return this.decodeStream((InputStream)object, width, height, options);
    }

    public Resource decodeStream(InputStream inputStream, int width, int height, Options options) throws IOException {
        // The whole stream is buffered in memory before decoding begins, so memory use grows with
        // the encoded image size.
        return this.decoder.decode(ImageDecoder.createSource(ByteBufferUtil.fromStream(inputStream)), width, height, options);
    }

    public boolean handlesStream(InputStream inputStream, Options options) {
        return true;
    }
}
