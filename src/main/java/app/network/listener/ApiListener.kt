/*
 * Declares the two ways a request ends: an error, or a result that may be null.
 */
package app.network.listener

import app.network.RequestError

/**
 * Told how a request ended.
 */
interface ApiListener<Result> {
    fun onError(error: RequestError)
    fun onSuccess(result: Result?)
}
