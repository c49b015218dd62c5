package unnamed;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;

/**
 * The Jackson copies, registered in a module, write lists and iterables through the real
 * ObjectMapper.
 */
public class JacksonCopiesTest {

    /** A point with no bean properties: only a registered serializer can write it. */
    static final class Point {
        final int x;
        final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + ")";
        }
    }

    /** An Iterable that is not a Collection; without the copy Jackson writes it as a bean. */
    static final class Bag implements Iterable<Object> {
        private final List<Object> items;

        Bag(Object... items) {
            this.items = Arrays.asList(items);
        }

        public int getSize() {
            return items.size();
        }

        @Override
        public Iterator<Object> iterator() {
            return items.iterator();
        }
    }

    /** Element serializer for the string list: writes each string in upper case. */
    static final class UpperCase extends JsonSerializer<String> {
        @Override
        public void serialize(String value, JsonGenerator gen, SerializerProvider provider)
                throws IOException {
            gen.writeString(value.toUpperCase());
        }
    }

    @Test
    public void copiesWriteListsAndIterables() throws Exception {
        SimpleModule module = new SimpleModule("copies", Version.unknownVersion());
        module.addSerializer(List.class, new StringListSerializer(new UpperCase()));
        module.addSerializer(Iterable.class, new IterableSerializer(
                TypeFactory.defaultInstance().constructType(Object.class), false, null, null));
        module.addSerializer(Point.class, ToStringSerializer.instance);
        module.addSerializer(TimeZone.class, TimeZoneSerializer.instance);
        ObjectMapper mapper = new ObjectMapper().registerModule(module);

        // Custom element serializer for strings; nulls go through the provider.
        assertEquals("[\"A\",null,\"B\"]", mapper.writeValueAsString(Arrays.asList("a", null, "b")));
        // Each element is looked up by its class: the copies for Point and TimeZone, Jackson's own
        // for Integer, and JsonBoolean writes itself.
        Bag bag = new Bag(new Point(1, 2), 7, null, TimeZone.getTimeZone("Europe/Paris"),
                JsonBoolean.TRUE);
        assertEquals("[\"(1,2)\",7,null,\"Europe/Paris\",true]", mapper.writeValueAsString(bag));
    }
}
