/*
 * The base URL is stored encrypted in the app's meta-data to hide it from a reader. This project
 * writes no decoder for it: decrypt always refuses. Requests get their url instead as an absolute
 * url or through TinsEquips.withGameApiUrl.
 */
package com.auth.app16.cores.utils

object ApiCrypter {

    /**
     * All three arguments are ignored and every call throws. HttpHelperTest expects that exception
     * from urlWrapperV2 when given a relative url and no API url.
     */
    fun decrypt(crypt: String, pkg: String, key: String): String {
        throw UnsupportedOperationException("the encrypted base url is not decoded: use an absolute url or TinsEquips.withGameApiUrl")
    }
}
