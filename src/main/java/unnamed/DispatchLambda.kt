package unnamed

import app.core.common.base.ui.view.Callbacks

// Selects which callback on the target runs: 0 for primary, 1 for secondary.
class DispatchLambda(val mode: Int, val target: Any?) : () -> Unit {
    /**
     * Target must be a non-null Callbacks, or the cast throws.
     */
    override fun invoke() {
        // Any mode other than 0 or 1 throws NullPointerException.
        when (mode) {
            0 -> {
                (target as Callbacks).primary()
            }
            1 -> {
                (target as Callbacks).secondary()
            }
            else -> throw NullPointerException()
        }
    }
}
