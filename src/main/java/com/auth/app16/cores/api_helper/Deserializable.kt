/*
 * The converter parseResponse applies to an envelope's data text. StringClazzPares returns it
 * unchanged, and parseResponse checks its ignore flag before reading any JSON.
 */
package com.auth.app16.cores.api_helper

/**
 * Turns the data of the server's answer (its JSON text, or the string itself) into T.
 */
fun interface Deserializable<T> {
    fun deserialize(data: String): T
}

/**
 * With ignore true the whole body goes back raw through successRaw, unread; with ignore false
 * the envelope is read and its data comes back as a String.
 */
class StringClazzPares(val ignore: Boolean) : Deserializable<String> {
    override fun deserialize(data: String) = data
}
