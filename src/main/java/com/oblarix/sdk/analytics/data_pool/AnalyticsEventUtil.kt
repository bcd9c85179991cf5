/*
 * Sends app lifecycle, game progress and payment events to both Firebase Analytics and AppsFlyer
 * through one shared instance. init must run before any event reaches Firebase, because
 * onLogEventFirebase skips logging while the FirebaseAnalytics handle is null. The AppsFlyer half
 * goes through AppFlyerLibUtil, which likewise drops events until its own onInit has run. Each
 * public event method takes its event name from a string resource and adds parameters such as the
 * channel, level or amount. It then hands the same event to both services, with Firebase getting
 * plain keys and AppsFlyer getting af_-prefixed keys.
 */
package com.oblarix.sdk.analytics.data_pool

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.auth.app16.cores.utils.SpUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.AppHolder16
import com.oblarix.sdk.utils.ChannelUtil

// Firebase / AppsFlyer 事件统计单例
class AnalyticsEventUtil private constructor(){

    /**
     * Stays null until init runs, and onLogEventFirebase does nothing while it is null.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics?=null

    /**
     * Guards init so that a second call keeps the existing FirebaseAnalytics handle.
     */
    private var isInit=false
    companion object {
        private const val TAG: String = "AnalyticsEventUtil"
        const val UNIT: String = "$"
        /**
         * The holder object is initialized on first access, so the single instance is created
         * lazily by class loading.
         */
        private object Holder {
            val instance = AnalyticsEventUtil()
        }
        @JvmStatic
        fun getInstance() = Holder.instance
    }

    fun init(){
        if (isInit){
            return
        }
        isInit=true
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppHolder16.getContext());
    }



    // 应用打开后第一次进入启动界面
    fun firstIntoEvent(){
        // This waits until AppsFlyer is started, so that first open reaches both services.
        if (!AppFlyerLibUtil.getInstance().isOnInit()){
            return
        }
        // The resource text serves both as the preference key and as the event name.
        val firstOpen=AppHolder16.getContext().getString(R.string.first_open)
        //1.判断本地缓存是否初始化过。
        val firstOpenTime= SpUtils.getInstance().getCustomAppProfile(firstOpen)

        // A stored non-empty value means first open was already recorded, so this event is sent at
        // most once while that value remains.
        if (firstOpenTime.length>0){
            return
        }
        // The timestamp is saved before logging, so later calls return early even if this Firebase
        // send was skipped because init had not run.
        SpUtils.getInstance().addCustomAppProfile(firstOpen,System.currentTimeMillis().toString())
        onLogEventFirebase(firstOpen)
        AppFlyerLibUtil.getInstance().onLogEventAf(firstOpen)
    }


    //1. 登陆事件 多渠道都会统计这个
    fun loginEvent(){
        val login=AppHolder16.getContext().getString(R.string.app_login)
        // The channel from ChannelUtil goes as content to Firebase and as af_content to AppsFlyer,
        // and signUpEvent follows the same pattern.
        onLogEventFirebase(login,bundleOf(
            Pair("content", ChannelUtil.getChannel(AppHolder16.getContext()))
        ))
        AppFlyerLibUtil.getInstance().onLogEventAf(
            login, mapOf("af_content" to ChannelUtil.getChannel(AppHolder16.getContext()))
        )
    }

    //2. 注册成功/激活成功
    fun signUpEvent(){
        val signUp=AppHolder16.getContext().getString(R.string.sign_up)
        onLogEventFirebase(signUp,bundleOf(
            Pair("content", ChannelUtil.getChannel(AppHolder16.getContext()))
        ))
        AppFlyerLibUtil.getInstance().onLogEventAf(
            signUp, mapOf("af_content" to ChannelUtil.getChannel(AppHolder16.getContext()))
        )
    }

    //3. 创建角色 登陆后提交角色设定
    fun createRoleEvent(){
        val createRole=AppHolder16.getContext().getString(R.string.create_role)
        onLogEventFirebase(createRole)
        AppFlyerLibUtil.getInstance().onLogEventAf(createRole)
    }


    // 4. 角色等级

    /**
     * int 事件 可以改造扩展为 string 事件
     */
    fun roleEvent(level:Int){
        val roleLevel=AppHolder16.getContext().getString(R.string.role_level)
        // Only listed levels are sent: level 50 logs with content 50, while level 51 returns
        // before either service is called. The match always equals level, so both services get the
        // same number.
        val matchLevel = listOf(30,50,70,90,120,130,150,170,200,220,250,270,300).firstOrNull { level == it }?: return
        AppFlyerLibUtil.getInstance().onLogEventAf(roleLevel, mapOf("af_content" to matchLevel))
        onLogEventFirebase(roleLevel,bundleOf(
            Pair("content",level)
        ))
    }

    // 5. 等级礼包30,50,70,90,120,150,170,200,220,250,270,300
    fun receiveLevelPackageEvent(level:Int){
        val levelPackage=AppHolder16.getContext().getString(R.string.level_package)
        val matchLevel = listOf(30,50,70,90,120,150,170,200,220,250,270,300).firstOrNull { level == it }?: return
        // Each milestone gets its own event name, so level 120 yields the resource text followed
        // by _120. This list has no 130, so level 130 sends nothing here.
        val eventName="${levelPackage}_${matchLevel}"
        onLogEventFirebase(eventName, bundleOf(
            Pair("content", level),
        ))
        AppFlyerLibUtil.getInstance().onLogEventAf(eventName, mapOf("af_content" to level))
    }

    // 6. 平台礼包
    fun platformPackageEvent(id:String?){
        val platformPackage=AppHolder16.getContext().getString(R.string.platform_package)
        onLogEventFirebase(platformPackage,bundleOf(
            Pair("content",id)
        ))
        // The id reaches Firebase only, and AppsFlyer gets the default af_success parameter.
        AppFlyerLibUtil.getInstance().onLogEventAf(platformPackage)
    }

    // 7. 充值
    fun order(pid:String?,money:String?, payType:String="go_pay", onUnit:String= UNIT){
        val recharge=AppHolder16.getContext().getString(R.string.recharge)
        Log.d(TAG, "order:  money $money")
        // Null, blank or non-numeric amounts parse to 0.0 and, like a real zero, end the method
        // before anything is logged. For example, "12.5" gives 12.5 and "abc" gives 0.0.
        val moneyValue = (money?:"").moneyValue()
        if (moneyValue == 0.0){
            return
        }
        Log.d(TAG, "order:  moneyValue $moneyValue")
        Log.d(TAG, "order:  eventName $recharge")
        // With no logged-in user this becomes the text "null", because toString on a null receiver
        // returns "null". The id goes only to AppsFlyer.
        val userid=AppHolder16.userEvent().loginUserInfo()?.userid.toString()

        Log.d(TAG, "order:  PURCHASE  ")

        AppFlyerLibUtil.getInstance().onLogEventAf(recharge, mapOf(
            "af_revenue" to moneyValue,
            "af_content_type" to payType,
            "af_content_id" to userid,
            "af_currency" to onUnit,
            "af_content" to (pid?:""),
        ))
        onLogEventFirebase(recharge,bundleOf(
            Pair("value",moneyValue),
            Pair("content_type",payType),
            Pair("currency",onUnit),
            Pair("success",true),
            Pair("content",pid?:""),
        ))
    }

    private fun String.moneyValue():Double{
        try {
            return this.toDouble()
        }catch (e:Exception){
            return 0.0
        }
    }

    // 8. 点击悬浮球
    fun clickFloatEvent(){
        val clickFloatBall=AppHolder16.getContext().getString(R.string.click_float_ball)
        onLogEventFirebase(clickFloatBall)
        AppFlyerLibUtil.getInstance().onLogEventAf(clickFloatBall)
    }

    // 9. 点击充值
    fun clickPayDialog(money:String?){
        // A null amount is sent as "".
        val payMoney=money?:""
        val clickPayDialog=AppHolder16.getContext().getString(R.string.click_pay_dialog)
        onLogEventFirebase(clickPayDialog,bundleOf(
            Pair("content",payMoney)
        ))
        AppFlyerLibUtil.getInstance().onLogEventAf(clickPayDialog, mapOf("af_content" to payMoney))
    }


    /**
     * 内定 kay 值 每个事件都是固定的
     * success
     * content
     */
    private fun onLogEventFirebase(eventName:String, mBundle:Bundle= bundleOf(
        Pair("success",true)
    )){

        // When init has not run, the block is skipped and the event is lost without error.
        mFirebaseAnalytics?.apply {
            // success is written after the caller's values, so it always ends up true even if a
            // caller passed false.
            mBundle.putAll(
                bundleOf(
                    "success" to true
                )
            )
            this.logEvent(eventName,
                mBundle)
        }
    }


}
