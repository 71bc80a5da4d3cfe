// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a

import android.content.Context

/**
 * A request manager: the loader in c, the context in e_3.
 */
class h_2(@JvmField val c: b, @JvmField val e_3: Context)
