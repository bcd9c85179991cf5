/*
 * After SdkTest's init, one post with a single param reaches the server as the form body a=1, and
 * the handler gets the envelope's data as JSON text.
 */
package com.oblarix.sdk

import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.ResultCall
import com.auth.app16.cores.api_helper.StringClazzPares
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : SdkTest() {

    @Test
    fun afterInitAPostReachesTheHandlerWithTheServersAnswer() {
        var result: ResultCall<String, *>? = null
        HttpHelper.newInstance().url("$base/start").addParam("a", 1)
            .post(mClazz = StringClazzPares(false)) { result = it }
        assertEquals("""{"n":1}""", (await { result } as ResultCall.Success).data)
        assertEquals("a=1", exchanges.single().second)
    }
}
