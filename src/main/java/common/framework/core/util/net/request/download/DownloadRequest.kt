/*
 * Streams an HTTP response body into downloadFile and reports percent progress as bytes arrive. It
 * then passes the outcome to the base request's onError or onSuccess. Any exception while reading,
 * writing or checking the status becomes a RequestFailure carrying that exception.
 */
package common.framework.core.util.net.request.download

import app.network.RequestError
import app.network.listener.ApiListener
import app.network.request.BaseHttpRequest
import app.network.result.RequestFailure
import java.io.File
import java.io.IOException
import okhttp3.Response

/**
 * Downloads url into downloadFile, telling the listener the progress in percent.
 */
class DownloadRequest(url: String) : BaseHttpRequest<DownloadRequest.Listener, File>(url, "DOWNLOAD") {

    /**
     * This must be set before the response is parsed; the !! below otherwise throws, and that
     * exception is reported as a failure.
     */
    var downloadFile: File? = null

    interface Listener : ApiListener<File> {
        fun onProgress(percent: Int)
    }

    /**
     * Writes the body into downloadFile, then reports the file, or the failed status or I/O
     * error; the error, or a failure that is not canceled, is returned.
     */
    override fun parseResponse(response: Response, withDeflaterSupport: Boolean): RequestError {
        val failure = try {
            response.use {
                // A non-2xx status becomes an IOException, so it takes the same failure path as an
                // I/O error.
                if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for $mUrl")
                val body = it.body() ?: throw IOException("no body for $mUrl")
                val total = body.contentLength()
                var done = 0L
                // Starting at -1 makes the first chunk always report, even at 0 percent; after
                // that, a report is sent only when the percent changes. For example, with a total
                // of 50,000 bytes and a first read of 8,192 bytes, 8192*100/50000 = 16, so
                // onProgress(16) is called.
                var reported = -1
                body.byteStream().use { input ->
                    downloadFile!!.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // contentLength is -1 when the length is unknown, so progress stays at
                            // 0 for such bodies. done*100 is computed as a Long, which avoids Int
                            // overflow on large files.
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            if (percent != reported) {
                                reported = percent
                                listener?.onProgress(percent)
                            }
                        }
                    }
                }
            }
            null
        } catch (e: Exception) {
            RequestFailure(e)
        }
        if (failure != null) {
            onError(failure)
            return failure
        }
        onSuccess(downloadFile)
        return RequestFailure(false)
    }
}
