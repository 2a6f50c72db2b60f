/*
 * Wraps a value with a Status and an optional message to report a request's outcome.
 */
package net.alvedor.repcamp.api.coroutineTest

data class Result<out T>(val status: Status, val data: T?, val message: String?) {

    companion object {

        fun <T> success(data: T?): Result<T> {
            return Result(Status.SUCCESS, data, null)
        }

        /**
         * Only error sets a message. Success and loading leave it null, and data may be null in
         * any state.
         */
        fun <T> error(message: String, data: T? = null): Result<T> {
            return Result(Status.ERROR, data, message)
        }

        fun <T> loading(data: T? = null): Result<T> {
            return Result(Status.LOADING, data, null)
        }
    }
}
