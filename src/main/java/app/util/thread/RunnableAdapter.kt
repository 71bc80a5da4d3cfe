/*
 * Wraps a Kotlin lambda as a Runnable for Handler.post.
 */
package app.util.thread

class RunnableAdapter(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
