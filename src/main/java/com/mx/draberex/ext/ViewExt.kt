package com.mx.draberex.ext

import android.view.View
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * A click listener that ignores further taps for 500 ms after one, so a double tap submits once.
 * It ends with disposableHolder's scope.
 */
fun View.click(disposableHolder: ScopeProvider, action: () -> Unit) {
    Observable.create<Unit> { emitter ->
        setOnClickListener { emitter.onNext(Unit) }
        emitter.setCancellable { setOnClickListener(null) }
    }
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .`as`(AutoDispose.autoDisposable(disposableHolder))
        .subscribe { action() }
}
