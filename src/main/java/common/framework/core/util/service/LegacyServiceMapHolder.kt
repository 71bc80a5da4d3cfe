/*
 * Maps manager classes to their Context service-name constants; for a class that is not listed,
 * the map gives null.
 */
package common.framework.core.util.service

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager

/**
 * A service class's Context service name, for looking services up by name before Android M.
 */
object LegacyServiceMapHolder {
    val SERVICES: Map<Class<*>, String> = mapOf(
        ActivityManager::class.java to Context.ACTIVITY_SERVICE,
        ConnectivityManager::class.java to Context.CONNECTIVITY_SERVICE
    )
}
