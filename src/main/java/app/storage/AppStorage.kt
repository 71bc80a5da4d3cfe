/*
 * Resolves the root from the running application's context, so it can be called only after that
 * application's onCreate has run.
 */
package app.storage

import com.darkmagic.android.framework.DarkmagicApplication
import java.io.File

/**
 * The app's storage root: its private files directory. The log and download directories lie
 * under it.
 */
object AppStorage {
    fun getRootDir(): File = DarkmagicApplication.context().filesDir
}
