/*
 * Launches the installer screen with a DownloadInfo built from system properties, where a missing
 * property becomes an empty string. It waits until the download button shows, then prints the
 * title, app details, icon size, progress, button text, saved file path and the first activity
 * started, if any.
 */
package com.belvonor.installer

import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.belvonor.installer.main.ui.launch
import common.app.core.download.model.DownloadInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, kept out of the plain test run: the host's part, as a caller
 * launches the installer screen with a DownloadInfo from -Dapk, -Dicon, -Dname, -Dversion,
 * -Dpackage and -Dmd5, then what the screen shows once the download ends or fails.
 */
@RunWith(RobolectricTestRunner::class)
class InstallerStart {
    @Test
    fun start() {
        fun arg(name: String) = System.getProperty(name) ?: ""
        val info = DownloadInfo(arg("md5"), arg("apk"), arg("icon"), arg("name"), arg("version"), arg("package"))
        val activity = launch(info).get()
        val screen = activity.mViewContainer
        // idleUntil fails after 10 s, so the download must end or fail within that time.
        idleUntil { screen.downloadButton.visibility == View.VISIBLE }
        // nextStartedActivity takes the earliest activity start not yet consumed; after a
        // successful download that is the installer intent, and otherwise it is null.
        val installer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val icon = (screen.appIcon.drawable as BitmapDrawable?)?.bitmap
        println(
            """
            title:    ${activity.titleBar.titleText?.text}
            name:     ${screen.appNameText.text}
            version:  ${screen.appVersionText.text}
            icon:     ${icon?.let { "${it.width}x${it.height}" } ?: "none"}
            progress: ${screen.progressText.text} (bar ${screen.downloadProgress.progress})
            button:   ${screen.downloadButton.text}
            file:     ${info.filePath}
            installer: ${installer?.let { "${it.action} ${it.data} ${it.type} flags=0x${Integer.toHexString(it.flags)}" } ?: "none"}
            """.trimIndent()
        )
    }
}
