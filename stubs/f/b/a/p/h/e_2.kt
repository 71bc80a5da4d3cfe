// Stand-in for the shrunk image library that MainActivity.bindAppInfo loads the icon through:
// no registry serves these names. Only the members that bindAppInfo calls, written from that call.
package f.b.a.p.h

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * A target that puts the loaded image into an ImageView.
 */
abstract class e_2<Z>(val view: ImageView) {
    abstract fun deliver(bitmap: Bitmap)
}

/**
 * Delivers a Bitmap.
 */
class b(view: ImageView) : e_2<Bitmap>(view) {
    override fun deliver(bitmap: Bitmap) = view.setImageBitmap(bitmap)
}

/**
 * Delivers a Drawable.
 */
class d_2(view: ImageView) : e_2<Drawable>(view) {
    override fun deliver(bitmap: Bitmap) = view.setImageDrawable(BitmapDrawable(view.resources, bitmap))
}
