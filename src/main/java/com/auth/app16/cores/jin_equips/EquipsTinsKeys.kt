/*
 * Setting names, from the config-ready flag through ids, urls, token refresh and loading options.
 */
package com.auth.app16.cores.jin_equips

enum class EquipsTinsKeys {
    CONFIG_READY,
    MatchId,
    MatchKey,
    MatchBaseUrlCrypt,
    MatchBaseUrl,
    InitReFreshToken,
    ReFreshTokenOver,
    MatchApiUrl,
    MatchBgImg,
    MatchMsgRead,
    MatchLoadingLayout,
    MatchRequestWaiting,
}
