/*
 * Sets itself as the process-wide application in onCreate, then installs a lifecycle tracker and
 * an uncaught-exception handler that both receive it. The companion's accessors read that stored
 * instance, so they work only after onCreate.
 */
package com.darkmagic.android.framework

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.ActivityLifecycleTracker
import app.core.CrashHandler

/**
 * The framework's Application: it tracks the live activities and the started count, and logs
 * uncaught exceptions. The running application is held by the companion.
 */
open class DarkmagicApplication : Application() {

    val activityStack = ArrayList<Activity>()

    var counter = 0

    override fun onCreate() {
        super.onCreate()
        // running is set before the tracker and the handler are installed, so anything they
        // trigger can already reach the application through the companion.
        running = this
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker(this))
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
    }

    /**
     * Broadcasts handed on by OnReceiveRefA, B and C. Subclasses that listen override it.
     */
    open fun onReceive(context: Context, intent: Intent) {}

    /**
     * Every callback does nothing, so a subclass overrides only those it needs.
     */
    open class ActivityLifecycleAdapter : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        /**
         * Being lateinit, this throws UninitializedPropertyAccessException if it is read before
         * onCreate assigns it.
         */
        private lateinit var running: DarkmagicApplication

        fun application(): DarkmagicApplication = running

        fun context(): Context = running
    }
}
