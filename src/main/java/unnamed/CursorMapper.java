package unnamed;

import android.database.Cursor;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.List;

public final class CursorMapper implements Futures.Function {

    public final Futures futures;
    public final List list;
    public final TransportContext rowMapper;

    public CursorMapper(Futures futures, List list, TransportContext rowMapper) {
        this.futures = futures;
        this.list = list;
        this.rowMapper = rowMapper;
    }
    /**
     * The argument must be a Cursor. Rows are collected into list, and apply always returns null.
     */
    @Override public final Object apply(Object cursor) {
        futures.collectRows(list, rowMapper, (Cursor) cursor);
        return null;
    }
}
