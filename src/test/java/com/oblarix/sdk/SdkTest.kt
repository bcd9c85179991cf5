/*
 * Before each test, runs AppHolder16.init on the Robolectric application and starts a JDK
 * HttpServer on a free loopback port. Its one handler records each request and answers with reply.
 * Tests read exchanges for what was sent, change reply or beforeReply to shape the answer, and
 * wait for callbacks with await.
 */
package com.oblarix.sdk

import android.os.Bundle
import android.os.Looper
import com.oblarix.sdk.tingle.AppHolder16
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Starts the SDK as a game app does and serves its requests on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {

    val app get() = RuntimeEnvironment.getApplication()
    lateinit var server: HttpServer
    val base get() = "http://127.0.0.1:${server.address.port}"
    val exchanges = mutableListOf<Pair<HttpExchange, String>>()
    var reply = """{"code":200,"msg":"ok","data":{"n":1}}"""
    var beforeReply: () -> Unit = {}

    @Before
    fun startSdk() {
        AppHolder16.init(app)
        // Port 0 lets the OS pick a free port, which base reads back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            synchronized(exchanges) { exchanges += ex to ex.requestBody.readBytes().decodeToString() }
            // Runs after recording, so a held request is already in exchanges while it waits.
            beforeReply()
            val bytes = reply.toByteArray()
            // The HTTP status is always 200; any failure the tests want comes from the JSON code.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    fun metaData(vararg pairs: Pair<String, String>) {
        // Replaces the whole meta-data bundle with just these pairs, all stored as strings.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
    }

    /** Runs the main looper, where xUtils calls back, until [take] gives a value (20 s at most). */
    fun <T : Any> await(take: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            take()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
