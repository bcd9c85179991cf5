package com.auth.app16.cores.api_helper

/**
 * Set and returned by TinsEquips for the app; the SDK itself calls nothing on it.
 */
interface HttpListener
