package app.presenter.coroutine

import com.darkmagic.android.framework.uix.BasePresenter

/**
 * Runs [source] with this presenter in the calling coroutine.
 */
suspend fun <PRESENTER : BasePresenter, SOURCE> PRESENTER.PresenterRunCoroutine(
    source: (presenter: PRESENTER) -> SOURCE?,
    inline: Boolean = false
) {
    // The result of source is discarded. It runs on the caller's dispatcher.
    source(this)
}
