/*
 * Reads through AppInfo's shared lookup; AnalyticsTest sets it to "store" and finds it in login
 * and sign-up events.
 */
package com.oblarix.sdk.utils

import android.content.Context
import com.auth.app16.cores.utils.AppInfo

object ChannelUtil {

    /**
     * The channel name from the app's manifest meta-data "channel", "" when absent.
     */
    @JvmStatic
    fun getChannel(context: Context): String = AppInfo.metaData(context, "channel")
}
