/*
 * Handles uncaught exceptions by unwrapping an InvocationTargetException to its target exception,
 * when that is non-null, and passing the result to Logger.logThrowable without rethrowing.
 */
package app.core

import app.logging.Logger
import com.darkmagic.android.framework.DarkmagicApplication
import java.lang.reflect.InvocationTargetException

class CrashHandler(val application: DarkmagicApplication) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, ex: Throwable) {
        var throwable = ex

        when (ex) {
            is InvocationTargetException -> {
                val targetException = ex.targetException
                if (targetException != null) throwable = targetException
            }
        }

        Logger.logThrowable(throwable)
    }

}
