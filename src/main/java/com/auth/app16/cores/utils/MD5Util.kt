/*
 * %02x writes each byte as two unsigned hex digits, so byte -1 gives "ff".
 */
package com.auth.app16.cores.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    fun toMd5(text: String): String = MessageDigest.getInstance("MD5")
        .digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}
