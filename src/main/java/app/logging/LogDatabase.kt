/*
 * Keeps a single SQLite log database at version 3 in the log directory under app storage, with
 * logger and logger_tmp tables that have identical columns. withDatabase opens the connection
 * lazily. Each call pushes back a close scheduled on the main looper, so the connection stays open
 * while accesses keep coming and closes five seconds after the last one. Any version change drops
 * both tables and recreates them empty.
 */
package app.logging

import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import app.sqlite.SqlHelper
import app.sqlite.SqlHelperConfig
import com.darkmagic.android.framework.DarkmagicApplication
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.update
import java.util.concurrent.atomic.AtomicInteger

object LogDatabase : SqlHelper(
    "logger.db",
    3,
    SqlHelperConfig(DarkmagicApplication.context()).apply {
        path = Logger.getLogFile("log", null, false).absolutePath
    }
) {
    // Never goes above 1: each access sets it to 1 and closeTask drops it to 0. A 0 seen by the
    // next access means the connection must be reopened.
    private val refCount = AtomicInteger()
    private var database: SQLiteDatabase? = null
    private val handler = Handler(Looper.getMainLooper())
    // Set while a withDatabase body runs, so a close that fires meanwhile skips closing.
    @Volatile
    private var busy = false
    // closes the database once no access is running and the reference count drops to zero
    private val closeTask = Runnable {
        synchronized(LogDatabase) {
            if (!busy && refCount.decrementAndGet() == 0) {
                database?.close()
            }
        }
    }

    // Empties logger_tmp, since an empty where clause matches every row, and resets its id
    // counter; failures are logged, not thrown.
    fun deleteTmpLog() {
        synchronized(this) {
            try {
                withDatabase { db ->
                    db.delete("logger_tmp", "")
                    // Resets the AUTOINCREMENT counter of logger_tmp.
                    db.update("sqlite_sequence", "seq" to 0)
                        .whereArgs("name='logger_tmp'")
                        .exec()
                    Unit
                }
            } catch (e: Exception) {
                Logger.error("LogDatabase", "deleteTmpLog() fail: ${Logger.stackTraceOf(e)}")
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if(db == null) {
            return
        }
        db.createTable(
            "logger", true,
            "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            "type" to TEXT,
            "time" to TEXT,
            "message" to TEXT,
            "version" to INTEGER,
            "app_locale" to TEXT,
            "process_name" to TEXT,
            "process_id" to INTEGER,
            "ext" to TEXT
        )
        db.createTable(
            "logger_tmp", true,
            "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            "type" to TEXT,
            "time" to TEXT,
            "message" to TEXT,
            "version" to INTEGER,
            "app_locale" to TEXT,
            "process_name" to TEXT,
            "process_id" to INTEGER,
            "ext" to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if(db != null) {
            db.dropTable("logger", true)
        }
        if(db != null) {
            db.dropTable("logger_tmp", true)
        }
        onCreate(db)
    }

    // opens the database on first use and schedules closing 5 seconds after each access
    fun <T> withDatabase(fn: (SQLiteDatabase) -> T):T {
        synchronized(this) {
            try {

                busy = true
                handler.removeCallbacks(closeTask)

                synchronized(LogDatabase) {
                    // Example: accesses at 0s and 3s cancel the first scheduled close, so the
                    // count goes from 1 to 0 and the database closes at 8s. The next access then
                    // finds 0 and reopens it.
                    if (refCount.getAndSet(1) == 0) {
                        database = writableDatabase
                    }

                    database!!
                }.let {
                    return fn(it)
                }
            } finally {
                busy = false
                handler.postDelayed(closeTask, 5000L)
            }
        }
    }
}
