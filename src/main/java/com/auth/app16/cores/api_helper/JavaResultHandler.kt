/*
 * Four callbacks matching the four ResultCall cases; HttpHelperTest's Recorder logs which one
 * fired.
 */
package com.auth.app16.cores.api_helper

/**
 * What a Java caller of HttpHelper hands in instead of a Kotlin handler.
 */
interface JavaResultHandler<T> {
    fun onResult(result: T)

    fun onResultRaw(raw: String)

    fun failure(error: Error)

    fun cancel()
}
