/*
 * Tests two datatransport copies. NetworkInfoEncoder is expected to write NetworkConnectionInfo as
 * JSON fields that carry enum names. CursorMapper turns rows of an events table into
 * PersistedEvent objects, taking a row's payload either inline or from its chunks in
 * event_payloads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo.MobileSubtype;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo.NetworkType;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric because the real cct enums keep their numbers in an android SparseArray. */
@RunWith(RobolectricTestRunner.class)
public class DatatransportCopiesTest {

    @Test
    public void networkInfoIsWrittenAsJsonFields() {
        // The expected JSON holds the enum names WIFI and LTE, not their numbers.
        NetworkConnectionInfo info = NetworkConnectionInfo.builder()
                .setNetworkType(NetworkType.WIFI)
                .setMobileSubtype(MobileSubtype.LTE)
                .build();
        // Encoders are found by exact class, so the built value class is registered.
        DataEncoder encoder = new JsonDataEncoderBuilder()
                .registerEncoder(info.getClass(), NetworkInfoEncoder.INSTANCE)
                .build();

        assertEquals("{\"networkType\":\"WIFI\",\"mobileSubtype\":\"LTE\"}", encoder.encode(info));
    }

    @Test
    public void storedRowsBecomeEventsWithTheirPayloads() {
        // Passing null creates an in-memory database, so nothing is left on disk between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER, backend_name TEXT, timestamp_ms INTEGER,"
                + " uptime_ms INTEGER, payload_encoding TEXT, payload BLOB, code INTEGER,"
                + " inline INTEGER)");
        db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER, event_id INTEGER,"
                + " bytes BLOB)");
        // Row 1 is inline (last column 1) and carries its own payload bytes, encoding and code.
        db.execSQL("INSERT INTO events VALUES (1, 'cct', 10, 20, 'json', x'0102', 7, 1)");
        // Row 2 is not inline and has no encoding or code, so its bytes must come from
        // event_payloads, and its encoding is expected to default to proto.
        db.execSQL("INSERT INTO events VALUES (2, 'cct', 30, 40, NULL, NULL, NULL, 0)");
        // The chunks are inserted out of order (sequence 1 before 0); the expected bytes 3,4,5,6
        // show they are joined by sequence_num.
        db.execSQL("INSERT INTO event_payloads VALUES (1, 2, x'0506'), (0, 2, x'0304')");
        TransportContext context = TransportContext.builder().setBackendName("cct").build();
        List<PersistedEvent> rows = new ArrayList<>();

        // The mapper appends one PersistedEvent per cursor row to rows, each tied to the given
        // context.
        new CursorMapper(new Futures(db), rows, context)
                .apply(db.rawQuery("SELECT * FROM events ORDER BY _id", null));

        assertEquals(2, rows.size());
        assertEquals(7, (int) rows.get(0).getEvent().getCode());
        assertEquals("json", rows.get(0).getEvent().getEncodedPayload().getEncoding().getName());
        assertArrayEquals(new byte[] {1, 2}, rows.get(0).getEvent().getEncodedPayload().getBytes());
        // The event id comes from the row's _id column.
        assertEquals(2, rows.get(1).getId());
        assertEquals(40, rows.get(1).getEvent().getUptimeMillis());
        assertEquals("proto", rows.get(1).getEvent().getEncodedPayload().getEncoding().getName());
        assertArrayEquals(new byte[] {3, 4, 5, 6},
                rows.get(1).getEvent().getEncodedPayload().getBytes());
        assertEquals(context, rows.get(1).getTransportContext());
    }
}
