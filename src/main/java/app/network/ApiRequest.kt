/*
 * Declares a request that starts itself and returns itself for chaining.
 */
package app.network

/**
 * A request that runs once per execute and reports to its listener.
 */
interface ApiRequest<Listener, Result> {
    fun execute(): ApiRequest<Listener, Result>
}
