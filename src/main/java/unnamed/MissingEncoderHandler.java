/*
 * Singleton fallback ObjectEncoder whose encode always throws EncodingException naming the
 * object's canonical class name; a null object throws NullPointerException instead.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

final class MissingEncoderHandler implements ObjectEncoder {
    static final ObjectEncoder INSTANCE = new MissingEncoderHandler();

    private MissingEncoderHandler() {
    }

    @Override
    public final void encode(Object obj, Object context) {
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }
}
