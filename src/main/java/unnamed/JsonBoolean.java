/*
 * A Jackson tree node for a boolean value. Because the constructor is private, only the shared
 * TRUE and FALSE instances exist. The node writes itself with writeBoolean, reports the matching
 * token and the BOOLEAN node type, and gives the text "true" or "false".
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ValueNode;
import java.io.IOException;

public final class JsonBoolean extends ValueNode {
    public final static JsonBoolean TRUE = new JsonBoolean(true);
    public final static JsonBoolean FALSE = new JsonBoolean(false);

    private final boolean value;

    private JsonBoolean(boolean v) {
        value = v;
    }

    @Override
    public final void serialize(JsonGenerator jg, SerializerProvider provider)
            throws IOException, JsonProcessingException
    {
        jg.writeBoolean(value);
    }

    @Override
    public JsonToken asToken() {
        return value ? JsonToken.VALUE_TRUE : JsonToken.VALUE_FALSE;
    }

    @Override
    public JsonNodeType getNodeType() {
        return JsonNodeType.BOOLEAN;
    }

    @Override
    public String asText() {
        return value ? "true" : "false";
    }

    @Override
    public boolean equals(Object o) {
        if(o==this) return true;
        if(o==null) return false;
        // An exact class match is required, so other boolean node classes never compare equal to
        // this one.
        if(o.getClass()!=JsonBoolean.class) return false;
        return (value==((JsonBoolean)o).value);
    }
}
