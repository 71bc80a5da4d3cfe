/*
 * Deletes the logger rows of one type up to the id read from a cursor's first row.
 */
package app.logging

import android.database.sqlite.SQLiteDatabase
import app.sqlite.LongColumnReader
import app.sqlite.SqlCursor

internal class DeleteUpToIdAction(
    private val type: String,
    unused: Any,
    private val database: SQLiteDatabase
) : (SqlCursor) -> Unit {
    override fun invoke(cursor: SqlCursor) {
        if (cursor.moveToNext()) {
            val id = cursor.read("id", -1L, LongColumnReader(cursor))
            // A null id becomes -1, which matches no AUTOINCREMENT id because those start at 1; an
            // empty cursor deletes nothing.
            database.delete("logger", "id<=${id ?: -1L} AND type=?", arrayOf(type))
        }
    }
}
