/*
 * Predicate that stores the transform's result in resultRef and returns true only when that result
 * is null.
 */
package app.buffer

import kotlin.jvm.internal.Ref

class TransformAndCheck(private val resultRef: Ref.ObjectRef<String?>, private val transform: (String) -> String?) : (String) -> Boolean {
    override fun invoke(value: String): Boolean {
        resultRef.element = transform.invoke(value)
        return resultRef.element == null
    }
}
