/*
 * Exercises the logger under Robolectric: console output gated by enabled, tag building, log file
 * paths, stack trace text, and the log database's tables, readers, cleanup and delayed close. The
 * After hook switches logging off, so an enabled logger never carries over into the next test.
 */
package app.logging

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.util.Log
import app.sqlite.SqlCursor
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    @After
    fun disable() {
        Logger.enabled = false
    }

    private fun log() {
        Logger.debug("net", "d")
        Logger.warn("net", "w")
        Logger.error("net", "e")
    }

    @Test
    fun loggerPrintsUnderBuiltTagsOnlyWhenEnabled() {
        log()
        // ShadowLog collects every android.util.Log call, so none of the three messages may appear
        // while the logger is disabled.
        assertTrue(ShadowLog.getLogs().none { it.msg in listOf("d", "w", "e") })

        Logger.enabled = true
        log()
        val logs = ShadowLog.getLogs().filter { it.msg in listOf("d", "w", "e") }
        assertEquals(listOf(Log.DEBUG, Log.WARN, Log.ERROR), logs.map { it.type })
        val id = Thread.currentThread().id
        // Each tag must be the thread id in brackets, a colon, a method name with file and line in
        // parentheses, then a colon and the given tag. The line number may be negative.
        logs.forEach { assertTrue(it.tag, it.tag.matches(Regex("\\[$id:\\w+\\(.*:-?\\d+\\):net]"))) }
        // A tag that is already bracketed is returned unchanged. An empty tag gets only the thread
        // and caller part, with no trailing name.
        assertEquals("[built]", Logger.buildTag("[built]"))
        assertTrue(Logger.buildTag("").matches(Regex("\\[$id:\\w+\\(.*:-?\\d+\\)]")))
    }

    @Test
    fun getLogFileAndStackTraceOf() {
        // With a null name, getLogFile gives the directory under the files dir and creates it.
        // With a name and false, it creates the file. With true, the returned file does not exist,
        // even though the previous call created it.
        val dir = Logger.getLogFile("log", null, false)
        assertEquals(File(RuntimeEnvironment.getApplication().filesDir, "log"), dir)
        assertTrue(dir.isDirectory)
        assertTrue(Logger.getLogFile("log", "a.txt", false).isFile)
        assertFalse(Logger.getLogFile("log", "a.txt", true).exists())

        assertEquals("throwable is null", Logger.stackTraceOf(null))
        assertTrue(Logger.stackTraceOf(IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom\n\tat "))
    }

    // The only test here that opens LogDatabase: it keeps the log directory of the first
    // application that uses it, and each test has its own.
    @Test
    fun logDatabase() {
        // withDatabase returns its block's value, so this yields the open database itself.
        val db = LogDatabase.withDatabase { it }
        fun add(table: String, type: String) = db.insert(table, null, ContentValues().apply { put("type", type) })
        add("logger", "crash")
        add("logger", "anr")
        add("logger", "crash")
        fun count(table: String, on: SQLiteDatabase = db) = on.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToNext(); it.getInt(0) }

        val counts = HashMap<String, Int>()
        // TypeCountReader fills the map with one entry per type from the grouped rows.
        db.rawQuery("SELECT type, COUNT(*) AS count FROM logger GROUP BY type", null).use { TypeCountReader(counts)(SqlCursor(it)) }
        assertEquals(mapOf("crash" to 2, "anr" to 1), counts)

        // crash rows up to the first row's id (2) go; an empty cursor deletes nothing
        db.rawQuery("SELECT id FROM logger WHERE type = 'anr'", null).use { DeleteUpToIdAction("crash", Unit, db)(SqlCursor(it)) }
        db.rawQuery("SELECT id FROM logger WHERE 0", null).use { DeleteUpToIdAction("anr", Unit, db)(SqlCursor(it)) }
        assertEquals(listOf(2L, 3L), db.rawQuery("SELECT id FROM logger ORDER BY id", null).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() })

        add("logger_tmp", "crash")
        LogDatabase.deleteTmpLog()
        assertEquals(0, count("logger_tmp"))
        // deleteTmpLog also resets the table's autoincrement counter, which is checked through
        // sqlite_sequence.
        assertEquals(0, db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = 'logger_tmp'", null).use { it.moveToNext(); it.getInt(0) })

        // closed 5 s after the last access
        val looper = shadowOf(Looper.getMainLooper())
        // The paused main looper runs delayed messages only when idled, so the close scheduled 5 s
        // after the last access runs exactly at 5000 ms.
        looper.idleFor(Duration.ofMillis(4999))
        assertTrue(db.isOpen)
        looper.idleFor(Duration.ofMillis(1))
        assertFalse(db.isOpen)

        LogDatabase.withDatabase { upgraded ->
            LogDatabase.onUpgrade(upgraded, 3, 4)
            // Upgrading from version 3 to 4 leaves both tables empty.
            assertEquals(0, count("logger", upgraded) + count("logger_tmp", upgraded))
        }
    }
}
