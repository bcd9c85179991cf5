/*
 * Drives HttpHelper against SdkTest's local server and checks both sides: what each request sent
 * and which ResultCall case or JavaResultHandler callback came back. The default reply is a 200
 * envelope with data {"n":1}. Tests change reply for errors or bad JSON, and beforeReply to hold a
 * request open. Callbacks land on the main looper, so every wait goes through await, and
 * resetEquips returns the shared TinsEquips to its defaults after each test.
 */
package com.oblarix.sdk

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import com.auth.app16.cores.api_helper.Deserializable
import com.auth.app16.cores.api_helper.Error
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.JavaResultHandler
import com.auth.app16.cores.api_helper.ResultCall
import com.auth.app16.cores.api_helper.StringClazzPares
import com.auth.app16.cores.data_clzz.ApiEntity
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.utils.TinsParamDecrypt
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

class HttpHelperTest : SdkTest() {

    private val equips = TinsEquips.getInstance()
    /**
     * Body text of the latest request, as the server handler recorded it.
     */
    private val body get() = exchanges.last().second

    /** Records what a Java caller's handler is given. */
    class Recorder<T> : JavaResultHandler<T> {
        val got = mutableListOf<String>()
        override fun onResult(result: T) { got += "result $result" }
        override fun onResultRaw(raw: String) { got += "raw $raw" }
        override fun failure(error: Error) { got += "failure $error" }
        override fun cancel() { got += "cancel" }
    }

    /**
     * No activity is passed, so no dialog appears; this blocks in await until the Kotlin handler
     * fires.
     */
    private fun post(helper: HttpHelper, context: Activity? = null): ResultCall<String, Error> {
        var result: ResultCall<String, Error>? = null
        helper.post(context, StringClazzPares(false)) { result = it }
        return await { result }
    }

    @After
    fun resetEquips() {
        // null clears the API url and the param hook, so later tests see neither. The layout and
        // text ids go back to the defaults that other tests assert.
        equips.withGameApiUrl(null).setGameParamDecrypt(null)
            .withLoadingLayoutId(R.layout.app_16_core_tins_load_view)
            .withRequestWaitingMsgId(R.string.g_base_state_layout_no_data)
    }

    @Test
    fun getSendsQueryHeadersAndParamsAndTurnsTheData() {
        var result: ResultCall<Int, Error>? = null
        // addQuery takes single pairs or maps, and on a GET the param p is sent in the query too.
        HttpHelper.newInstance().url("$base/get").addQuery("q", 1).addQuery(mapOf("r" to "s"))
            .addHeader("X-Token", "t").addParam("p", 2)
            .get(mClazz = Deserializable { JSONObject(it).getInt("n") }) { result = it }
        assertEquals(1, (await { result } as ResultCall.Success).data)
        val exchange = exchanges.single().first
        assertEquals("GET", exchange.requestMethod)
        assertEquals("t", exchange.requestHeaders.getFirst("X-Token"))
        assertEquals(setOf("q=1", "r=s", "p=2"), exchange.requestURI.rawQuery.split("&").toSet())
    }

    @Test
    fun postSendsParamsAndReportsServerAndNetworkErrors() {
        // The space in "x y" is sent as %20 in this body, whereas webUrl writes it as +.
        val ok = post(HttpHelper.newInstance().url("$base/post").addParam("a", 1).addParam(mapOf("b" to "x y")))
        assertEquals("""{"n":1}""", (ok as ResultCall.Success).data)
        assertEquals(setOf("a=1", "b=x%20y"), body.split("&").toSet())

        // A non-200 code inside a 200 HTTP answer still becomes Failure, with the server's code
        // and msg.
        reply = """{"code":401,"msg":"denied"}"""
        assertEquals(Error(401, "denied"), (post(HttpHelper.newInstance().url("$base/post")) as ResultCall.Failure).error)

        // Binds a free port and closes it at once, so connecting there is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val down = post(HttpHelper.newInstance().url("http://127.0.0.1:$closedPort/post")) as ResultCall.Failure
        assertEquals(-1, down.error.code)
        assertTrue(down.error.message, down.error.message.contains("refused"))
    }

    @Test
    fun javaHandlerGetsResultAndFailure() {
        val handler = Recorder<String>()
        HttpHelper.newInstance().url("$base/java").post(null, StringClazzPares(false), handler)
        await { handler.got.firstOrNull() }
        // A body that is not JSON fails inside parseResponse, giving code -1.
        reply = "not json"
        HttpHelper.newInstance().url("$base/java").post(null, StringClazzPares(false), handler)
        await { handler.got.getOrNull(1) }
        assertEquals("result {\"n\":1}", handler.got[0])
        assertTrue(handler.got[1], handler.got[1].startsWith("failure Error(code=-1"))
    }

    @Test
    fun postStringHandsBackTheRawBodyOnlyWhenIgnored() {
        var result: ResultCall<String, Error>? = null
        // With ignore true the envelope is skipped, and raw is the whole reply string.
        HttpHelper.newInstance().url("$base/s").postString(ignore = true) { result = it }
        assertEquals(reply, (await { result } as ResultCall.SuccessRaw).raw)
        val handler = Recorder<String>()
        // With ignore false the envelope is read, and the data arrives through onResult, not
        // onResultRaw.
        HttpHelper.newInstance().url("$base/s").postString(null, false, handler)
        assertEquals("result {\"n\":1}", await { handler.got.firstOrNull() })
    }

    @Test
    fun uploadSendsTheFileAsPartNamedName() {
        var called = false
        // With no file set, nothing is sent and this handler never runs, as called and the single
        // exchange show.
        HttpHelper.newInstance().url("$base/up").upLoad { called = true }
        val file = File.createTempFile("avatar", ".txt").apply { writeText("file content") }
        var result: ResultCall<String, Error>? = null
        HttpHelper.newInstance().url("$base/up").file(file.path).upLoad { result = it }
        assertTrue(await { result } is ResultCall.SuccessRaw)
        assertFalse(called)
        // The file goes in a multipart part named "name", carrying the temp file's own name.
        assertTrue(body, body.contains("name=\"name\"; filename=\"${file.name}\""))
        assertTrue(body.contains("file content"))
        assertEquals(1, exchanges.size)
    }

    @Test
    fun loadingDialogShowsWhileTheRequestRunsAndCancelStopsTheRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val gate = CountDownLatch(1)
        // The server thread waits here until the gate opens, which keeps the request and its
        // dialog open.
        beforeReply = { gate.await(20, SECONDS) }
        var result: ResultCall<String, Error>? = null
        HttpHelper.newInstance().url("$base/load").post(activity, StringClazzPares(false)) { result = it }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.g_base_state_layout_no_data), dialog.findViewById<TextView>(R.id.tins_loading_msg)?.text.toString())
        gate.countDown()
        assertTrue(await { result } is ResultCall.Success)
        assertFalse(dialog.isShowing)

        val cancelGate = CountDownLatch(1)
        beforeReply = { cancelGate.await(20, SECONDS) }
        val handler = Recorder<String>()
        val results = mutableListOf<ResultCall<String, Error>>()
        HttpHelper.newInstance().url("$base/load").post(activity, StringClazzPares(false)) { results += it }
        // Cancels the dialog of the Kotlin request; the next two lines do the same for a Java
        // handler.
        ShadowDialog.getLatestDialog().cancel()
        HttpHelper.newInstance().url("$base/load").post(activity, StringClazzPares(false), handler)
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        cancelGate.countDown()
        // This answered request shows the server has moved on. The sleep and idle then give any
        // late callbacks of the cancelled requests a chance to arrive.
        post(HttpHelper.newInstance().url("$base/load"))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Each cancelled request reported Cancel once, carrying the not-network text, and nothing
        // after.
        assertEquals(app.getString(R.string.g_base_not_network), (results.single() as ResultCall.Cancel).message)
        assertEquals(listOf("cancel"), handler.got)

        equips.withRequestWaitingMsgId(R.string.g_base_not_network)
        post(HttpHelper.newInstance().url("$base/load"), activity)
        assertEquals(app.getString(R.string.g_base_not_network), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tins_loading_msg)?.text.toString())
        // simple_list_item_1 has no tins_loading_msg view, yet the dialog still shows it.
        equips.withLoadingLayoutId(android.R.layout.simple_list_item_1)
        post(HttpHelper.newInstance().url("$base/load"), activity)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.text1) != null)
    }

    @Test
    fun webUrlAppendsTheEncodedParams() {
        val helper = HttpHelper.newInstance().url("$base/web").addParam("a", 1).addParam("b", "x y")
        // Encoded form-style, so the space becomes + here.
        assertEquals("$base/web?a=1&b=x+y", helper.webUrl())
    }

    @Test
    fun emptyUrlSendsNothingAndCallsNoHandler() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var called = false
        // With no url, neither call sends, shows a dialog or calls back, even with an activity
        // given and the main looper run.
        HttpHelper.newInstance().get(activity, StringClazzPares(true)) { called = true }
        HttpHelper.newInstance().postString(activity) { called = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(called)
        assertTrue(exchanges.isEmpty())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun relativeUrlsGetTheApiUrlAndAbsoluteOnesPass() {
        // A relative url with no API url set throws UnsupportedOperationException, as
        // ApiCrypter.decrypt does; an absolute url passes through unchanged.
        assertThrows(UnsupportedOperationException::class.java) { equips.urlWrapperV2("user/login") }
        assertEquals("https://other.test/x", equips.urlWrapperV2("https://other.test/x"))
        // The trailing slash here plus "user/login" gives "/api/user/login".
        equips.withGameApiUrl(ApiEntity("$base/api/"))
        assertEquals("$base/api/user/login", equips.urlWrapper("user/login"))
        post(HttpHelper.newInstance().url("user/login"))
        assertEquals("/api/user/login", exchanges.single().first.requestURI.path)
    }

    @Test
    fun aSetParamDecryptChangesWhatTheServerReceives() {
        equips.setGameParamDecrypt(object : TinsParamDecrypt() {
            // The returned map replaces all params, so the body holds only sign, URL-encoded.
            override fun onEncrypt(url: String, params: Map<String, Any>) = mapOf<String, Any>("sign" to "$url:${params["a"]}")
        })
        post(HttpHelper.newInstance().url("$base/enc").addParam("a", 1))
        assertEquals("sign=${java.net.URLEncoder.encode("$base/enc:1", "UTF-8")}", body)
    }

    @Test
    fun firstLaunchedIsStoredUntilCleared() {
        assertTrue(equips.isFirstLaunched())
        equips.firstLaunched(false)
        assertFalse(equips.isFirstLaunched())
    }

    @Test
    fun boxAppIsInstalledOnlyWhenItsPackageIs() {
        metaData("box_package_name" to "com.box.app")
        assertFalse(equips.getCheckBoxAppInstalled(app))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.box.app" })
        assertTrue(equips.getCheckBoxAppInstalled(app))
    }
}
