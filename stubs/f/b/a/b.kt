// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a

import android.app.Activity

/**
 * The loader: one for the process, with the retriever of request managers in i.
 */
class b private constructor() {

    @JvmField
    val i = Retriever(this)

    class Retriever(private val loader: b) {
        fun c(activity: Activity): h_2 = h_2(loader, activity.applicationContext)
    }

    companion object {
        private val loader by lazy { b() }

        fun b(activity: Activity): b = loader
    }
}
