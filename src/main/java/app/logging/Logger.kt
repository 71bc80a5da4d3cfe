/*
 * Persists each log record as a table row before handing it back to the base logger's recycling.
 * Inserts are serialized on the LogDatabase object. A failed insert is reported through the logger
 * itself instead of reaching the caller.
 */
package app.logging

import org.jetbrains.anko.db.insertOrThrow

/**
 * Inserts every built record into the logger table before the record returns to the pool.
 */
object Logger : BaseLogger() {
    override fun recycleRecord(record: LogRecord) {
        // Locking on LogDatabase keeps recycles from several threads from inserting at the same
        // time.
        synchronized(LogDatabase) {
            try {
                LogDatabase.withDatabase {db ->
                    val id = db.insertOrThrow(
                        "logger",
                        "type" to record.type,
                        "time" to record.time,
                        "message" to record.message,
                        "version" to record.version,
                        "app_locale" to record.appLocale,
                        "process_name" to record.processName,
                        "process_id" to record.processId,
                        "ext" to record.ext
                    )
                    // A negative id means the insert failed. Throwing routes it to the catch
                    // below, so it gets logged.
                    if (id < 0) {
                        throw Exception("id=${id}")
                    }
                    true
                }
            } catch (e: Exception) {
                // Any exception is caught and logged here, whether insertOrThrow raised it or the
                // negative-id check did, so recycling itself never throws to its caller.
                Logger.error("LogDatabase", "addLog() fail: ${Logger.stackTraceOf(e)}")
            }
        }
        // The record is pooled even when the insert failed, so it is never leaked.
        super.recycleRecord(record)
    }
}
