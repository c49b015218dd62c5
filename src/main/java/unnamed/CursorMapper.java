/*
 * Adapts Futures.collectRows to the Futures.Function callback. apply casts its argument to Cursor
 * and passes it to collectRows together with the list and TransportContext fixed at construction,
 * then returns null.
 */
package unnamed;

import android.database.Cursor;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.List;

public final class CursorMapper implements Futures.Function {

    public final Futures futures;
    public final List list;
    public final TransportContext context;

    public CursorMapper(Futures futures, List list, TransportContext context) {
        this.futures = futures;
        this.list = list;
        this.context = context;
    }
    @Override public final Object apply(Object cursor) {
        futures.collectRows(list, context, (Cursor) cursor);
        return null;
    }
}
