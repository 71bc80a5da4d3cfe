// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package e.b.a

class i_2 {
    object i_3 {
        /**
         * Returns arg, or throws with message when it is null.
         */
        fun <T> h(arg: T?, message: String): T = arg ?: throw NullPointerException(message)
    }
}
