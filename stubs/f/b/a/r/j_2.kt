// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a.r

import android.os.Looper

object j_2 {
    /**
     * Throws unless called on the main thread.
     */
    fun a() {
        require(Looper.myLooper() == Looper.getMainLooper()) { "You must call this method on the main thread" }
    }
}
