/*
 * Completion callback that acts only for the last entry in guids: it looks up the form's task,
 * asks the listener to reload it, optionally asks for a new task (type defaulting to task), asks
 * to assign the worklog's rep if found, then dismisses the form dialog.
 */
package net.alvedor.repcamp.ui.tasks.form

import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.domain.company.TaskType

internal class SaveAndUploadWorklogAction(
    private val index: Int,
    private val guids: ArrayList<String>,
    private val form: TaskWorkLogForm,
    private val shouldCreateTaskAfter: Boolean,
    private val taskType: TaskType?,
) : (Boolean, String) -> Unit {
    override fun invoke(uploaded: Boolean, msg: String) {
        // With three GUIDs, only index 2 passes. If the task lookup returns null, the listeners
        // are skipped but the dialog is still dismissed.
        if (index == guids.size - 1) {
            TaskController.sharedInstance().find(form.task.GUID)?.let { task ->
                form.listener?.shouldLoadData(task)
                if (shouldCreateTaskAfter) {
                    form.newTaskListener?.shouldCreateTask(taskType ?: TaskType.task)
                }
                RepController.find(form.worklog.repGUID)?.let { rep->
                    form.ownerListener?.shouldAssignUser(rep)
                }
            }
            form.dialog?.dismiss()
        }
    }
}
