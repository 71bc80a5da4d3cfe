/*
 * Wraps a Cursor so that columns are fetched by name with a typed reader, falling back to a
 * default when a column is absent. The three reader classes each hold the wrapper and call the
 * matching Cursor getter at the index that read resolves.
 */
package app.sqlite

import android.database.Cursor

/**
 * Reads a Cursor's columns by name through column readers.
 */
class SqlCursor(val cursor: Cursor) {

    fun moveToNext(): Boolean = cursor.moveToNext()

    /**
     * The column's value in the current row: default when the cursor has no such column, null
     * when the value is NULL.
     */
    fun <T> read(column: String, default: T?, reader: (Int) -> T): T? {
        // getColumnIndex gives -1 for an absent column, and the check below turns that into
        // default.
        val index = cursor.getColumnIndex(column)
        if (index < 0) {
            return default
        }
        if (cursor.isNull(index)) {
            return null
        }
        return reader(index)
    }
}

class LongColumnReader(private val cursor: SqlCursor) : (Int) -> Long {
    override fun invoke(index: Int): Long = cursor.cursor.getLong(index)
}

class IntColumnReader(private val cursor: SqlCursor) : (Int) -> Int {
    override fun invoke(index: Int): Int = cursor.cursor.getInt(index)
}

class StringColumnReader(private val cursor: SqlCursor) : (Int) -> String {
    override fun invoke(index: Int): String = cursor.cursor.getString(index)
}
