/*
 * Declares the one question asked of a failure: whether it was canceled.
 */
package app.network

/**
 * What a failed request reports.
 */
interface RequestError {
    fun isCanceled(): Boolean
}
