/*
 * Checks that a failed download brings back the Download button, whether the cause is an HTTP
 * error, no active network or an unusable URL. The server queue holds one response per request, so
 * the request count shows how many downloads ran.
 */
package com.belvonor.installer.main.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.belvonor.installer.idleUntil
import common.app.core.download.model.DownloadInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadFailureTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun info(url: String) = DownloadInfo("md5", url, "", "Target", "1", "com.example.target")

    @Test
    fun serverErrorShowsDownloadAndAClickDownloadsAgain() {
        // The 404 answers the download that starts at launch, and the 500 answers the retry that
        // the click starts.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setResponseCode(500))
        val screen = launch(info(server.url("/app.apk").toString())).get().mViewContainer
        idleUntil { screen.downloadButton.visibility == View.VISIBLE }
        assertEquals("Download", screen.downloadButton.text.toString())

        screen.downloadButton.performClick()
        // The progress layout shows synchronously on click, before the second download fails and
        // hides it again.
        assertEquals(View.VISIBLE, screen.progressLayout.visibility)
        idleUntil { screen.downloadButton.visibility == View.VISIBLE }
        assertEquals(2, server.requestCount)
        assertEquals(View.GONE, screen.progressLayout.visibility)
    }

    @Test
    fun noNetworkOrABadAddressShowsDownload() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network, the button is visible straight after setup, without idling.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val screen = launch(info(server.url("/app.apk").toString())).get().mViewContainer
        assertEquals(View.VISIBLE, screen.downloadButton.visibility)

        // Restoring the network lets the bad-address case reach the point of building its request.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // A URL with no scheme fails before any connection, so the server's request count stays 0.
        val badAddress = launch(info("no address")).get().mViewContainer
        idleUntil { badAddress.downloadButton.visibility == View.VISIBLE }
        assertEquals("Download", badAddress.downloadButton.text.toString())
        assertEquals(0, server.requestCount)
    }
}
