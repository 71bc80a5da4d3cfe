/*
 * Error handler that ignores every throwable it receives.
 */
package app.buffer

internal object NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {}
}
