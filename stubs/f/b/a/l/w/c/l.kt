// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a.l.w.c

/**
 * A downsample strategy.
 */
class l private constructor(val name: String) {
    companion object {
        @JvmField
        val a = l("fit-centre")

        @JvmField
        val b = l("centre-inside")

        @JvmField
        val c = l("centre-outside")
    }
}

/**
 * Transformations, kept in the options. The stand-in leaves scaling to the ImageView's scale
 * type, which chose them.
 */
class i_2

class j_2

class q
