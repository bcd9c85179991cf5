/*
 * Checks what the analytics helpers report by reading, through Robolectric's ShadowLog, the lines
 * that the FirebaseAnalytics and AppsFlyerLib classes here log. Each test first resets the
 * singletons and sets the AppsFlyer key and channel meta-data; startTracking then starts Firebase
 * tracking before AppsFlyer. Lines are compared exactly, with key order following those classes'
 * sorting.
 */
package com.oblarix.sdk

import com.appsflyer.AppsFlyerLib
import com.auth.app16.cores.utils.SpUtils
import com.oblarix.sdk.analytics.data_pool.AnalyticsEventUtil
import com.oblarix.sdk.analytics.data_pool.AppFlyerLibUtil
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.tingle.LoginUserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : SdkTest() {

    private val events = AnalyticsEventUtil.getInstance()
    /**
     * Message text only, in the order logged.
     */
    private fun firebase() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    private fun appsFlyer() = ShadowLog.getLogsForTag("AppsFlyerLib").map { it.msg }

    /** The singletons keep their state across tests: each test starts as a fresh app would. */
    @Before
    fun freshSingletons() {
        // A static field, hence set(null, null). These private names are reached by reflection, so
        // renaming them breaks the reset.
        AppFlyerLibUtil::class.java.getDeclaredField("mHolder").apply { isAccessible = true }.set(null, null)
        for ((name, value) in listOf("isInit" to false, "mFirebaseAnalytics" to null)) {
            AnalyticsEventUtil::class.java.getDeclaredField(name).apply { isAccessible = true }.set(events, value)
        }
        // Otherwise the u42 login from the recharge test would leak into a later recharge line.
        AppHolder16.userEvent().setLoginUserInfo(null)
        // metaData replaces the whole bundle, so a test that adds keys must repeat these two.
        metaData("app_flyer_appKey" to "af-key", "channel" to "store")
    }

    private fun startTracking() {
        events.init()
        AppFlyerLibUtil.getInstance().onInit()
    }

    @Test
    fun appsFlyerStartsWithTheKeyAndSendsWithOrWithoutConversionData() {
        val af = AppFlyerLibUtil.getInstance()
        // Called before onInit, so it leaves no line in the list below.
        af.onLogEventAf("before_init")
        af.onInit()
        af.onLogEventAf("early")
        // Delivers a failed conversion through the listener kept by init. Sending goes on
        // afterwards, and it already worked before any conversion data arrived.
        AppsFlyerLib.getInstance().conversionListener.onConversionDataFail("timeout")
        af.onLogEventAf("after_fail", mapOf("k" to 1))
        // Keys come out sorted by TreeMap, hence af_success before k.
        assertEquals(listOf("init af-key", "start", "early {af_success=true}", "after_fail {af_success=true, k=1}"), appsFlyer())
    }

    @Test
    fun firebaseLogsOnlyAfterInit() {
        events.createRoleEvent()
        assertEquals(listOf<String>(), firebase())
        startTracking()
        events.createRoleEvent()
        assertEquals(listOf("create_role success=true"), firebase())
    }

    @Test
    fun firstOpenIsLoggedOnceToBothOnceAppsFlyerRuns() {
        events.init()
        events.firstIntoEvent()
        // Firebase is started, yet first open waits for AppsFlyer.
        assertEquals(listOf<String>(), firebase())
        AppFlyerLibUtil.getInstance().onInit()
        events.firstIntoEvent()
        // The repeat adds no line to either list, and a non-empty game_first_open profile stays in
        // SpUtils afterwards.
        events.firstIntoEvent()
        assertEquals(listOf("game_first_open success=true"), firebase())
        assertEquals(listOf("init af-key", "start", "game_first_open {af_success=true}"), appsFlyer())
        assertNotEquals("", SpUtils.getInstance().getCustomAppProfile("game_first_open"))
    }

    @Test
    fun loginAndSignUpCarryTheChannel() {
        startTracking()
        events.loginEvent()
        events.signUpEvent()
        assertEquals(listOf("app_login content=store success=true", "sign_up content=store success=true"), firebase())
        assertEquals(listOf("app_login {af_content=store, af_success=true}", "sign_up {af_content=store, af_success=true}"), appsFlyer().takeLast(2))
    }

    @Test
    fun plainEventsCarryTheirContent() {
        startTracking()
        events.clickFloatEvent()
        events.clickPayDialog("6.99")
        events.clickPayDialog(null)
        events.platformPackageEvent("gift-7")
        assertEquals(listOf(
            "click_float_ball success=true",
            "click_pay_dialog content=6.99 success=true",
            "click_pay_dialog content= success=true",
            "platform_package content=gift-7 success=true",
        ), firebase())
        // Index 3 is after init, start and click_float_ball.
        assertEquals("click_pay_dialog {af_content=6.99, af_success=true}", appsFlyer()[3])
    }

    @Test
    fun levelEventsLogOnlyTheirMilestones() {
        startTracking()
        // Level 29 logs nothing, 30 logs role_level and level_package_30, and 130 logs role_level
        // only.
        for (level in listOf(29, 30, 130)) {
            events.roleEvent(level)
            events.receiveLevelPackageEvent(level)
        }
        assertEquals(listOf(
            "role_level content=30 success=true",
            "level_package_30 content=30 success=true",
            "role_level content=130 success=true",
        ), firebase())
        // Index 3 follows init, start and role_level 30.
        assertEquals("level_package_30 {af_content=30, af_success=true}", appsFlyer()[3])
    }

    @Test
    fun orderLogsRevenueWithTheUserAndSkipsBadAmounts() {
        startTracking()
        // Missing, non-numeric and zero amounts log nothing to Firebase.
        for (money in listOf(null, "abc", "0")) events.order("p1", money)
        assertEquals(listOf<String>(), firebase())
        // The defaults give content_type go_pay and currency $; with no login, af_content_id is
        // null.
        events.order("p1", "6.99")
        AppHolder16.userEvent().setLoginUserInfo(LoginUserInfo("u42"))
        // The amount "1" comes out as 1.0, so it is parsed to a floating-point number before
        // logging.
        events.order("p2", "1", "card", "EUR")
        assertEquals(listOf(
            "recharge content=p1 content_type=go_pay currency=$ success=true value=6.99",
            "recharge content=p2 content_type=card currency=EUR success=true value=1.0",
        ), firebase())
        assertEquals(listOf(
            "recharge {af_content=p1, af_content_id=null, af_content_type=go_pay, af_currency=$, af_revenue=6.99, af_success=true}",
            "recharge {af_content=p2, af_content_id=u42, af_content_type=card, af_currency=EUR, af_revenue=1.0, af_success=true}",
        ), appsFlyer().takeLast(2))
    }
}
