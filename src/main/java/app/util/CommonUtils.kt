/*
 * Small extension helpers: string concatenation and StringBuilder shortcuts, element mapping for
 * unsigned arrays and char sequences, map helpers that store a fresh ArrayList under a key and
 * return it, a flag read that turns null into an exception, and a lookup of the app's version
 * code.
 */
package app.util

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import org.xmlpull.v1.XmlPullParser

/**
 * A negative x wraps on toUInt, so 5u.plusUInt(-1) adds 4294967295u and overflows back to 4u.
 */
inline fun UInt.plusUInt(x: Int): UInt = this + x.toUInt()
/**
 * Each map*At helper reads the element at index before calling transform, so an out-of-range index
 * throws before transform runs.
 */
inline fun <R> CharSequence.mapCharAt(index: Int, transform: (Char) -> R): R = transform(this[index])
inline fun String.concatWithFragment(fragment: Fragment, suffix: String): String = this + fragment + suffix
inline fun String.concatTwo(part2: String): String = this + part2
inline fun String.concatThree(part2: String, part3: String): String = this + part2 + part3

// StringBuilder funcs
inline fun StringBuilder.appendAndGet(part1: String, part2: String): String = append(part1).append(part2).toString()
/**
 * Appends to the caller's builder, so the builder keeps the added text after the returned string
 * is built.
 */
inline fun XmlPullParser.appendPositionDescription(stringBuilder: StringBuilder, additionalValue: String): String =
    stringBuilder.append(this.positionDescription).append(additionalValue).toString()
inline fun newBuilder(prefix: String) = StringBuilder().append(prefix)
inline fun newBuilderWithInt(prefix: String, value: Int, suffix: String) = StringBuilder().append(prefix).append(value).append(suffix)
inline fun newBuilderWithStrings(str1: String, str2: String, str3: String) = StringBuilder().append(str1).append(str2).append(str3)

// map functions
fun <K, V> LinkedHashMap<K, in ArrayList<V>>.putNewArrayList(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }

// map an element of an unsigned array
inline fun <R> UByteArray.mapUByteAt(index: Int, transform: (UByte) -> R): R = transform(this[index])
/**
 * A null result from get becomes a NullPointerException naming the expression, so "x" gives the
 * message "x must not be null".
 */
fun Flags.BooleanFlagField.getV(flags: Int, expression: String): Boolean =
    get(flags) ?: throw NullPointerException("$expression must not be null")
inline fun <R> UIntArray.mapUIntAt(index: Int, transform: (UInt) -> R): R = transform(this[index])
inline fun <R> ULongArray.mapULongAt(index: Int, transform: (ULong) -> R): R = transform(this[index])
inline fun <R> UShortArray.mapUShortAt(index: Int, transform: (UShort) -> R): R = transform(this[index])

// small transformation functions
fun <K, V> MutableMap<K, in ArrayList<V>>.putNewList(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }
/**
 * The Int is appended in decimal form, so "v".concatInt(3) gives "v3".
 */
fun String.concatInt(value: Int) = this + value
fun String.concatIntBetween(value: Int, suffix: String) = this + value + suffix
fun String.concatUri(uri: Uri) = this + uri
fun String.concatLong(l: Long) = this + l

/**
 * getVersionCode reads the deprecated integer versionCode from the package info of the context's
 * own package.
 */
object CommonUtils {
    /**
     * The version code of this app's package.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
