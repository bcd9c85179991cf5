package com.auth.app16.cores.data_clzz

/**
 * The API url prefix that TinsEquips puts before a relative url.
 */
class ApiEntity(val url: String)
