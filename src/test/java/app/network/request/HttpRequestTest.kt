/*
 * Drives BaseHttpRequest against a MockWebServer; each request's listener pushes its result or
 * error into a blocking queue that the test polls. It checks the methods and bodies sent, failures
 * while setting up a request, a second execute on the same request, and cancellation.
 */
package app.network.request

import app.network.RequestError
import app.network.listener.ApiListener
import app.network.result.RequestFailure
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    private val server = MockWebServer()
    /**
     * Results arrive on other threads, so the queue hands them to the test thread, with a wait of
     * up to 5 s per poll.
     */
    private val results = LinkedBlockingQueue<Any>()

    @After
    fun stop() = server.shutdown()

    /** A caller's request: the body as text. */
    private inner class TextRequest(url: String, method: String) : BaseHttpRequest<ApiListener<String>, String>(url, method) {
        init {
            listener = object : ApiListener<String> {
                override fun onError(error: RequestError) = results.put(error)
                override fun onSuccess(result: String?) = results.put(result!!)
            }
        }

        override fun parseResponse(response: Response, withDeflaterSupport: Boolean): RequestError {
            // Reports the body directly and returns a non-canceled failure with no throwable,
            // which is what a successful parse returns here.
            onSuccess(response.body()!!.string())
            return RequestFailure(false)
        }
    }

    private fun result() = results.poll(5, TimeUnit.SECONDS)

    private fun failure() = (result() as RequestFailure).throwable

    @Test
    fun sendsGetPostAndUploadBodies() {
        repeat(3) { server.enqueue(MockResponse().setBody("ok$it")) }
        TextRequest(server.url("/get").toString(), "GET").execute()
        assertEquals("ok0", result())
        assertEquals("GET", server.takeRequest().method)

        TextRequest(server.url("/post").toString(), "POST").execute()
        assertEquals("ok1", result())
        // A POST with no form data still sends an empty body.
        server.takeRequest().let { assertEquals("POST", it.method); assertEquals(0L, it.bodySize) }

        val file = File.createTempFile("upload", ".apk").apply { writeText("apk bytes"); deleteOnExit() }
        TextRequest(server.url("/upload").toString(), "UPLOAD").apply { uploadFiles = mapOf("apk" to file) }.execute()
        assertEquals("ok2", result())
        val body = server.takeRequest().body.readUtf8()
        // UPLOAD sends a multipart body in which each file is a part named by its map key.
        assertTrue(body, body.contains("name=\"apk\"; filename=\"${file.name}\"") && body.contains("apk bytes"))
    }

    @Test
    fun setupFailuresAndASecondExecuteReachOnError() {
        // An empty URL fails with IllegalArgumentException, and the unsupported PUT method with
        // IllegalStateException; both reach onError.
        TextRequest("", "GET").execute()
        assertTrue(failure() is IllegalArgumentException)
        TextRequest(server.url("/").toString(), "PUT").execute()
        assertTrue(failure() is IllegalStateException)

        // The header delay keeps the first call in flight while the second execute fails at once,
        // so that error arrives before the first body.
        server.enqueue(MockResponse().setBody("first").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        val request = TextRequest(server.url("/").toString(), "GET")
        request.execute()
        request.execute()
        assertEquals("The call has already been executed.", failure()!!.message)
        assertEquals("first", result())
    }

    @Test
    fun canceledRunIsReportedAsCanceled() {
        server.enqueue(MockResponse().setHeadersDelay(1, TimeUnit.SECONDS))
        val request = TextRequest(server.url("/").toString(), "GET")
        request.execute()
        // Canceling during the 1 s header delay yields an error whose isCanceled is true.
        request.cancel()
        assertTrue((result() as RequestError).isCanceled())
    }
}
