/*
 * Single-method progress callback, so a Kotlin lambda can implement it.
 */
package com.mx.draberex.upload

fun interface IProgressListener<T> {

    fun progress(item: T, percent: Double)
}
