package com.auth.app16.cores.api_helper

/**
 * A failed request: the server's code and msg, or code -1 with the exception's message.
 */
data class Error(val code: Int = -1, val message: String)
