/*
 * Out variance with Nothing lets every case fit any ResultCall<T, E>. A Kotlin handler therefore
 * takes one type and branches with when or a cast, as HttpHelperTest does.
 */
package com.auth.app16.cores.api_helper

/**
 * What a Kotlin handler of HttpHelper gets.
 */
sealed class ResultCall<out T, out E> {

    class Success<T>(val data: T) : ResultCall<T, Nothing>()

    class SuccessRaw(val raw: String) : ResultCall<Nothing, Nothing>()

    class Failure<E>(val error: E) : ResultCall<Nothing, E>()

    class Cancel(val message: String) : ResultCall<Nothing, Nothing>()

    companion object {
        fun <T> success(data: T): ResultCall<T, Nothing> = Success(data)

        fun successRaw(raw: String): ResultCall<Nothing, Nothing> = SuccessRaw(raw)

        fun <E> error(error: E): ResultCall<Nothing, E> = Failure(error)

        fun cancel(message: String): ResultCall<Nothing, Nothing> = Cancel(message)
    }
}
