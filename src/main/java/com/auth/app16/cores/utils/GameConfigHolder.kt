/*
 * One process-wide holder whose config stays null until a caller assigns it.
 */
package com.auth.app16.cores.utils

class GameConfigHolder private constructor() {

    var config: GameConfigBean? = null

    companion object {
        private val INSTANCE = GameConfigHolder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
