/*
 * Keeps the app-wide settings of this SDK in one lazily created singleton: a key-value map, an
 * optional HTTP listener and an optional parameter decrypter. configure() must run before the base
 * URL entries are read from the map. It stores the game id, game key, encrypted base URL and
 * decrypted base URL, then sets a ready flag. The public setters can be chained through apply at
 * any time, and the getters fall back to resource ids or AppInfo-derived values when an entry is
 * absent. The URL helpers join relative paths onto the API entity URL or the decrypted base URL.
 */
package com.auth.app16.cores.jin_equips

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil
import com.auth.app16.cores.api_helper.HttpListener
import com.auth.app16.cores.data_clzz.ApiEntity
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ApiCrypter
import com.auth.app16.cores.utils.AppInfo
import com.auth.app16.cores.utils.GameConfigBean
import com.auth.app16.cores.utils.GameConfigHolder
import com.auth.app16.cores.utils.MD5Util
import com.auth.app16.cores.utils.MenuButtonReadSatuWrapper
import com.auth.app16.cores.utils.SpUtils
import com.auth.app16.cores.utils.TinsParamDecrypt
import com.blankj.utilcode.util.AppUtils
import com.oblarix.sdk.R

/******
 *** TinsEquips
 *** PS：装备类（Tins->Equips）自定义一些配置项数据
 */

class TinsEquips private constructor() {

    /**
     * Values of mixed types keyed by EquipsTinsKeys, cast back on read. A value of the wrong type
     * for a key only fails when its getter runs.
     */
    private val mConfigs = ArrayMap<Any, Any?>()
    private var mHttpListener: HttpListener? = null
    private var mDecrypt: TinsParamDecrypt? = null

    /**
     * The nested object is initialised on first access to getInstance, so creation is lazy and the
     * JVM class-init lock keeps it to one instance.
     */
    private object Holder {
        val INSTANCE = TinsEquips()
    }

    companion object {
        @JvmStatic
        fun getInstance() = Holder.INSTANCE

    }

    private fun checkConfiguration() {
        val isReady = mConfigs[EquipsTinsKeys.CONFIG_READY] ?: false
        if ((isReady as Boolean).not()) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    /**
     * Runs the defaults only once, because the ready flag short-circuits any later call.
     */
    fun configure() {
        if (isReady().not()) {
            onDefaultConfigure()
            mConfigs[EquipsTinsKeys.CONFIG_READY] = true
        }
    }

    /**
     * Id and key must be stored before decrypting, since getBaseUrl(urlCrypt) derives its
     * decryption inputs from getGameId and getGameKey. Each getter here reads the map first, so it
     * falls through to AppInfo on the first run.
     */
    private fun onDefaultConfigure() {
        withGameId(getGameId())
        withGameKey(getGameKey())
        val baseUrlCrypt = getBaseUrlCrypt()
        withGameBaseUrlCrypt(baseUrlCrypt)
        withGameBaseUrl(getBaseUrl(baseUrlCrypt))
    }

    fun isReady(): Boolean {
        return (mConfigs[EquipsTinsKeys.CONFIG_READY] ?: false) as Boolean
    }

    private fun withGameId(gameId: String) = apply {
        mConfigs[EquipsTinsKeys.MatchId] = gameId
    }

    private fun withGameKey(gameKey: String) = apply {
        mConfigs[EquipsTinsKeys.MatchKey] = gameKey
    }

    private fun withGameBaseUrlCrypt(gameBaseUrlCrypt: String) = apply {
        mConfigs[EquipsTinsKeys.MatchBaseUrlCrypt] = gameBaseUrlCrypt
    }

    private fun withGameBaseUrl(mBaseUrl: String) = apply {
        mConfigs[EquipsTinsKeys.MatchBaseUrl] = mBaseUrl
    }

    fun withInitReFreshToken(mInitReFreshToken: Boolean) = apply {
        mConfigs[EquipsTinsKeys.InitReFreshToken] = mInitReFreshToken
    }
    fun withReFreshTokenOver(mReFreshTokenOver: Boolean) = apply {
        mConfigs[EquipsTinsKeys.ReFreshTokenOver] = mReFreshTokenOver
    }

    fun withGameApiUrl(mGameApiUrl: ApiEntity?) = apply {
        mConfigs[EquipsTinsKeys.MatchApiUrl] = mGameApiUrl
    }

    fun withGameBackground(mGameBackground: GameConfigBean?) = apply {
        GameConfigHolder.getInstance().config = mGameBackground
        mConfigs[EquipsTinsKeys.MatchBgImg] = mGameBackground
    }

    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper?) = apply {
        mConfigs[EquipsTinsKeys.MatchMsgRead] = mWrapper
    }

    fun withLoadingLayoutId(layoutId: Int) = apply {
        mConfigs[EquipsTinsKeys.MatchLoadingLayout] = layoutId
    }

    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int) = apply {
        mConfigs[EquipsTinsKeys.MatchRequestWaiting] = mRequestWaitingMsgId
    }

    /**
     * The reified cast is checked at runtime: a stored value of another type throws
     * ClassCastException instead of returning null.
     */
    private inline fun <reified T> getConfiguration(key: Any): T? {
        if (mConfigs[key] == null) return null
        return mConfigs[key] as T?
    }

    fun getLoadingLayoutId(): Int {
        return getConfiguration(EquipsTinsKeys.MatchLoadingLayout)
            ?: R.layout.app_16_core_tins_load_view
    }

    fun getRequestWaitingMsgId(): Int {
        return getConfiguration(EquipsTinsKeys.MatchRequestWaiting)
            ?: R.string.g_base_state_layout_no_data
    }

    fun getGameBackground(): GameConfigBean? {
        return getConfiguration(EquipsTinsKeys.MatchBgImg)
    }

    fun getGameReadSatu(): MenuButtonReadSatuWrapper? {
        return getConfiguration(EquipsTinsKeys.MatchMsgRead)
    }

    fun getGameApiUrl(): ApiEntity? {
        return getConfiguration(EquipsTinsKeys.MatchApiUrl)
    }

    /**
     * Plain concatenation with no separator inserted: entity URL U and path p give U+p. Without an
     * entity the path is returned as is, and a null path becomes the text "null".
     */
    fun urlWrapper(url: String?): String {
        val mGameApiUrl = getGameApiUrl()
        return if (mGameApiUrl != null) {
            mGameApiUrl.url + url
        } else {
            url.toString()
        }
    }

    /**
     * Absolute http or https URLs are returned unchanged. Anything else gets the API entity URL as
     * prefix, or the decrypted base URL when no entity is set.
     */
    fun urlWrapperV2(url: String?): String {
        return if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            url ?: ""
        } else {
            val mGameApiUrl = getGameApiUrl()
            if (mGameApiUrl != null) {
                mGameApiUrl.url + url
            } else {
                getBaseUrl() + url
            }
        }
    }

    private fun getBaseUrlCrypt(): String {
        return getConfiguration(EquipsTinsKeys.MatchBaseUrlCrypt) ?: AppInfo.baseUrlCrypt(TinsContext.getContext())
    }

    fun getGameId(): String {
        return getConfiguration(EquipsTinsKeys.MatchId) ?: AppInfo.gameId(TinsContext.getContext())
    }

    fun getInitReFreshToken(): Boolean {
        return getConfiguration(EquipsTinsKeys.InitReFreshToken) ?: false
    }

    fun getReFreshTokenOver(): Boolean {
        return getConfiguration(EquipsTinsKeys.ReFreshTokenOver) ?: false
    }

    fun getGameKey(): String {
        return getConfiguration(EquipsTinsKeys.MatchKey) ?: AppInfo.gameKey(TinsContext.getContext())
    }

    /**
     * When configure has not stored a base URL, the AppInfo default is decrypted again on every
     * call.
     */
    private fun getBaseUrl(): String {
        return getConfiguration(EquipsTinsKeys.MatchBaseUrl) ?: onBaseUrl()
    }

    fun getHttpListener() = mHttpListener

    /**
     * A fresh default decrypter is created on each call while none has been set.
     */
    fun getParamDecrypt() = mDecrypt ?: TinsParamDecrypt()

    fun setGameParamDecrypt(mDecrypt: TinsParamDecrypt?) = apply {
        this.mDecrypt = mDecrypt
    }

    fun setHttpListener(mHttpListener: HttpListener?) = apply {
        this.mHttpListener = mHttpListener
    }

    /**
     * The first decryption input is the game id's MD5 string reversed. The second is the game
     * key's MD5 string reversed, then cut to the 16 characters at indices 12 to 27. The substring
     * call needs that digest string to have at least 28 characters.
     */
    private fun getBaseUrl(urlCrypt: String): String {
        val gameId = getGameId()
        val gameIdMd5 = MD5Util.toMd5(gameId)
        val pkg = StringBuilder(gameIdMd5).reverse().toString()
        val mKey = getGameKey()
        val keyMd5 = MD5Util.toMd5(mKey)
        val key = StringBuilder(keyMd5).reverse().toString().substring(12, 28)
        return ApiCrypter.decrypt(urlCrypt, pkg, key)
    }

    private fun onBaseUrl(): String {
        return getBaseUrl(AppInfo.baseUrlCrypt(TinsContext.getContext()))
    }

    /**
     * Looks up the package name from AppInfo and asks AppUtils whether that app is installed.
     */
    fun getCheckBoxAppInstalled(context: Context): Boolean {
        val packageName = AppInfo.boxPackageName(context)
        return AppUtils.isAppInstalled(packageName)
    }

    /**
     * Reads true when the flag was never written; firstLaunched stores the value under the same
     * key.
     */
    fun isFirstLaunched(): Boolean {
        return SpUtils.getInstance()
            .getAppFlag("isFirstLaunched", true)
    }

    fun firstLaunched(isFirstLaunched: Boolean) {
        SpUtils.getInstance()
            .setAppFlag("isFirstLaunched", isFirstLaunched)
    }

}
