/*
 * Builds one HTTP request and sends it through the xUtils HTTP client, then hands the parsed
 * outcome to either a Kotlin lambda or a JavaResultHandler. A caller gets an instance from
 * newInstance and sets url, plus a file path for uploads. It then chains params, headers and query
 * entries before calling get, post, postString or upLoad. Each send method turns that shared state
 * into RequestParams through createRequestParams, may show a loading dialog through withLoading,
 * and keeps the returned Cancelable so the dialog can cancel the request. Success bodies go to
 * parseResponse, and transport errors become Error with defMsg as the fallback text.
 */
package com.auth.app16.cores.api_helper

import android.app.Activity
import android.content.Context
import android.util.Log
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.loadings.TinsLoading
import com.auth.app16.cores.tins_context.TinsContext
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x
import com.oblarix.sdk.R
import java.io.File
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/**
 * Http请求帮助类
 */
class HttpHelper private constructor() {

    /**
     * Raw body parameters, keyed by name, so a repeated key overwrites the earlier value. They are
     * never sent as they are: createRequestParams and webUrl first pass them through onEncrypt
     * together with url.
     */
    private val param = mutableMapOf<String, Any>()
    private val mHeader = mutableMapOf<String, Any>()
    /**
     * Query entries skip onEncrypt and are added to the request unchanged.
     */
    private val mQuery = mutableMapOf<String, Any>()

    /**
     * Relative or raw address that is passed through urlWrapperV2 each time it is used. While it
     * is empty, every send method returns without showing a dialog or calling the handler.
     */
    private var url = ""
    /**
     * Local path of the file to upload; when it is empty, upLoad returns silently.
     */
    private var mFile = ""

    /**
     * Set to true by hideLoading or by a dialog cancel, and never reset. It keeps onCancelled from
     * reporting a second cancel after the dialog already reported one.
     */
    internal var isHideLoading = false

    private var mCancelable: Callback.Cancelable? = null

    /**
     * Resolved once, when the instance is constructed, so TinsContext must already hold a context
     * before newInstance is called.
     */
    internal val defMsg = TinsContext.getContext().getString(R.string.g_base_not_network)

    fun addParam(key: String, value: Any) = this.apply {
        this.param[key] = value
    }

    fun addHeader(key: String, value: Any) = this.apply {
        this.mHeader[key] = value
    }

    fun addQuery(key: String, value: Any) = this.apply {
        this.mQuery[key] = value
    }

    /**
     * A null map is ignored, and keys already present are overwritten by the map's values.
     */
    fun addQuery(parse: Map<String, Any>?): HttpHelper {
        parse?.forEach { (key, value) ->
            this.mQuery[key] = value
        }
        return this
    }

    fun addParam(parse: Map<String, Any>?): HttpHelper {
        parse?.forEach { (key, value) ->
            this.param[key] = value
        }
        return this
    }

    /**
     * Builds a GET-style address from the encrypted params. For example, if onEncrypt yields a=1
     * and b="x y", the result is the wrapped url followed by "?a=1&b=x+y", because URLEncoder
     * turns a space into '+'. Empty params still leave a trailing "?".
     */
    fun webUrl(): String {
        val paramsStr: StringBuilder = StringBuilder()
        val webUrl = TinsEquips.getInstance().urlWrapperV2(url)
        TinsEquips.getInstance().getParamDecrypt().onEncrypt(url, param).apply {
            for ((index, entity) in this.entries.withIndex()) {
                paramsStr.append(entity.key)
                paramsStr.append("=")
                paramsStr.append(toURLEncoded(entity.value.toString()))
                // Adds the separator only between entries, never after the last one.
                if (index < this.size - 1) {
                    paramsStr.append("&")
                }
            }
        }
        return "$webUrl?$paramsStr"
    }

    /**
     * Returns an empty string for empty input or when encoding throws, so the pair then reads
     * "key=".
     */
    private fun toURLEncoded(params: String): String {
        if (params.isEmpty()) {
            Log.d("LUO", "toURLEncoded error:${params}")
            return ""
        }

        try {
            return URLEncoder.encode(params, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Sends a GET request. On success, each hook of the parsed call forwards to mHandler as the
     * matching ResultCall: success, successRaw or error. A cancel from the dialog is reported as a
     * cancel carrying defMsg.
     */
    fun <T : Any?> get(context: Context? = null, mClazz: Deserializable<T>, mHandler: (ResultCall<T, Error>) -> Unit) {
        val params = createRequestParams() ?: return
        // The dialog's cancel path reports to the handler itself and sets isHideLoading, so
        // onCancelled below stays silent and the caller hears about the cancel only once.
        withLoading(context) { mHandler(ResultCall.cancel(defMsg)) }
        mCancelable = x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                // A null body is parsed as an empty string.
                val call = parseResponse(mClazz, result ?: "", onUrl())

                call.success { mHandler(ResultCall.success(it)) }
                call.successRaw { mHandler(ResultCall.successRaw(it)) }
                call.failure { mHandler(ResultCall.error(it)) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                // Uses defMsg when the throwable or its message is null.
                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                // Reports only if neither a dialog cancel nor hideLoading has already run on this
                // instance.
                if (!isHideLoading) mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every outcome.
                hideLoading()
            }

        })
    }

    /**
     * Works like get, but sends the request as a POST with the encrypted params in the body.
     */
    fun <T : Any?> post(context: Context? = null, mClazz: Deserializable<T>, mHandler: (ResultCall<T, Error>) -> Unit) {
        val params = createRequestParams() ?: return
        withLoading(context) { mHandler(ResultCall.cancel(defMsg)) }

        mCancelable = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                val call = parseResponse(mClazz, result ?: "", onUrl())
                call.success { mHandler(ResultCall.success(it)) }
                call.successRaw { mHandler(ResultCall.successRaw(it)) }
                call.failure { mHandler(ResultCall.error(it)) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                if (!isHideLoading) mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }

    /**
     * POSTs and parses the body with StringClazzPares(ignore), so the handler receives a String
     * result. The ignore flag is passed to that parser unchanged.
     */
    fun postString(context: Context? = null, ignore: Boolean = true, mHandler: (ResultCall<String, Error>) -> Unit) {
        val params = createRequestParams() ?: return
        withLoading(context) { mHandler(ResultCall.cancel(defMsg)) }

        mCancelable = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                val call = parseResponse(StringClazzPares(ignore), result ?: "", onUrl())
                call.success { mHandler(ResultCall.success(it)) }
                call.successRaw { mHandler(ResultCall.successRaw(it)) }
                call.failure { mHandler(ResultCall.error(it)) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                if (!isHideLoading) mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }

    /**
     * POST variant for Java callers: results go to onResult, onResultRaw or failure, and a dialog
     * cancel goes to cancel().
     */
    fun <T : Any?> post(context: Context? = null, mClazz: Deserializable<T>, mHandler: JavaResultHandler<T>) {
        val params = createRequestParams() ?: return
        withLoading(context) { mHandler.cancel() }

        mCancelable = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                val call = parseResponse(mClazz, result ?: "", onUrl())
                call.success { mHandler.onResult(it) }
                call.successRaw { mHandler.onResultRaw(it) }
                call.failure { mHandler.failure(it) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler.failure(Error(message = ex?.message ?: defMsg))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                if (!isHideLoading) mHandler.cancel()
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }

    /**
     * Multipart POST that sends the file at mFile together with the encrypted params. It checks
     * mFile before url, so a missing file returns first.
     */
    fun upLoad(context: Context? = null, ignore: Boolean = true, mHandler: (ResultCall<String, Error>) -> Unit) {
        if (mFile.isEmpty()) {
            Log.d(TAG, "mFile is Empty")
            return
        }
        val params = createRequestParams() ?: return
        // Multipart mode puts the file and the body parameters into one multipart body.
        params.isMultipart = true
        val file = File(mFile)
        // The file goes under the form field "name", with its own file name and a null content
        // type.
        params.addBodyParameter("name", file, null, file.name)
        withLoading(context) { mHandler(ResultCall.cancel(defMsg)) }
        mCancelable = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                val call = parseResponse(StringClazzPares(ignore), result ?: "", onUrl())
                call.success { mHandler(ResultCall.success(it)) }
                call.successRaw { mHandler(ResultCall.successRaw(it)) }
                call.failure { mHandler(ResultCall.error(it)) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(message = ex?.message ?: defMsg)))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                if (!isHideLoading) mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }

    /**
     * Java-handler form of postString, with the same ignore flag and the same cancel behaviour.
     */
    fun postString(context: Context? = null, ignore: Boolean = true, mHandler: JavaResultHandler<String>) {
        val params = createRequestParams() ?: return
        withLoading(context) { mHandler.cancel() }

        mCancelable = x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: $result")
                val call = parseResponse(StringClazzPares(ignore), result ?: "", onUrl())
                call.success { mHandler.onResult(it) }
                call.successRaw { mHandler.onResultRaw(it) }
                call.failure { mHandler.failure(it) }
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler.failure(Error(message = ex?.message ?: defMsg))
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                if (!isHideLoading) mHandler.cancel()
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }

    /**
     * Returns null when url is empty; each caller then returns before showing a dialog, so the
     * handler is never called.
     */
    private fun createRequestParams(): RequestParams? {
        if (url.isEmpty()) {
            Log.d(TAG, "url is Empty")
            return null
        }
        val params = RequestParams(onUrl())
        // Uses the platform's default HTTPS hostname check for this request.
        params.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        params.cacheDirName = TinsContext.getContext().cacheDir.path
        //------加密 参数
        val encrypt = TinsEquips.getInstance().getParamDecrypt().onEncrypt(url, param)
        for ((key, value) in encrypt) {
            params.addBodyParameter(key, value)
        }
        // Header values are sent as their toString form.
        for ((key, value) in mHeader) params.addHeader(key, value.toString())
        for ((key, value) in mQuery) params.addQueryStringParameter(key, value)
        return params
    }

    /**
     * The wrapped address that is requested and passed to parseResponse.
     */
    fun onUrl(): String = TinsEquips.getInstance().urlWrapperV2(url)

    /**
     * The loading dialog is shown only when the context is an Activity. Its cancel callback
     * reaches the caller only while isHideLoading is false, and then also cancels the request,
     * whose own onCancelled then reports nothing more. That flag is only ever set to true, so
     * once a request on this instance finishes, a later dialog cancel reports nothing.
     */
    private inline fun withLoading(context: Context?, crossinline mOnCancelListener: () -> Unit) {
        // A null or non-Activity context shows no dialog, which leaves no user cancel path for the
        // request.
        if (context is Activity) {
            TinsLoading.showLoading(context, object : TinsLoading.OnCancelListener {
                override fun onCanceled() {
                    //如果已经消失了，则不在执行任何操作
                    if (!isHideLoading) {
                        isHideLoading = true
                        mOnCancelListener()
                        mCancelable?.cancel()
                    }
                }
            })
        }
    }

    /**
     * Marks the loading as finished before stopping it, so a later dialog cancel reports nothing.
     */
    internal fun hideLoading() {
        isHideLoading = true
        TinsLoading.stopLoading()
    }

    /**
     * Prints only the wrapped url and the query entries, without body params. Each entry prints as
     * "key=value", joined by "&" after a leading "?": for a=1 and b=2 this gives "?a=1&b=2", and
     * an empty query still leaves "?". Every "[" and "]" is stripped, so a list value [1, 2]
     * prints as "1, 2". Nothing is URL-encoded.
     */
    fun urlString(): String {
        return StringBuilder(TinsEquips.getInstance().urlWrapperV2(url))
                .append(mQuery.entries.joinToString("&", "?").replace("[", "").replace("]", ""))
                .toString()
    }

    /**
     * Sets the path that upLoad reads; it returns this for chaining.
     */
    fun file(mFile: String): HttpHelper {
        this.mFile = mFile
        return this
    }

    fun url(url: String): HttpHelper {
        this.url = url
        return this
    }

    companion object {

        private const val TAG = "HttpHelper"

        /**
         * Use a fresh instance for each request: params, headers and query entries accumulate
         * across calls, and isHideLoading never goes back to false.
         */
        @JvmStatic
        fun newInstance(): HttpHelper = HttpHelper()
    }
}
