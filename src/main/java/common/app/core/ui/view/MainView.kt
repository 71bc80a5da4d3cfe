/*
 * Lists what the installer presenter can ask the screen to do, from binding app details through
 * download progress to closing.
 */
package common.app.core.ui.view

import common.app.core.download.model.DownloadInfo

/**
 * The installer screen as its presenter sees it.
 */
interface MainView {
    fun showInstallReady()
    fun updateProgress(progress: Int)
    fun showDownloadButton()
    fun closeActivity()
    fun showProgressView()
    fun bindAppInfo(info: DownloadInfo)
    fun showInstallButton()
}
