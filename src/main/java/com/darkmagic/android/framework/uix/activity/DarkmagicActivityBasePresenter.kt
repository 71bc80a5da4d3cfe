/*
 * Holds a nullable view and runs work against it on the main thread. The view is checked only at
 * the moment the block actually runs.
 */
package com.darkmagic.android.framework.uix.activity

import android.os.Looper
import app.util.thread.MainThreadDispatcher
import com.darkmagic.android.framework.uix.BasePresenter

/**
 * A presenter of an activity, which attaches itself as the view.
 */
abstract class DarkmagicActivityBasePresenter<V> : BasePresenter() {

    var view: V? = null

    /**
     * Runs block with the view as receiver on the main thread: at once when called there, else
     * posted to it. Nothing runs while no view is attached.
     */
    fun runOnView(block: V.() -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view?.block()
        } else {
            // The view is read inside the posted block, so a view detached before the block runs
            // turns it into a no-op.
            MainThreadDispatcher.instance.post { view?.block() }
        }
    }
}
