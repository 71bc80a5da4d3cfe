/*
 * Passes messages from a main-looper Handler to registered listeners and posts lambdas to the main
 * thread. Listeners sit in one static list behind SoftReferences and are called in the order they
 * were added.
 */
package app.util.thread

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.SoftReference

class MainThreadDispatcher private constructor() {

    fun addCallback(callback: MessageListener) {
        // Held softly, so a cleared listener is skipped rather than kept alive.
        synchronized(callbacks) { callbacks.add(SoftReference(callback)) }
    }

    private fun handleMessage(msg: Message?) {
        synchronized(callbacks) {
            val iterator: Iterator<SoftReference<MessageListener>> = callbacks.iterator()
            while (iterator.hasNext()) {
                // A reference cleared by the garbage collector yields null and is passed over, but
                // it stays in the list.
                val listener: MessageListener? = iterator.next().get()
                listener?.handleMessage(msg)
            }
        }
    }

    /**
     * Runs r later on the main thread; false means the looper did not accept it.
     */
    fun post(r: () -> Unit): Boolean = handler.post(RunnableAdapter(r))

    interface MessageListener {
        fun handleMessage(msg: Message?)
    }

    companion object {
        val instance = MainThreadDispatcher()

        /**
         * callbacks
         */
        private val callbacks: ArrayList<SoftReference<MessageListener>> = ArrayList()

        private val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                instance.handleMessage(msg)
            }
        }
    }
}
