/*
 * Turns the row a Cursor currently points at into one object of type T.
 */
package android.liqucn.database;

import android.database.Cursor;

public interface DatabaseBuilder<T> {
    T build(Cursor cursor);
}
