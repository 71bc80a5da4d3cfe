/*
 * Wraps a buffer callback that returns nothing as one that always reports true.
 */
package app.buffer

internal class BufferCallbackAdapter(private val callback: (ByteArray, Int) -> Unit) : (ByteArray, Int) -> Boolean {
    override fun invoke(buffer: ByteArray, size: Int): Boolean {
        callback(buffer, size)
        return true
    }
}
