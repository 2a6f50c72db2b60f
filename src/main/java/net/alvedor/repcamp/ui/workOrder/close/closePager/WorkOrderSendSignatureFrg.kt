/*
 * Collects a technician or customer signature on a drawing canvas in a full-screen page and saves
 * it, resized, on the current work order through WorkOrderController. The listener moves the
 * surrounding pager back and forward. A technician signature saves and advances at once. A
 * customer signature goes through finishWizard, which stamps the closing date, saves the signature
 * and then reconciles the task linked to the work order by pushing task updates and one work log
 * per recorded hour, sometimes after asking the user first. The work order is reloaded from the
 * controller whenever the page becomes visible or its view is created, and the binding exists only
 * between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.SignatureFragmentBinding
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.generic.signatureCanvas.SignatureCanvasView
import net.alvedor.repcamp.ui.tasks.form.TaskCloseResultsForm
import net.alvedor.repcamp.utils.BitmapUtils

/**
 * isTechnician selects the hint, the toolbar title, the displayed name, the flag passed to
 * saveSignature and whether finishing runs the task reconciliation; the listener may be null, in
 * which case navigation calls do nothing.
 */
class WorkOrderSendSignatureFrg(var isTechnician: Boolean, val listener: FullScreenViewPagerListener?) :
    DialogFragment(), TaskCloseResultsForm.TaskWorkLogFormInterface {

    /**
     * Assigned in setMenuVisibility and onViewCreated; reading it before either has run throws,
     * and setName relies on it being set.
     */
    lateinit var workOrder: WorkOrder
    /**
     * Nullable so it can be cleared in onDestroyView; every access goes through getBinding()?. and
     * silently does nothing while no view exists.
     */
    private var _binding: SignatureFragmentBinding? = null
    private fun getBinding(): SignatureFragmentBinding? {
        return _binding
    }

    /**
     * Replaced by the clear button, so the done handler always reads the bitmap of the canvas
     * currently shown.
     */
    private lateinit var myCanvasView: SignatureCanvasView

    /**
     * When the pager makes this page current, the work order is reloaded and the name refreshed;
     * if the view is not yet created, setName finds no binding and changes nothing, and
     * onViewCreated fills it later.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            workOrder = WorkOrderController.sharedInstance().getCurrentBulletinComplete()!!
            setName()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignatureFragmentBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the dialog window to full screen; when the fragment is embedded rather than
        // shown as a dialog, dialog is null and this is skipped.
        dialog?.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        changeStatusBarColor()
        setToolbar()
        // The double-bang throws if the controller has no current bulletin.
        workOrder = WorkOrderController.sharedInstance().getCurrentBulletinComplete()!!
        setName()


        getBinding()?.inputLayout?.hint =
            getString(if (isTechnician) R.string.Technician_signature else R.string.Customer_signature)
        getBinding()?.input?.setText(" ")
        // The name is filled by setName and is not meant to be edited.
        getBinding()?.contactInput?.isEnabled = false


        myCanvasView = SignatureCanvasView(requireContext())
        getBinding()?.signatureContainer?.addView(myCanvasView)

        // Clearing discards the old canvas and adds a fresh blank one instead of erasing the
        // drawing.
        getBinding()?.clearBtt?.setOnClickListener {
            getBinding()?.signatureContainer?.removeAllViews()
            myCanvasView = SignatureCanvasView(requireContext())
            getBinding()?.signatureContainer?.addView(myCanvasView)
        }

    }

    /**
     * Starts from the contact person's name; in technician mode it is replaced by the logged-in
     * rep's name, or an empty string when that rep is not found.
     */
    private fun setName() {
        var name: String? = workOrder.contactInformation?.getName()
        if (isTechnician) // not contact person but Tecnician!
        {
            val rep = RepController.find(RepController.getGUIDFromLoggedInUser())
            name = rep?.getName() ?: ""
        }
        getBinding()?.contactInput?.setText(name)
    }

    private fun setToolbar() {

        getBinding()?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        getBinding()?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor, requireContext().theme
            )
        )
        getBinding()?.toolbar?.setNavigationOnClickListener {
            listener?.goBack()
        }

        getBinding()?.toolbar?.setTitle(getString(if (isTechnician) R.string.Technician_signature else R.string.Customer_signature))
        getBinding()?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor, requireContext().theme
            )
        )

        getBinding()?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        getBinding()?.toolbar?.menu?.findItem(R.id.done_btt)?.icon
            ?.setTint(requireContext().getColor(R.color.fontColor))



        // Both branches resize the drawn bitmap to fit 300 by 400 while keeping its aspect ratio;
        // the double-bang throws if resizing returns null. Every click is reported as handled by
        // returning true.
        getBinding()?.toolbar?.setOnMenuItemClickListener {
            if (it?.itemId == R.id.done_btt) {
                if (isTechnician) {
                    WorkOrderController.sharedInstance().saveSignature(
                        BitmapUtils.resizeMaintainingScale(
                            myCanvasView.extraBitmap,
                            300,
                            400
                        )!!, true
                    )
                    listener?.goForward()
                } else {
                    finishWizard()
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    /**
     * Sets the closing date to now, saves the customer signature (flag false) and then decides
     * what to do with the linked task before advancing.
     */
    private fun finishWizard() {
        WorkOrderController.sharedInstance()
            .modifyClosingDate(WorkOrderController.sharedInstance().currentBulletinID, Date())
        WorkOrderController.sharedInstance().saveSignature(
            BitmapUtils.resizeMaintainingScale(
                myCanvasView.extraBitmap,
                300,
                400
            )!!, false
        )

        // No task GUID means there is no linked task, so the pager advances straight away.
        if (workOrder.taskGUID.isNotEmpty()) {
            val task = TaskController.sharedInstance().find(workOrder.taskGUID)
            if (task != null) {
                // A linked task with an empty title is filled from the work order (title,
                // description, end time now) and pushed; the callback's guid decides whether the
                // hours are attached to the pushed copy or to the local task.
                if (task.title.isEmpty()) {
                    task.title = getString(R.string.Service_insitu)
                    task.description = workOrder.serviceDescription

                    task.endAt = Date()
                    SyncOnDemandController.push(
                        TaskController.sharedInstance()
                            .update(task), SyncItem.tasks
                    ) { success, guid ->
                        if (guid != null) {
                            // On a returned guid, the pushed task is looked up and its GUID is
                            // written back into the work order, both in memory and through
                            // saveTaskGuid.
                            val pushedTask = TaskController.sharedInstance().find(guid)
                            if (pushedTask != null) {
                                workOrder.taskGUID = pushedTask.GUID
                                WorkOrderController.sharedInstance()
                                    .saveTaskGuid(workOrder.id, pushedTask.GUID)
                                if (workOrder.hours.isNotEmpty()) {
                                    // One work log is pushed per hour entry; sendWorkOrder runs in
                                    // the callback of the entry at the last index, whatever its
                                    // success. For 3 hours that is the callback of index 2, so
                                    // with no hours the else branch advances directly.
                                    workOrder.hours.forEachIndexed { index, workOrderHour ->
                                        val twl = TaskWorkLog()
                                        twl.taskGUID = pushedTask.GUID
                                        twl.repGUID = workOrderHour.repGUID
                                        twl.repName = workOrderHour.repInfo?.getName() ?: ""
                                        twl.date = workOrderHour.startDate
                                        // hours to seconds
                                        twl.timeSpent =
                                            (3600 * workOrderHour.difHours).toInt()
                                        twl.billable = workOrderHour.isInvoice
                                        twl.commuting = workOrderHour.commuting
                                        twl.bulletinGUID = workOrder.id
                                        // A commuting value of 1 gets the Commuting default text
                                        // and any other value gets Service_hour; the default
                                        // applies only when the hour's own description is empty.
                                        when (workOrderHour.commuting) {
                                            1 -> {
                                                twl.description = workOrderHour.description.ifEmpty {
                                                    getString(R.string.Commuting)
                                                }
                                            }
                                            else -> {
                                                twl.description = workOrderHour.description.ifEmpty {
                                                    getString(R.string.Service_hour)
                                                }
                                            }
                                        }
                                        SyncOnDemandController.push(
                                            TaskController.sharedInstance()
                                                .createWorkLog(twl), SyncItem.workLogs
                                        ) { _, _ ->
                                            if (index == workOrder.hours.size - 1) {
                                                sendWorkOrder()
                                            }

                                        }
                                    }
                                } else {
                                    sendWorkOrder()
                                }

                            }
                        } else {
                            // Without a guid, the logs are created locally against the original
                            // task GUID with no push, and the pager advances once the loop ends.
                            workOrder.hours.forEach { workOrderHour ->
                                val twl = TaskWorkLog()
                                twl.taskGUID = task.GUID
                                twl.repGUID = workOrderHour.repGUID
                                twl.repName = workOrderHour.repInfo?.getName() ?: ""
                                twl.date = workOrderHour.startDate
                                twl.timeSpent =
                                    (workOrderHour.difHours * 3600).toInt()
                                twl.billable = workOrderHour.isInvoice
                                twl.commuting = workOrderHour.commuting
                                twl.bulletinGUID = workOrder.id
                                when (workOrderHour.commuting) {
                                    1 -> {
                                        twl.description = workOrderHour.description.ifEmpty {
                                            getString(R.string.Commuting)
                                        }
                                    }
                                    else -> {
                                        twl.description = workOrderHour.description.ifEmpty {
                                            getString(R.string.Service_hour)
                                        }
                                    }
                                }
                                TaskController.sharedInstance()
                                    .createWorkLog(twl)
                            }
                            sendWorkOrder()
                        }
                    }
                } else {
                    // Tasks that are already completed are left alone; otherwise the edit
                    // permission is checked per task type, and types other than task and
                    // appointment count as not editable.
                    if (!task.isCompleted()) {
                        val hasTaskEditPermission =
                            when (task.type) {
                                TaskType.task -> {
                                    LoginController.sharedInstance()
                                        .hasPermissions(Permission.task_Edit)
                                }
                                TaskType.appointment -> {
                                    LoginController.sharedInstance()
                                        .hasPermissions(Permission.appointment_Edit)
                                }
                                else -> false
                            }
                        // With permission, the user chooses: later saves the hours and advances,
                        // while completing saves the hours and opens TaskCloseResultsForm, which
                        // reports back through dismissDialog to advance.
                        if (hasTaskEditPermission) {
                            CustomAlertDialog(requireContext()).apply {
                                setTitle(getString(R.string.Hey))
                                setMessage(getString(R.string.Hey_this_is_related_to_task) + ": " + task.title)
                                // Touching outside cannot dismiss the prompt, so one of the two
                                // buttons must be chosen.
                                setCanceledOnTouchOutside(false)

                                cancelButton(getString(R.string.do_it_later)) {
                                    saveHours(task)
                                    sendWorkOrder()
                                }

                                positiveButton(getString(R.string.mark_it_as_completed)) {
                                    saveHours(task)

                                    TaskCloseResultsForm(
                                        task,
                                        TaskWorkLog(),
                                        shouldCloseTask = true,
                                        listener = this@WorkOrderSendSignatureFrg
                                    )
                                        .show(
                                            parentFragmentManager.beginTransaction(),
                                            TaskCloseResultsForm.TAG
                                        )
                                }
                                show()
                            }

                        } else {
                            // Without edit permission the hours are still recorded on the task,
                            // just without offering to complete it.
                            saveHours(task)
                            sendWorkOrder()
                        }

                    } else {
                        sendWorkOrder()
                    }
                }
            } else {
                sendWorkOrder()
            }
        } else {
            sendWorkOrder()
        }

    }

    /**
     * Overwrites the task description with the service description, pushes the task, then pushes
     * one work log per hour; the push callbacks are empty, so callers advance without waiting for
     * any push to finish.
     */
    private fun saveHours(task: Task) {
        task.description = workOrder.serviceDescription
        SyncOnDemandController.push(
            TaskController.sharedInstance()
                .update(task), SyncItem.tasks
        ) { success, guid -> }
        workOrder.hours.forEach { workOrderHour ->
            val twl = TaskWorkLog()
            twl.taskGUID = task.GUID
            twl.repGUID = workOrderHour.repGUID
            twl.repName = workOrderHour.repInfo?.getName() ?: ""
            twl.date = workOrderHour.startDate
            // Same hours-to-seconds truncation as in finishWizard, e.g. 2.25 h becomes 8100
            // seconds.
            twl.timeSpent =
                (workOrderHour.difHours * 3600).toInt()
            twl.billable = workOrderHour.isInvoice
            twl.commuting = workOrderHour.commuting
            twl.bulletinGUID = workOrder.id
            when (workOrderHour.commuting) {
                1 -> {
                    twl.description =
                        workOrderHour.description.ifEmpty {
                            getString(R.string.Commuting)
                        }
                }
                else -> {
                    twl.description =
                        workOrderHour.description.ifEmpty {
                            getString(R.string.Service_hour)
                        }
                }
            }

            SyncOnDemandController.push(
                TaskController.sharedInstance().createWorkLog(twl), SyncItem.workLogs
            ) { success, guid -> }

        }
    }

    /**
     * Only advances the pager; nothing happens when the listener is null.
     */
    fun sendWorkOrder() {

        listener?.goForward()

    }


    /**
     * Called by TaskCloseResultsForm through TaskWorkLogFormInterface once it is done, so
     * completing the task also moves the pager forward.
     */
    override fun dismissDialog() {
        sendWorkOrder()
    }

    private fun changeStatusBarColor() {
        // The window must draw system bar backgrounds for the statusBarColor assignment below to
        // take effect.
        dialog?.window?.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        dialog?.window?.statusBarColor =
            resources.getColor(R.color.secondaryBackgroundColor, requireContext().theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view be released; later getBinding() calls
        // return null and their UI updates are skipped.
        _binding = null
    }

}
