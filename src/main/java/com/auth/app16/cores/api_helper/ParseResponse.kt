/*
 * A caller offers blocks to all three methods of the returned ParsedResponse. Whichever field
 * parseResponse filled, raw, data or error, decides the one block that runs.
 */
package com.auth.app16.cores.api_helper

import android.util.Log
import org.json.JSONObject

/**
 * Reads the envelope {"code":200,"msg":"...","data":...}: code 200 gives success with the data
 * turned by clazz; another code, or a body that is not such JSON, gives failure.
 */
fun <T> parseResponse(clazz: Deserializable<T>, body: String, url: String): ParsedResponse<T> {
    // Checked before JSONObject is built, so with ignore true even a body that is not JSON reaches
    // successRaw.
    if (clazz is StringClazzPares && clazz.ignore) return ParsedResponse(raw = body)
    return try {
        val json = JSONObject(body)
        // getInt throws when code is missing or not numeric, and the catch turns that into code
        // -1.
        val code = json.getInt("code")
        if (code == 200) ParsedResponse(data = clazz.deserialize(json.optString("data")))
        else ParsedResponse(error = Error(code, json.optString("msg")))
    } catch (e: Exception) {
        Log.d("HttpHelper", "parseResponse $url: ${e.message}")
        ParsedResponse(error = Error(message = e.message ?: body))
    }
}

/**
 * Exactly one of success, successRaw and failure calls its block.
 */
class ParsedResponse<T>(private val data: T? = null, private val raw: String? = null, private val error: Error? = null) {

    @Suppress("UNCHECKED_CAST")
    fun success(block: (T) -> Unit) {
        if (raw == null && error == null) block(data as T)
    }

    fun successRaw(block: (String) -> Unit) {
        raw?.let(block)
    }

    fun failure(block: (Error) -> Unit) {
        error?.let(block)
    }
}
