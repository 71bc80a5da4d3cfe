/*
 * Writes tagged messages to logcat when enabled, and turns throwables and messages into LogRecord
 * entries carrying time, app version, locale and process details. LogRecord instances are reused
 * through a singly linked pool headed by LogRecord.pool and chained by next. Taking from the pool
 * and returning to it both happen while holding the lock on the LogRecord class. buildRecord takes
 * a pooled or new record, fills it, and hands it to the overridable recycleRecord.
 */
package app.logging

import android.app.ActivityManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import common.framework.core.util.service.LegacyServiceMapHolder
import app.storage.AppStorage
import app.util.CommonUtils
import com.darkmagic.android.framework.DarkmagicApplication
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class BaseLogger {
    /**
     * Gate for debug, error and warn; it starts false, so those calls write nothing until a caller
     * sets it.
     */
    var enabled = false

    fun debug(tag:String, msg:String) {
        if(!enabled) {
            return
        }
        Log.d(buildTag(tag), msg)
    }

    fun error(tag:String, msg:String) {
        if(!enabled) {
            return
        }
        Log.e(buildTag(tag), msg)
    }

    /**
     * With a null fileName, the directory itself is created and returned. Otherwise the file
     * inside it is deleted when deleteExisting is set, leaving only the path, or created if
     * missing. Creation failures are swallowed, so the returned file may not exist.
     */
    fun getLogFile(dirName: String, fileName: String?, deleteExisting: Boolean): File {
        val root = AppStorage.getRootDir()
        val file: File
        if (fileName == null) {
            file = File(root, dirName)
            file.mkdirs()
        } else {
            val dir = File(root, dirName)
            dir.mkdirs()
            file = File(dir, fileName)
            if (deleteExisting) {
                if (file.exists()) {
                    file.delete()
                }
            } else if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: Exception) {
                    // a file that cannot be created is tolerated here
                }
            }
        }
        return file
    }

    fun warn(tag:String, msg:String) {
        if(!enabled) {
            return
        }
        Log.w(buildTag(tag), msg)
    }

    /**
     * A tag already wrapped in brackets is returned unchanged. Otherwise the result joins the
     * thread id, the method, file and line of the stack frame at index 5 when the stack is that
     * deep, and the tag if it is non-empty. For example, thread 12 with tag net gives
     * [12:run(Task.kt:40):net].
     */
    fun buildTag(tag:String?):String {
        if(tag != null && tag.startsWith("[") && tag.endsWith("]")) {
            return tag
        }

        val sb = StringBuilder()
        val element = Thread.currentThread().stackTrace.getOrNull(5)

        sb.append("[").append(Thread.currentThread().id)

        if(element != null) {
            sb.append(":${element.methodName}(${element.fileName}:${element.lineNumber})")
        }
        if(!TextUtils.isEmpty(tag)) {
            sb.append(":${tag}")
        }

        sb.append("]")

        return sb.toString()
    }

    open fun recycleRecord(record: LogRecord) {
        synchronized(LogRecord::class.java) {
            record.next = LogRecord.pool
            LogRecord.pool = record
        }
    }

    /**
     * Returns the printed stack trace text, or a fixed message for null, so callers always get a
     * string.
     */
    fun stackTraceOf(e:Throwable?) :String {
        if (e == null) {
            return "throwable is null"
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.flush()
        pw.close()
        return sw.toString()
    }

    /**
     * Returns the process whose pid matches this one. When the list is null or empty, or no entry
     * matches, it falls back to the package's sharedUserId, or to the package name when that is
     * null or empty.
     */
    fun getProcessName():String {
        val context = DarkmagicApplication.context()
        val activityService = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(ActivityManager::class.java)!!
        } else {
            // Before API 23 the service name comes from LegacyServiceMapHolder.SERVICES, and a
            // missing entry throws.
            context.getSystemService(LegacyServiceMapHolder.SERVICES[ActivityManager::class.java] ?: throw Exception("${ActivityManager::class.java} not found")) as ActivityManager
        }
        val processes = activityService.runningAppProcesses
        if(processes == null || processes.isEmpty()) {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            val sharedUserId = packageInfo.sharedUserId
            if(sharedUserId.isNullOrEmpty()) {
                return context.packageName
            }
            return sharedUserId
        }

        for(pi in processes) {
            if(pi.pid == Process.myPid()) {
                return pi.processName
            }
        }

        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(context.packageName, 0)
        val sharedUserId = packageInfo.sharedUserId
        if(sharedUserId.isNullOrEmpty()) {
            return context.packageName
        }
        return sharedUserId
    }

    open fun logThrowable(throwable: Throwable, msgType: String = "crash", time: Long = System.currentTimeMillis()) {
        buildRecord(stackTraceOf(throwable), msgType, time)
    }

    open fun buildRecord(message: String, msgType:String, time:Long) {
        if(message.isEmpty()) {
            return
        }
        val context = DarkmagicApplication.application()
        val record:LogRecord?
        synchronized(LogRecord::class.java) {
            // Pops the pool head and detaches it from the chain; an empty pool leaves record null,
            // so a new LogRecord is made below.
            record = LogRecord.pool?.apply {
                LogRecord.pool = this.next
                this.next = null
            }
        }

        val r = record ?: LogRecord()
        r.type = msgType
        // Formats in UTC with milliseconds, so a time of 0 becomes 1970-01-01 00:00:00.000
        // whatever the device zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        r.time = format.format(Date(time))
        r.message = message
        r.version = CommonUtils.getVersionCode(context)

        val configuration = context.resources.configuration
        val locales = arrayListOf<Locale>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = configuration.locales
            repeat(localeList.size()) {
                locales.add(localeList[it])
            }
        } else {
            locales.add(configuration.locale)
        }

        // Only the first configured locale is used: en with region US gives en_us, and a locale
        // with no region gives just the language.
        val locale = locales[0]
        val region = locale.country
        r.appLocale = if (region.isEmpty()) {
            locale.language
        } else {
            "${locale.language}_${region.lowercase(Locale.US)}"
        }

        r.processName = getProcessName()
        r.processId = Process.myPid()
        r.ext = ""

        // The filled record goes straight to recycleRecord, whose base version puts it back in the
        // pool.
        recycleRecord(r)
    }
}
