/*
 * Defines the task statuses as fixed status codes plus one Aux value per status, and maps a stored
 * code back to its Aux. The key lists group codes for filtering, and the isCompleted check agrees
 * with concludedKeys.
 */
package net.alvedor.repcamp.domain.company

object TaskStatus {
    val unplanned = Aux("RCS0", "task_status_5", "label-gray-light")
    val pending = Aux("RCS1", "task_status_1", "label-gray")
    val inProgress = Aux("RCS2", "task_status_2", "label-blue-light")
    val test = Aux("RCS5", "task_status_6", "label-yellow")
    val done = Aux("RCS3", "task_status_3", "label_green")
    val rejected = Aux("RCS4", "task_status_4", "label_red")

    /**
     * These repeat the codes passed to the Aux values above, and getAux and the lists compare
     * against them.
     */
    val unplannedKey = "RCS0"
    val pendingKey = "RCS1"
    val inProgressKey = "RCS2"
    val doneKey = "RCS3"
    val rejectedKey = "RCS4"
    val testKey = "RCS5"

    /**
     * Must stay below the key declarations, because object properties initialize in declaration
     * order.
     */
    val concludedKeys = arrayListOf(doneKey, rejectedKey)

    /**
     * Same as notConcludedKeys plus the unplanned code "RCS0".
     */
    val notConcludedKeysForCase = arrayListOf(unplannedKey, pendingKey, inProgressKey, testKey)
    val notConcludedKeys = arrayListOf(pendingKey, inProgressKey, testKey)
    val allKeys = arrayListOf(unplannedKey, pendingKey, inProgressKey, testKey, doneKey, rejectedKey)

    /**
     * A separate instance from pending, built with a different third argument, so it is not the
     * same object that getAux returns for "RCS1".
     */
    val defaultStatus = Aux(pendingKey, "task_status_1", "label_orange")
    val defaultStatusForBacklog = Aux(unplannedKey, "task_status_0", "label_gray")

    fun isCompleted(key: String) = key == doneKey || key == rejectedKey

    /**
     * Any code that matches no key, for example "RCS9" or "", falls through to pending, as does
     * "RCS1" itself.
     */
    fun getAux(code: String): Aux {
        return when (code) {
            unplannedKey -> unplanned
            inProgressKey -> inProgress
            doneKey -> done
            rejectedKey -> rejected
            testKey -> test
            else -> pending
        }
    }
}
