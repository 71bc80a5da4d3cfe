package app.presenter.coroutine

import com.darkmagic.android.framework.uix.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [source] with this presenter on the main dispatcher and returns its result.
 */
suspend fun <PRESENTER : BasePresenter, SOURCE> PRESENTER.PresenterLaunchCoroutine(
    source: (presenter: PRESENTER) -> SOURCE?,
    inline: Boolean = false
) = withContext(Dispatchers.Main) {
    // The caller suspends until source finishes on the main thread. Its return value, possibly
    // null, becomes the result.
    source(this@PresenterLaunchCoroutine)
}
