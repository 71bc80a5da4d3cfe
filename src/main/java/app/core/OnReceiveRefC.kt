/*
 * Forwards every Context and Intent pair it is invoked with straight to the application's
 * onReceive method.
 */
package app.core

import android.content.Context
import android.content.Intent
import com.darkmagic.android.framework.DarkmagicApplication

class OnReceiveRefC(private val application: DarkmagicApplication)
    : Function2<Context, Intent, Unit> {
    override fun invoke(context: Context, intent: Intent) {
        application.onReceive(context, intent)
    }
}
