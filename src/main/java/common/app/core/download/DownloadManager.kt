/*
 * Creates its single instance lazily on first access, guarded by the lazy delegate's default
 * locking.
 */
package common.app.core.download

/**
 * The shared download manager.
 */
class DownloadManager private constructor() {
    companion object {
        val instance: DownloadManager by lazy { DownloadManager() }
    }
}
