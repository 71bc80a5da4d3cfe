// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a

import android.content.Context
import android.graphics.BitmapFactory
import f.b.a.p.h.e_2
import java.util.concurrent.Executor
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A request builder: the model in I (set when L is), delivered as F into a target.
 */
class g_2<TranscodeType>(
    private val loader: b,
    private val manager: h_2,
    @JvmField val F: Class<TranscodeType>,
    private val context: Context
) : f.b.a.p.a<g_2<TranscodeType>>() {

    @JvmField
    var I: Any? = null

    @JvmField
    var L = false

    override fun b_4(): g_2<TranscodeType> = g_2(loader, manager, F, context).also { copyTo(it) }

    /**
     * Fetches the model's URL off the main thread and decodes it; through executor the image goes
     * into the target's view. A failed load leaves the view as it was.
     */
    fun <Y : e_2<*>> r(target: Y, listener: Any?, options: f.b.a.p.a<*>, executor: Executor): Y {
        val url = if (L) I?.toString() else null
        if (url != null) {
            Thread {
                val bitmap = try {
                    client.newCall(Request.Builder().url(url).build()).execute().use {
                        if (it.isSuccessful) BitmapFactory.decodeStream(it.body()!!.byteStream()) else null
                    }
                } catch (e: Exception) {
                    null
                }
                if (bitmap != null) executor.execute { target.deliver(bitmap) }
            }.start()
        }
        return target
    }

    companion object {
        private val client = OkHttpClient()
    }
}
