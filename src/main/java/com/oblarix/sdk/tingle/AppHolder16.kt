/*
 * init stores the application context, then starts the Blankj Utils and xUtils libraries;
 * userEvent gives one UserEvent shared by the whole process.
 */
package com.oblarix.sdk.tingle

import android.app.Application
import android.content.Context
import com.auth.app16.cores.tins_context.TinsContext
import com.blankj.utilcode.util.Utils
import org.xutils.x

/**
 * The SDK's start: a game app calls init once from its Application.onCreate.
 */
object AppHolder16 {

    private val mUserEvent = UserEvent()

    @JvmStatic
    fun init(application: Application) {
        // SdkTest calls init before every test, and each call replaces the stored context.
        TinsContext.init(application)
        Utils.init(application)
        x.Ext.init(application)
    }

    @JvmStatic
    fun getContext(): Context = TinsContext.getContext()

    @JvmStatic
    fun userEvent() = mUserEvent
}
