/*
 * Adapts a DownloadRequest listener to the simpler DownloadListener. Before announcing completion,
 * it records the finished file's absolute path in the shared DownloadInfo.
 */
package common.app.core.download

import app.network.RequestError
import common.app.core.download.listener.DownloadListener
import common.app.core.download.model.DownloadInfo
import common.framework.core.util.net.request.download.DownloadRequest
import java.io.File

/**
 * Hands a DownloadRequest's reports on to a DownloadListener, and keeps the downloaded file's
 * path in info.
 */
class DownloadCallback(private val listener: DownloadListener, private val info: DownloadInfo) : DownloadRequest.Listener {

    override fun onProgress(percent: Int) {
        listener.updateDownloadProgress(percent)
    }

    override fun onSuccess(result: File?) {
        // A null result leaves filePath empty, which is the same value it holds before any
        // download.
        info.filePath = result?.absolutePath ?: ""
        listener.onDownloadComplete()
    }

    override fun onError(error: RequestError) {
        listener.onDownloadFailed()
    }
}
