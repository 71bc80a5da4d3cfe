// Stand-in for Anko SQLite (org.jetbrains.anko.db), which no registry here serves: the members
// that LogDatabase and Logger call, written from those calls, doing their work on SQLiteDatabase.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * A column's SQL type with its modifiers, as written after the column's name.
 */
class SqlType(val definition: String) {
    operator fun plus(modifier: SqlType) = SqlType("$definition ${modifier.definition}")
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) {
    val definitions = columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$tableName`($definitions)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

fun SQLiteDatabase.insertOrThrow(tableName: String, vararg values: Pair<String, Any?>): Long =
    insertOrThrow(tableName, null, contentValuesOf(values))

/**
 * Deletes the rows that whereClause selects, every row when it is empty.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String): Int =
    delete(tableName, whereClause.ifEmpty { null }, null)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, values)

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null

    // Anko throws when a selection was already applied. This stub lets a later call replace the
    // earlier one.
    fun whereArgs(select: String): UpdateQueryBuilder {
        selection = select
        return this
    }

    fun exec(): Int = db.update(tableName, contentValuesOf(values), selection, null)
}

private fun contentValuesOf(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((key, value) in values) {
        // For a value type it does not support, Anko throws IllegalArgumentException, whereas this
        // stub stores the value's toString().
        when (value) {
            null -> putNull(key)
            is String -> put(key, value)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is Double -> put(key, value)
            is Float -> put(key, value)
            is Boolean -> put(key, value)
            is ByteArray -> put(key, value)
            else -> put(key, value.toString())
        }
    }
}
