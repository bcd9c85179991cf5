/*
 * The default returns params unchanged; whatever map an override returns is what the request
 * sends.
 */
package com.auth.app16.cores.utils

/**
 * Hands the request params on unchanged; an app that encrypts its params subclasses this and
 * sets it with TinsEquips.setGameParamDecrypt.
 */
open class TinsParamDecrypt {

    open fun onEncrypt(url: String, params: Map<String, Any>): Map<String, Any> = params
}
