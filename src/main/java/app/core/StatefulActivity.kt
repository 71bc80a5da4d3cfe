package app.core

/**
 * An activity that tells whether it is ready.
 */
interface StatefulActivity {
    val isReady: Boolean
}
