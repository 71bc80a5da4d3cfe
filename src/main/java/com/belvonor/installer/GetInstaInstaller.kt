/*
 * Application subclass that publishes itself as a lazily resolved singleton and Context for code
 * that has no context of its own. It can also put a window into sticky immersive mode with the
 * navigation bar hidden.
 */
package com.belvonor.installer

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import com.darkmagic.android.framework.DarkmagicApplication

class GetInstaInstaller : DarkmagicApplication() {
    companion object {
        @JvmStatic
        val instance: GetInstaInstaller by lazy {
            // The value is resolved once, on first access. The cast throws ClassCastException if
            // the registered application is not this class.
            DarkmagicApplication.application() as GetInstaInstaller
        }

        @JvmStatic
        val context: Context by lazy {
            instance
        }
    }

    fun applyImmersiveFlags(window: Window?) {
        // This only acts below API 23 (M). On M and later, or with a null window, the flags stay
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && window != null) {
            val decorView = window.decorView ?: return
            var flags = decorView.systemUiVisibility
            flags = flags or (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.systemUiVisibility = flags
        }
    }
}
