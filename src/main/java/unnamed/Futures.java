package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Reads stored events back from the event database.
 */
public final class Futures {

    /** A step that maps one value to another (a cursor to rows, a failure to a result). */
    public interface Function<T, U> {
        U apply(T input);
    }

    private final SQLiteDatabase db;

    public Futures(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Turns each row of an events query into a PersistedEvent of the given context and adds it
     * to list. Columns: _id, backend_name, timestamp_ms, uptime_ms, payload_encoding, payload,
     * code, inline.
     */
    void collectRows(List list, TransportContext context, Cursor cursor) {
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            boolean inline = cursor.getInt(7) != 0;
            EventInternal.Builder event = EventInternal.builder()
                    .setTransportName(cursor.getString(1))
                    .setEventMillis(cursor.getLong(2))
                    .setUptimeMillis(cursor.getLong(3));
            String encoding = cursor.getString(4);
            event.setEncodedPayload(new EncodedPayload(
                    Encoding.of(encoding == null ? "proto" : encoding),
                    inline ? cursor.getBlob(5) : readPayload(id)));
            if (!cursor.isNull(6)) {
                event.setCode(cursor.getInt(6));
            }
            list.add(PersistedEvent.create(id, context, event.build()));
        }
    }

    /** Joins the payload chunks of a large event in sequence order. */
    private byte[] readPayload(long eventId) {
        Cursor chunks = db.query("event_payloads", new String[] {"bytes"}, "event_id = ?",
                new String[] {String.valueOf(eventId)}, null, null, "sequence_num");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (chunks.moveToNext()) {
                byte[] chunk = chunks.getBlob(0);
                out.write(chunk, 0, chunk.length);
            }
            return out.toByteArray();
        } finally {
            chunks.close();
        }
    }
}
