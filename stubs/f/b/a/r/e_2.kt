// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a.r

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object e_2 {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs each task on the main thread.
     */
    @JvmField
    val a = Executor { handler.post(it) }
}
