/*
 * Wraps the AppsFlyer SDK behind one instance that starts it once and gates all event logging on
 * that start. onInit reads the app key from the app_flyer_appKey meta-data and registers a
 * conversion listener that only writes results to the log. It then starts tracking and turns on
 * debug logging, and only after that does isInit become true. onLogEventAf and
 * AnalyticsEventUtil.firstIntoEvent both check that flag, so nothing is sent to AppsFlyer before
 * onInit.
 */
package com.oblarix.sdk.analytics.data_pool

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.MetaDataUtils
import com.oblarix.sdk.tingle.AppHolder16

class AppFlyerLibUtil private constructor() {

    companion object {
        private const val TAG: String = "JPlayLibUtil"
        private var mHolder: AppFlyerLibUtil?=null

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): AppFlyerLibUtil {
            if (mHolder==null){
                mHolder= AppFlyerLibUtil()
            }
            return mHolder!!
        }
    }
    /**
     * Set only at the end of onInit, after start, so callers see true only once AppsFlyer has been
     * started.
     */
    private var isInit=false
    fun isOnInit():Boolean{
        return isInit
    }

    /**
     * isInit is set once the SDK is started, so a second call returns without init and start.
     */
    fun onInit(){
        if (isOnInit()){
            return
        }
        val APPSFLYERKEY:String?=MetaDataUtils.getMetaDataInApp("app_flyer_appKey")
        Log.d(TAG, "onInit")


        // Each callback only logs keys and values or the error text, and attribution data is
        // neither stored nor returned to callers.
        AppsFlyerLib.getInstance().init(APPSFLYERKEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                conversionData?.apply {
                    entries.forEach {
                        Log.d(
                            TAG,
                            "onConversionDataSuccess: ${it.key} ${it.value}"
                        )
                    }
                }
            }

            override fun onConversionDataFail(error: String?) {
                Log.d(TAG, "error getting conversion data: $error")
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                attributionData?.apply {
                    entries.forEach {
                        Log.d(
                            TAG,
                            "onAppOpenAttribution: ${it.key} ${it.value}"
                        )
                    }
                }
            }

            override fun onAttributionFailure(errorMessage: String?) {
                Log.d(TAG, "error onAttributionFailure : $errorMessage")
            }
        }, AppHolder16.getContext())

        AppsFlyerLib.getInstance().start(AppHolder16.getContext())
        // Debug logging is switched on at every start, with no build check.
        AppsFlyerLib.getInstance().setDebugLog(true)
        isInit=true

    }



    fun onLogEventAf(eventName:String, mParam:Map<String,Any> = mapOf(Pair("af_success",true))){
        // Events sent before onInit are dropped, not queued.
        if (!isOnInit()){
            return
        }
        // In a map plus the right side wins, so af_success is true unless the caller passed another
        // value.
        AppsFlyerLib.getInstance().logEvent(AppHolder16.getContext(),eventName,(mapOf(Pair("af_success",true))+mParam))
    }


}
