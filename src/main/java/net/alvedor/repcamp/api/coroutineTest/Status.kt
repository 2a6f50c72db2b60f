/*
 * Lists the three states a Result can carry: success, error, loading.
 */
package net.alvedor.repcamp.api.coroutineTest

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
