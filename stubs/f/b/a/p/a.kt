// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a.p

import f.b.a.l.w.c.l

/**
 * Request options: flags in c, whether a transformation may be set in q, and the downsample
 * strategy and transformation that f sets.
 */
abstract class a<T : a<T>> {

    @JvmField
    var c = 0

    @JvmField
    var q = true

    @JvmField
    var B = false

    var downsample: l? = null

    var transformation: Any? = null

    /**
     * A copy of these options.
     */
    abstract fun b_4(): T

    protected fun copyTo(other: a<*>) {
        other.c = c
        other.q = q
        other.B = B
        other.downsample = downsample
        other.transformation = transformation
    }

    @Suppress("UNCHECKED_CAST")
    fun f(downsample: l, transformation: Any): T {
        this.downsample = downsample
        this.transformation = transformation
        return this as T
    }

    companion object {
        fun e(flags: Int, flag: Int): Boolean = flags and flag != 0
    }
}
