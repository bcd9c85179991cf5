/*
 * Stand-in for the AppsFlyer SDK's conversion listener (the attribution service cannot be had
 * here): the four callbacks that the SDK's callers override.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
