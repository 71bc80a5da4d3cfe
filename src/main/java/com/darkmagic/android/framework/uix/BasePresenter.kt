package com.darkmagic.android.framework.uix

/**
 * The root of every presenter.
 */
abstract class BasePresenter
