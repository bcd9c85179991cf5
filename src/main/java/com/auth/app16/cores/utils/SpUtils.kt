/*
 * A single instance over the private "tins_sp" preferences file. Writes use apply, which updates
 * memory at once and saves to disk later.
 */
package com.auth.app16.cores.utils

import android.content.Context
import com.auth.app16.cores.tins_context.TinsContext

/**
 * Flags and profile values kept in the application's SharedPreferences.
 */
class SpUtils private constructor() {

    /**
     * This is a getter, so TinsContext is read on each use; any call before AppHolder16.init
     * throws.
     */
    private val sp get() = TinsContext.getContext().getSharedPreferences("tins_sp", Context.MODE_PRIVATE)

    fun getAppFlag(key: String, default: Boolean) = sp.getBoolean(key, default)

    fun setAppFlag(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getCustomAppProfile(key: String): String = sp.getString(key, "") ?: ""

    fun addCustomAppProfile(key: String, value: String) = sp.edit().putString(key, value).apply()

    companion object {
        private val INSTANCE = SpUtils()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
