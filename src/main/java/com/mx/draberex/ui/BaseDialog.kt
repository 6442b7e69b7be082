package com.mx.draberex.ui

import androidx.fragment.app.DialogFragment
import com.uber.autodispose.ScopeProvider
import io.reactivex.subjects.CompletableSubject

/**
 * The base of the app's dialogs: a DialogFragment whose subscriptions (bound to scopeProvider) end
 * when its view is destroyed.
 */
abstract class BaseDialog : DialogFragment() {

    private var viewScope = CompletableSubject.create()

    val scopeProvider: ScopeProvider = ScopeProvider { viewScope }

    override fun onDestroyView() {
        viewScope.onComplete()
        viewScope = CompletableSubject.create()
        super.onDestroyView()
    }
}
