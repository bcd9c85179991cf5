/*
 * Each value comes from the shared metaData lookup, which ChannelUtil also uses for its channel
 * key.
 */
package com.auth.app16.cores.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Values the host app sets as manifest meta-data; each is "" when absent.
 */
object AppInfo {

    fun gameId(context: Context) = metaData(context, "game_id")

    fun gameKey(context: Context) = metaData(context, "game_key")

    fun baseUrlCrypt(context: Context) = metaData(context, "base_url_crypt")

    fun boxPackageName(context: Context) = metaData(context, "box_package_name")

    internal fun metaData(context: Context, key: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing bundle or key gives "", and toString turns a non-string value, such as an
        // integer game_id, into text.
        return info.metaData?.get(key)?.toString() ?: ""
    }
}
