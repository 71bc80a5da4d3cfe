/*
 * Fills a map from each row's type to that row's count column.
 */
package app.logging

import app.sqlite.IntColumnReader
import app.sqlite.SqlCursor
import app.sqlite.StringColumnReader

internal class TypeCountReader(private val counts: MutableMap<String, Int>) : (SqlCursor) -> Unit {
    override fun invoke(cursor: SqlCursor) {
        while (cursor.moveToNext()) {
            val type = cursor.read("type", null, StringColumnReader(cursor))
            if (type != null) {
                // Rows with a null type are skipped, a null count is stored as -1, and a repeated
                // type keeps the last row's count.
                counts[type] = cursor.read("count", -1, IntColumnReader(cursor)) ?: -1
            }
        }
    }
}
