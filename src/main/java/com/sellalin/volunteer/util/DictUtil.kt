package com.sellalin.volunteer.util

import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.mx.draberex.ext.toMain
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider

/**
 * Loads the entries of one dictionary type (see DictValue) and hands them to onResult on the main
 * thread. The request is disposed with scopeProvider; on failure onResult is not called.
 */
fun getDict(type: String, scopeProvider: ScopeProvider, onResult: (List<DictBean>) -> Unit) {
    Api.findDict(type)
        .parseAyHttp()
        .toMain()
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .subscribe({
            onResult(it)
        }, {
            it.printStackTrace()
        })
}
