/*
 * Implements RequestError with two public constructors that each fill one field. A failure
 * therefore carries either a throwable and is never canceled, or a cancel flag with no throwable.
 */
package app.network.result

import app.network.RequestError

/**
 * A request's failure: the throwable that ended it, or only whether it was canceled.
 */
class RequestFailure private constructor(val throwable: Throwable?, private val canceled: Boolean) : RequestError {

    constructor(throwable: Throwable) : this(throwable, false)

    constructor(canceled: Boolean) : this(null, canceled)

    override fun isCanceled(): Boolean = canceled

    override fun toString(): String = "RequestFailure(canceled=$canceled, throwable=$throwable)"
}
