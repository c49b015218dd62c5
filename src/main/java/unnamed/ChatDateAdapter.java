package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes the dates of the chats and messages the chat sync sends as milliseconds since the epoch.
 */
class ChatDateAdapter implements JsonSerializer<Date> {

    final ChatSyncManager owner;

    ChatDateAdapter(ChatSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(date.getTime());
    }
}
