/*
 * Keeps only the application context, never an activity; getContext before init throws
 * UninitializedPropertyAccessException from the lateinit field.
 */
package com.auth.app16.cores.tins_context

import android.content.Context

/**
 * Holds the application context that the SDK reads everywhere; AppHolder16.init fills it.
 */
object TinsContext {

    private lateinit var mContext: Context

    @JvmStatic
    fun init(context: Context) {
        mContext = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = mContext
}
