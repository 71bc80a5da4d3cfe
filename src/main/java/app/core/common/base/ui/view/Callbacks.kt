/*
 * Pairs two no-argument hooks so that one object can serve either branch of a choice.
 */
package app.core.common.base.ui.view

/**
 * The two callbacks that DispatchLambda chooses between.
 */
interface Callbacks {
    fun primary()
    fun secondary()
}
