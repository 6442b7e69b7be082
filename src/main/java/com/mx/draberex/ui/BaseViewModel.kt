package com.mx.draberex.ui

import androidx.lifecycle.ViewModel
import com.mx.draberex.state.dialog.DialogState
import com.mx.draberex.state.multi.MultiState
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

/**
 * A ViewModel that is also the AutoDispose scope of its requests (they end in onCleared). Its page
 * and dialog states reach the screen through renderMultiState / renderDialogState.
 */
abstract class BaseViewModel : ViewModel(), ScopeProvider {

    private val clearedScope = CompletableSubject.create()

    /** Replays the latest page state, so a screen that subscribes later shows it too. */
    private val multiStateSubject = BehaviorSubject.create<MultiState>().toSerialized()

    private val dialogStateSubject = PublishSubject.create<DialogState>().toSerialized()

    override fun requestScope(): CompletableSource = clearedScope

    fun observeMultiViewState(): Observable<MultiState> = multiStateSubject.hide()

    fun observeDialogState(): Observable<DialogState> = dialogStateSubject.hide()

    protected fun postMultiState(state: MultiState) {
        multiStateSubject.onNext(state)
    }

    fun showLoading(msg: String? = null) = postMultiState(MultiState.LOADING(msg))

    fun restoreView() = postMultiState(MultiState.LOAD_SUCCESS)

    fun showError(msg: String) = postMultiState(MultiState.LOAD_ERROR(msg, false))

    fun showLoadingDialog(msg: String? = null) = dialogStateSubject.onNext(DialogState.LOADING(msg))

    fun dismissDialog() = dialogStateSubject.onNext(DialogState.DISMISS)

    fun showErrorDialog(msg: String) = dialogStateSubject.onNext(DialogState.ERROR(msg))

    fun showToast(msg: String) = dialogStateSubject.onNext(DialogState.TOAST(msg))

    override fun onCleared() {
        clearedScope.onComplete()
        super.onCleared()
    }
}
