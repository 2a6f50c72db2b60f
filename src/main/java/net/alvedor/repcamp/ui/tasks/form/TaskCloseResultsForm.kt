/*
 * Lets the user tick result options for a task or appointment, then marks the task done, stores
 * the ticked result codes and pushes the task to the server before dismissing. onAttach loads the
 * options for the task type. setupForm turns them into a checkbox list, or saves straight away
 * when there are none. onValueChange records each tick into results, and the toolbar save button
 * runs close, which may push the task once before saveAndUploadTaskAndWorklog hands off to
 * uploadTaskWithResults. The flags shouldUploadTask, shouldCloseTask and shouldDismiss decide
 * which of these steps run and what the listener is told afterwards.
 */
package net.alvedor.repcamp.ui.tasks.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import java.util.Date

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * listener may be null, and every call on it is skipped in that case.
 */
class TaskCloseResultsForm(var task: Task,
                           var worklog: TaskWorkLog,
                           var inEditMode: Boolean = false,
                           var shouldUploadTask: Boolean = false,
                           var shouldCloseTask: Boolean = false,
                           var shouldDismiss: Boolean = true,
                           var relatedToType : ManageDraftsType = ManageDraftsType.workorder,
                           private val transition: FormDialogTransition = FormDialogTransition.fromBottom,
                           val listener: TaskWorkLogFormInterface?
) : FormBuilder() {

    companion object {
        val TAG = "TaskCloseResultsForm"
    }

    //Row tags
    private enum class Tags(val value: String) {
        STATUS("status")
    }

    /**
     * Blocks a second close while the first is still running; it is set once per attach and
     * cleared only in onAttach.
     */
    private var performingAction = false
    private var somethingHasChanged = false
    /**
     * Maps result code to its checked state, holding only the codes reported through
     * onValueChange, so unticked rows can be present as false.
     */
    private var results = HashMap<String, Boolean>()
    /**
     * Stays empty for task types other than task and appointment, which makes setupForm skip the
     * form entirely.
     */
    private var options = ArrayList<Aux>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press only dismisses the dialog, so nothing is saved or uploaded.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    //region ******life cycle*******

    override fun onAttach(context: Context) {
        super.onAttach(context)

        somethingHasChanged = false
        performingAction = false

        // Any other type keeps the current list, which is empty on first attach.
        if(task.type == TaskType.task) {
            options = TaskController.sharedInstance().getResultsAux(TaskType.task)
        } else if(task.type == TaskType.appointment) {
            options = TaskController.sharedInstance().getResultsAux(TaskType.appointment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Animation
        if(transition == FormDialogTransition.fromBottom) {
            dialog?.getWindow()?.setWindowAnimations(R.style.SlideFromBottomAnimation)
            // The exit animation is swapped only after the dialog is shown, so dismissal slides
            // back the way it came; posting to the main looper applies it after the enter
            // animation has been set.
            dialog?.setOnShowListener {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        dialog?.getWindow()?.setWindowAnimations(R.style.SlideToBottomAnimation)
                    })
            }
        } else if(transition == FormDialogTransition.fromLeft) {
            dialog?.getWindow()?.setWindowAnimations(R.style.SlideFromLeftAnimation)
            dialog?.setOnShowListener {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        dialog?.getWindow()?.setWindowAnimations(R.style.SlideToLeftAnimation)
                    })
            }
        }

        setToolbar()
    }
    //endregion

    //region ******toolbar*******
    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Results)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Every menu click is reported as handled, but only save_btt does anything.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.save_btt -> {
                    close()
                }
            }
            true
        }
    }
    //endregion

    //region**********override FormBuilder functions***************
    //Configure the form with the result options, all unchecked
    override fun setupForm() {
        super.setupForm()

        // With no options there is nothing to tick, so the task is closed at once with an empty
        // result list.
        if(options.isNotEmpty()) {
            //Form fields
            form = FormManager()

            if(options.isNotEmpty()) {
                form.formSection(getString(R.string.Results)).apply {
                    addRow(FormRow(Tags.STATUS.value, FormRowTypes.checkBoxList, spinnerArray = ArrayList(options.map {
                        // The label is looked up as a string resource named by the description,
                        // falling back to the raw text; every item starts unchecked.
                        FormRowValueObject(CheckListItem(it.code, false), resources.stringFromResourcesByName(it.description) ?: it.description)
                    })))
                }.let {
                    form.addFormSection(it)
                }
            }

            //build the form
            this.createForm()
        } else {
            saveAndUploadTaskAndWorklog()
        }
    }
    //endregion

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        if (newValue != null) {
            if(row.tag == Tags.STATUS.value) {
                if(newValue is ArrayList<*>) {
                    // Elements that are not CheckListItem are ignored, and a later entry
                    // overwrites the same code; for example [A checked, B unchecked] gives results
                    // {A=true, B=false}.
                    val compatibleList = newValue.filterIsInstance<CheckListItem>()
                    for (item in compatibleList) {
                        results[item.code] = item.checked
                    }
                }
            }
        }
    }

    private fun close() {
        if (!performingAction) {
            performingAction = true

            // The task is first saved with startAt set to now and pushed. Both outcomes continue
            // to closing, but a returned GUID replaces task.GUID, so the results are stored under
            // the server's GUID.
            if(shouldUploadTask) {
                //save and update task
                task.startAt = Date()
                val status = TaskController.sharedInstance().update(task)
                //upload status to server
                SyncOnDemandController.push(status, SyncItem.tasks) { serverStatus, objectGuid ->
                    if (objectGuid != null) {
                        //result ok
                        task.GUID = objectGuid
                        saveAndUploadTaskAndWorklog()
                    } else {
                        //result nok
                        saveAndUploadTaskAndWorklog()
                    }
                }
            } else {
                saveAndUploadTaskAndWorklog()
            }
        }
    }

    private fun saveAndUploadTaskAndWorklog() {
        // When both flags are false, nothing is saved and the dialog stays open.
        if(shouldDismiss || shouldCloseTask) {
            uploadTaskWithResults()
        }
    }

    private fun uploadTaskWithResults() {

        //codes of the checked results
        val list = ArrayList(results.filter { it.value == true }.keys)

        // Without dismissal the close date is now; otherwise it is endAt, or now when endAt is
        // null.
        if(!shouldDismiss) {
            task.closeDate = Date()
        } else {
            task.closeDate = task.endAt ?: Date()
        }
        task.status = TaskController.sharedInstance().doneStatus
        val taskStatus = TaskController.sharedInstance().update(task)
        //save results
        TaskController.sharedInstance().addTaskResults( task.GUID, list )
        // With shouldDismiss and shouldCloseTask, the listener gets the reloaded task and then
        // dismissDialog. With shouldDismiss alone, the dialog closes and only the reload is passed
        // on. Without shouldDismiss, which is reached only when shouldCloseTask is set, the
        // listener gets dismissDialog without a reload.
        SyncOnDemandController.push(taskStatus, SyncItem.tasks) { serverStatus2, objectGuid ->
            if(shouldDismiss) {
                if(shouldCloseTask) {
                    //get task from db
                    val taskInBBDD = TaskController.sharedInstance().find(task.GUID)
                    if (taskInBBDD != null) {
                        listener?.shouldLoadData(taskInBBDD)
                    }

                    dialog?.dismiss()
                    listener?.dismissDialog()
                } else {
                    dialog?.dismiss()

                    //get task from db
                    val taskInBBDD = TaskController.sharedInstance().find(task.GUID)
                    if (taskInBBDD != null) {
                        listener?.shouldLoadData(taskInBBDD)
                    }
                }
            } else {
                dialog?.dismiss()
                listener?.dismissDialog()
            }
        }
    }

    private fun shouldDismiss() {
        dialog?.dismiss()
    }

    interface TaskWorkLogFormInterface {
        fun dismissDialog()

        /**
         * The empty default body means implementers only have to provide dismissDialog.
         */
        fun shouldLoadData(task: Task){
            // Then call or implement the default method action.
        }
    }
}
