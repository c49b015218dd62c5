/*
 * Tests three library copies. InflaterSource decompresses deflated bytes read through a
 * BufferedSource. DoubleCheck makes a Provider call its delegate only once. LongPreference stores,
 * reads and clears a long in SharedPreferences, falling back to a default.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Robolectric: LongPreference needs real SharedPreferences
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {

    @Test
    public void inflaterSourceInflatesDeflatedBytes() throws Exception {
        // More than one segment of text, so the inflated bytes span several sink segments
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            text.append("line ").append(i).append('\n');
        }
        byte[] original = text.toString().getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(original);
        deflater.finish();
        // A single deflate call into an array the size of the input is taken as the whole
        // compressed stream; deflatedLength is the number of bytes written.
        byte[] deflated = new byte[original.length];
        int deflatedLength = deflater.deflate(deflated);
        deflater.end();

        Buffer compressed = new Buffer();
        compressed.write(deflated, 0, deflatedLength);
        // The members of BufferedSource that InflaterSource uses, backed by the compressed buffer
        BufferedSource source = (BufferedSource) Proxy.newProxyInstance(
                BufferedSource.class.getClassLoader(), new Class<?>[] {BufferedSource.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "buffer": return compressed;
                        case "exhausted": return compressed.size() == 0;
                        case "skip": compressed.skip((Long) args[0]); return null;
                        case "close": return null;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });

        InflaterSource inflaterSource = new InflaterSource(source, new Inflater());
        Buffer sink = new Buffer();
        // The empty loop reads up to 8192 bytes per call until -1 marks the end of the inflated
        // stream.
        while (inflaterSource.read(sink, 8192) != -1) {
        }
        inflaterSource.close();

        assertArrayEquals(original, sink.readByteArray());
        // All compressed input must have been consumed, not just enough to produce the output.
        assertEquals(0, compressed.size());
    }

    @Test
    public void doubleCheckCallsItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> provider = DoubleCheck.create(() -> {
            calls.incrementAndGet();
            return new Object();
        });

        Object first = provider.get();

        // The second get returns the same object without a new call, so the delegate count stays
        // at 1.
        assertSame(first, provider.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void longPreferenceStoresAndReadsAValue() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("library-copies", Context.MODE_PRIVATE);
        // Until a value is set, get returns the default 7.
        LongPreference preference = new LongPreference(preferences, "last_sync", 7L);

        assertEquals(7L, (long) preference.get());
        preference.set(1234567890123L);

        // The value is stored as a plain long under the given key, readable straight from the
        // preferences.
        assertEquals(1234567890123L, preferences.getLong("last_sync", 0L));
        assertEquals(1234567890123L, (long) preference.get());
        preference.clear();
        // After clear, the key no longer counts as set.
        assertFalse(preference.isSet());
    }
}
