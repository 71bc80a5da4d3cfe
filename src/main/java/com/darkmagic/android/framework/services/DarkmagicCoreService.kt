/*
 * Declares a service that refuses binding, since onBind returns null. It holds a pending list of
 * classes and a name-to-instance map in its companion, so both are shared across the whole
 * process.
 */
package com.darkmagic.android.framework.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The framework's background service. Classes put into pendingServices are made and registered
 * in services, under their canonical names, when the first activity starts.
 */
class DarkmagicCoreService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        val pendingServices = ArrayList<Class<*>>()

        val services = HashMap<String, Any>()
    }
}
