/*
 * Recomputes the download directory from the storage root on every access through one shared
 * instance; this code does not create the directory.
 */
package common.app.core.download.storage

import app.storage.AppStorage
import java.io.File

/**
 * Where downloads are stored: "download" under the app's storage root, which the FileProvider's
 * paths cover.
 */
class StorageConfig private constructor() {

    val downloadDir: File
        get() = File(AppStorage.getRootDir(), "download")

    companion object {
        private val config = StorageConfig()

        fun get(): StorageConfig = config
    }
}
