/*
 * Held in memory only. AnalyticsTest shows a recharge carrying its userid as af_content_id, or
 * null before login.
 */
package com.oblarix.sdk.tingle

/**
 * The logged-in user: null until a login sets it with setLoginUserInfo.
 */
class UserEvent {

    private var mLoginUserInfo: LoginUserInfo? = null

    fun loginUserInfo() = mLoginUserInfo

    fun setLoginUserInfo(loginUserInfo: LoginUserInfo?) {
        mLoginUserInfo = loginUserInfo
    }
}

class LoginUserInfo(val userid: String)
