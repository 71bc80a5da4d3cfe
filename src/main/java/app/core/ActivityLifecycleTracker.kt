/*
 * Tracks the activities of the application: each created activity joins activityStack and each
 * destroyed one leaves it, while a started-activity count lets the first start after all
 * activities stop drain pendingServices, registering each service class by canonical name and
 * starting DarkmagicCoreService for it.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.logging.Logger
import com.darkmagic.android.framework.DarkmagicApplication
import com.darkmagic.android.framework.services.DarkmagicCoreService

class ActivityLifecycleTracker(val application: DarkmagicApplication): DarkmagicApplication.ActivityLifecycleAdapter() {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        application.activityStack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        application.activityStack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old value, so only the step from zero started activities
        // to one runs the block; counter 0 passes and becomes 1, counter 1 returns and becomes 2.
        if (application.counter++ != 0) {
            return
        }

        // Walking from the last index to the first keeps removeAt from shifting entries not yet
        // visited; an entry put back on failure lands past this fixed range and waits for the next
        // zero-to-one start.
        for (i in DarkmagicCoreService.pendingServices.indices.reversed()) {
            val serviceClass = DarkmagicCoreService.pendingServices.removeAt(i)

            val bindServiceId = serviceClass.canonicalName
            if (bindServiceId != null && !DarkmagicCoreService.services.containsKey(bindServiceId)) {
                DarkmagicCoreService.services[bindServiceId] = serviceClass.newInstance()
            }

            val context = DarkmagicApplication.context()
            try {
                context.startService(Intent(context, DarkmagicCoreService::class.java))
            }catch (t: Throwable) {
                // Put the service back into the pending list.
                DarkmagicCoreService.pendingServices += serviceClass
                if (Logger.enabled) Log.e(Logger.buildTag("framework"), "DarkmagicCoreService start fail.", t)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        --application.counter
    }
}
