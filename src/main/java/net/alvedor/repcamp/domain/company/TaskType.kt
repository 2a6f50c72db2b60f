/*
 * Lists the kinds of task, each with the string stored for it, and parses that string back to a
 * kind.
 */
package net.alvedor.repcamp.domain.company

enum class TaskType(val value: String) {
    task("task"),
    appointment("appointment"),
    anotation("anotation"),
    event("event");

    companion object {
        /**
         * Matching ignores case, so "APPOINTMENT" gives appointment. Unknown input gives task.
         */
        fun getValue(value: String): TaskType {
            for(v in TaskType.values()) {
                if(v.value.equals(value, ignoreCase = true)) {
                    return v;
                }
            }

            return task
        }
    }
}
