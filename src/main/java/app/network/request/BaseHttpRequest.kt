/*
 * Runs one asynchronous OkHttp call per instance and reports its outcome to a listener. execute
 * gets a call from createCall, which takes the instance lock, builds the request with buildRequest
 * and stores it in mCall, then enqueues it. Transport failures go to onError, and responses go to
 * the subclass's parseResponse. onError and onSuccess clear mCall so the instance can run again,
 * and cancel sets a flag that makes onError report a canceled failure. OkHttp clients are shared
 * by all instances through a static cache keyed by timeouts and seeded with a 20-second default.
 */
package app.network.request

import android.os.Handler
import android.os.Looper
import app.network.ApiRequest
import app.network.RequestError
import app.network.listener.ApiListener
import app.network.result.RequestFailure
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util

abstract class BaseHttpRequest<Listener : ApiListener<Result>, Result>(
    val mUrl: String, val mMethod: String
) : ApiRequest<Listener, Result> {

    /**
     * Gets onError and onSuccess; while it is null, outcomes are dropped.
     */
    var listener: Listener? = null

    /**
     * The files an UPLOAD sends, each as a form part under its key.
     */
    var uploadFiles: Map<String, File>? = null

    /**
     * Non-null while a call is in flight; guarded by the instance lock, and createCall uses it to
     * refuse a second run.
     */
    private var mCall: Call? = null

    /**
     * Volatile because cancel may set it on any thread while onError reads it on OkHttp's callback
     * thread.
     */
    @Volatile
    private var canceled: Boolean = false

    /**
     * Timeouts in milliseconds; at 20 s each they match the default cache entry, so okHttpClient
     * builds no new client.
     */
    private var connectTimeout: Long = 20 * 1000L
    private var writeTimeout: Long = 20 * 1000L
    private var readTimeout: Long = 20 * 1000L

    /**
     * One run per instance at a time. createCall refuses a second call until onError or onSuccess
     * clears mCall. The refusal and setup failures such as an empty URL or an unknown method reach
     * the listener's onError instead of the caller.
     */
    final override fun execute(): ApiRequest<Listener, Result> {
        try {
            // enqueue returns at once; the callbacks run later on OkHttp's dispatcher threads.
            createCall().enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = onError(RequestFailure(e))
                override fun onResponse(call: Call, response: Response) {
                    // Deflater support is always off for these calls.
                    parseResponse(response, false)
                }
            })
        } catch (throwable: Throwable) {
            // Not onError: a refused second call must not clear the running call's mCall.
            listener?.onError(RequestFailure(throwable))
        }
        return this
    }

    /**
     * DOWNLOAD is a plain GET, and POST sends an empty body.
     */
    fun buildRequest(): Request.Builder {
        if (mUrl.isEmpty()) {
            throw IllegalArgumentException("URL cannot be empty")
        }

        val builder: Request.Builder = Request.Builder().url(mUrl)
        return when (mMethod) {
            "GET" -> {
                builder.get()
            }
            "POST" -> {
                builder.post(Util.EMPTY_REQUEST)
            }
            "DOWNLOAD" -> {
                builder.get()
            }
            "UPLOAD" -> {
                val fileBody = MultipartBody.Builder()
                fileBody.setType(MultipartBody.FORM)
                // UPLOAD needs uploadFiles: a null map throws here, and an empty one makes
                // MultipartBody's build throw; execute reports either to the listener.
                uploadFiles!!.forEach {
                    val key = it.key
                    val file = it.value
                    fileBody.addFormDataPart(
                        key,
                        file.name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file)
                    )
                }
                builder.post(fileBody.build())
            }
            else -> throw IllegalStateException("unsupported request method: $mMethod")
        }
    }

    /**
     * Cancels the running call; its failure is reported as canceled.
     */
    fun cancel() {
        // Set before cancelling, so the failure that reaches onError already sees the flag.
        canceled = true
        // Reads mCall under the lock but cancels outside it.
        synchronized(this) { mCall }?.cancel()
    }

    fun createCall(): Call {
        synchronized(this) {
            // Throws IllegalStateException while an earlier run is still in flight.
            check(mCall == null) { "The call has already been executed." }
            // Resets the flag so a cancel from an earlier run does not mark this one.
            canceled = false
            // If buildRequest throws, mCall stays null and the instance can still be executed.
            mCall = okHttpClient.newCall(buildRequest().build())
            return mCall!!
        }
    }

    /**
     * Reuses a cached client with equal timeouts and no custom socket or TLS settings. Otherwise
     * it derives one from the default entry through newBuilder and caches it. For example, a 30000
     * ms read timeout with the others at 20000 builds and caches a new client, which later
     * requests with the same timeouts reuse.
     */
    private val okHttpClient: OkHttpClient
        get() {
            // The cache is static and shared across threads, so lookups and additions take its
            // lock.
            synchronized(clientCache) {
                val client = clientCache.firstOrNull {
                    it.mConnectTimeout == connectTimeout
                            && it.mReadTimeout == readTimeout
                            && it.mWriteTimeout == writeTimeout
                            && it.socketFactory == null
                            && it.sslSocketFactory == null
                            && it.trustManager == null
                            && it.hostnameVerifier == null
                } ?: let {
                    val builder: OkHttpClient.Builder = clientCache[0].mClient.newBuilder()
                    val newClient: OkHttpClient =
                        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                            .build()
                    val result = Client(
                        connectTimeout,
                        readTimeout,
                        writeTimeout,
                        null,
                        null,
                        null,
                        null,
                        newClient
                    )
                    clientCache.add(result)
                    result
                }
                return client.mClient
            }
        }

    /**
     * Cache entry; the lookup only matches entries whose four socket and TLS fields are all null.
     */
    data class Client(
        val mConnectTimeout: Long,
        val mReadTimeout: Long,
        val mWriteTimeout: Long,
        val socketFactory: SocketFactory?,
        val sslSocketFactory: SSLSocketFactory?,
        val trustManager: X509TrustManager?,
        val hostnameVerifier: HostnameVerifier?,
        val mClient: OkHttpClient
    )

    abstract fun parseResponse(response: Response, withDeflaterSupport: Boolean): RequestError

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * 请求失败统一处理代码
     */
    fun onError(error: RequestError) {
        // Cleared before the listener runs, so the listener can start a new execute from inside
        // its callback.
        synchronized(this) { mCall = null }
        // After cancel, a failure not already marked canceled, such as the IOException from a
        // canceled call, is replaced by RequestFailure(true).
        val err = if (canceled && !error.isCanceled()) RequestFailure(true) else error
        listener?.onError(err)
    }

    /**
     * 请求成功统一处理代码
     */
    fun onSuccess(result: Result?) {
        // Cleared first so the listener can run the request again.
        synchronized(this) { mCall = null }
        listener?.onSuccess(result)
    }

    companion object {

        /**
         * Index 0 always holds the default client, which okHttpClient uses as the base builder.
         */
        private val clientCache: ArrayList<Client> = ArrayList()

        init {
            val client = OkHttpClient.Builder().apply {
                connectTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
                readTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
                writeTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
            }.build()
            //default
            clientCache.add(
                Client(
                    20 * 1000L,
                    20 * 1000L,
                    20 * 1000L,
                    null,
                    null,
                    null,
                    null,
                    client
                )
            )
        }
    }
}
