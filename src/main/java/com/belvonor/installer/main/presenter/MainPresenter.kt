/*
 * Presenter that downloads the APK described by downloadInfo into a per-package folder, hands it
 * to the system installer, and reports each stage to MainView through runOnView. downloadInfo must
 * be set before startDownload or installApk is called. The listener callbacks only forward to the
 * view, and the view decides what happens next; for example, showInstallReady goes on to call
 * installApk.
 */
package com.belvonor.installer.main.presenter

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.darkmagic.android.framework.DarkmagicApplication
import com.darkmagic.android.framework.uix.activity.DarkmagicActivityBasePresenter
import com.belvonor.installer.GetInstaInstaller
import common.app.core.download.DownloadCallback
import common.app.core.download.DownloadManager
import common.app.core.download.listener.DownloadListener
import common.app.core.download.model.DownloadInfo
import common.app.core.download.storage.StorageConfig
import common.app.core.ui.view.MainView
import app.logging.Logger
import common.framework.core.util.net.request.download.DownloadRequest
import common.framework.core.util.service.LegacyServiceMapHolder
import java.io.File

class MainPresenter : DarkmagicActivityBasePresenter<MainView>(),
    DownloadListener {

    /**
     * The activity sets this from its launch intent. While it is null, startDownload reports
     * failure and installApk returns.
     */
    var downloadInfo: DownloadInfo? = null

    override fun onDownloadComplete() {
        runOnView { showInstallReady() }
    }

    override fun updateDownloadProgress(progress: Int) {
        runOnView { updateProgress(progress) }
    }

    override fun onDownloadFailed() {
        runOnView { showDownloadButton() }
    }

    fun startDownload() {
        val info = downloadInfo
        if (info == null) {
            onDownloadFailed()
            return
        }

        // initializes the shared download manager
        DownloadManager.instance

        val context = DarkmagicApplication.context()
        // From API 23 the service is looked up by class. Earlier versions map the class to a
        // service name, and a missing mapping throws instead of reporting failure.
        val systemService = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(ConnectivityManager::class.java)
        } else {
            // older platforms only resolve system services by name
            val serviceName = LegacyServiceMapHolder.SERVICES[ConnectivityManager::class.java]
                ?: throw Exception("${ConnectivityManager::class.java} not found")
            context.getSystemService(serviceName)
        }
        val cm = systemService as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // If there is no active network, or it is neither connected nor connecting, the attempt
        // ends before any file is created.
        if (netInfo == null || !netInfo.isConnectedOrConnecting) {
            onDownloadFailed()
            return
        }

        showDownloading()

        val storageDir = StorageConfig.get().downloadDir
        // Each build gets its own folder named by appMd5, so builds with different appMd5 values
        // never share a path.
        val packageDir = File(storageDir, info.appMd5)
        if (!packageDir.exists()) {
            packageDir.mkdirs()
        }

        val file = File(packageDir.absolutePath, "get_insta.apk")
        // Any earlier file at this path is removed and an empty one is created, so the download
        // starts from an empty file.
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()

        Logger.debug(
            "appDownloadUrl",
            "info.appDownloadUrl: ${info.appDownloadUrl} appMd5: ${info.appMd5}"
        )

        val callback = DownloadCallback(
            this,
            info
        )
        val request = DownloadRequest(info.appDownloadUrl)
        request.downloadFile = file
        request.listener = callback
        request.execute()
    }

    fun installApk() {
        val info = downloadInfo
        // With no info, or an empty filePath, there is nothing to open, so the call returns
        // without touching the view.
        if (info == null || info.filePath.isEmpty()) return

        val filePath = info.filePath
        val file = File(filePath)
        var fileUri = Uri.fromFile(file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                GetInstaInstaller.context,
                GetInstaInstaller.context.packageName + ".fileprovider",
                file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        GetInstaInstaller.context.startActivity(intent)

        // The view switches to the install button as soon as the intent is sent, whatever the
        // outcome of the install.
        runOnView { showInstallButton() }
    }

    fun showDownloading() {
        runOnView { showProgressView() }
    }
}
