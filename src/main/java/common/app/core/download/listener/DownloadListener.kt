/*
 * Declares the three download events; DownloadCallback passes progress to them in percent.
 */
package common.app.core.download.listener

/**
 * Told how a download goes.
 */
interface DownloadListener {
    fun onDownloadComplete()
    fun updateDownloadProgress(progress: Int)
    fun onDownloadFailed()
}
