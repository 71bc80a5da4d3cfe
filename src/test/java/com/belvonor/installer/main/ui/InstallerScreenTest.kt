/*
 * Tests the installer screen end to end against a MockWebServer that serves an icon and an APK. It
 * covers the title and app details, the download into the download directory, the install intent
 * through the FileProvider, repeating that intent on a click, and opening the installed app on
 * resume. launch, shared with other tests, builds MainActivity with the DownloadInfo extra and
 * runs it through setup.
 */
package com.belvonor.installer.main.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.belvonor.installer.idleUntil
import common.app.core.download.model.DownloadInfo
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * setup takes the activity through create, start, post-create, resume and visible. A null info is
 * still put in as the extra.
 */
fun launch(info: DownloadInfo?) = Robolectric.buildActivity(
    MainActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("download_info", info)
).setup()

@RunWith(RobolectricTestRunner::class)
class InstallerScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun downloadsOffersInstallerAndOpensInstalledApp() {
        // At 50,000 bytes the APK needs several read buffers, so progress is reported more than
        // once before reaching 100.
        val apk = ByteArray(50_000) { it.toByte() }
        val icon = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        server.setDispatcher(object : Dispatcher() {
            // One dispatcher serves both downloads by path: /icon.png gets the PNG bytes, and any
            // other path gets the APK bytes.
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(Buffer().write(if (request.path == "/icon.png") icon.toByteArray() else apk))
        })
        val info = DownloadInfo("md5abc", server.url("/app.apk").toString(), server.url("/icon.png").toString(), "Target", "2.1", "com.example.target")
        val controller = launch(info)
        val activity = controller.get()
        val screen = activity.mViewContainer

        assertEquals("App Installer", activity.titleBar.titleText!!.text.toString())
        assertEquals("Target", screen.appNameText.text.toString())
        // The version is shown with a V prefix.
        assertEquals("V2.1", screen.appVersionText.text.toString())
        idleUntil { screen.downloadButton.text == "Install" && screen.appIcon.drawable != null }
        val bitmap = (screen.appIcon.drawable as BitmapDrawable).bitmap
        assertEquals(3 to 2, bitmap.width to bitmap.height)
        // The APK is saved under download, in a subdirectory named by the MD5 value, and the
        // content URI below mirrors that relative path.
        assertArrayEquals(apk, File(app.filesDir, "download/md5abc/get_insta.apk").readBytes())
        assertEquals(100, screen.downloadProgress.progress)
        assertEquals("100%", screen.progressText.text.toString())

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.followeruprr.installer.fileprovider/download/md5abc/get_insta.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer must be granted read access to the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // once downloaded, a click asks the installer again
        screen.downloadButton.performClick()
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)

        // back from the installer with the app installed: it is opened and the screen closes
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = "com.example.target" })
        val main = ComponentName("com.example.target", "com.example.target.Main")
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Pausing and resuming runs the resume step again, which now finds the package with a
        // launcher activity.
        controller.pause().resume()
        assertEquals(main, shadowOf(app).nextStartedActivity.component)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutDownloadInfoNothingStarts() {
        // Without the extra, no app details are bound and no download runs, so the click starts
        // nothing and the activity stays open.
        val activity = launch(null).get()
        val screen = activity.mViewContainer
        assertEquals("App Installer", activity.titleBar.titleText!!.text.toString())

        screen.downloadButton.performClick()
        assertEquals(View.GONE, screen.appLayout.visibility)
        assertEquals(View.GONE, screen.progressLayout.visibility)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(!activity.isFinishing)
    }
}
