/*
 * Builds a dialog form for creating or editing a Suspect that belongs to a campaign activity.
 * onAttach loads the reps the suspect can be assigned to. setupForm turns the suspect's current
 * values, or defaults for a new one, into sections of tagged FormRows. onValueChange copies each
 * edit back into the same Suspect object and marks the form dirty. The toolbar save action writes
 * the suspect through CampaignActivityController, pushes it with SyncOnDemandController, then
 * uploads any business card picture, and the ShouldReload listener is told to refresh after saves,
 * uploads and deletes.
 */
package net.alvedor.repcamp.ui.activityCampaigns.form

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.SuspectLikelihood
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

/**
 * The suspect passed in is edited in place by onValueChange and setupForm. inEditMode chooses
 * between update and create, decides whether rows are prefilled from the suspect, and decides
 * whether the delete button and the card picture row appear.
 */
class SuspectForm (var suspect: Suspect, var campaignActivityGUID: String, var inEditMode: Boolean = false, val listener: ShouldReload?) : FormBuilder() {



    companion object {
        val TAG = "SuspectForm"
    }

    /**
     * Called after a save finishes, after a card image upload succeeds, and after a delete,
     * whatever the delete outcome, so the caller can refresh its list.
     */
    interface ShouldReload {
        fun shouldReload()
    }

    /**
     * Row tags that onClickListener and onValueChange compare against row.tag to decide what a
     * click or edit means, so each value must stay unique within the form.
     */
    private enum class Tags(val value: String) {
        CARD_PIC("Card_Pic"),
        NAME("Name"),
        EMAIL("Email"),
        COMPANY("Company"),
        LANGUAGE("Language"),
        ALLOW_MARKETING("Allow_marketing"),
        LIKELIHOOD("Likelihood"),
        ATTENDED_BY("Attended_By"),
        COMMENT("Comment"),
        DELETE_BUTTON("Delete_button")
    }

    /**
     * Set only when the business card row is added in setupForm; updateImage reloads this row to
     * show the picked picture.
     */
    private var imageRow: FormRow? = null
    /**
     * Holds the bitmap delivered to updateImage. On its own it is enough to pass the empty-form
     * check in saveSuspect, and it is uploaded once the suspect push returns.
     */
    private var cardImage: Bitmap? = null
    /**
     * Flipped to true by any onValueChange. It decides whether saving does any work and whether
     * leaving the form asks for confirmation first.
     */
    private var somethingHasChanged = false
    /**
     * Set when a save starts and checked by saveSuspect and removeSuspect so a second tap cannot
     * start another save or delete; onAttach resets it.
     */
    private var performingAction = false
    /**
     * Filled by the coroutine started in onAttach, and read later by the attended-by row and by
     * FormUserHelper.
     */
    private lateinit var reps: ArrayList<Rep>

    /**
     * Routes the hardware back button through shouldDismiss, so unsaved edits get a discard prompt
     * instead of closing silently.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object: Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Shows a blocking loading dialog while the assignable reps are fetched, and resets the dirty
     * and busy flags for this attachment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch {
            somethingHasChanged = false
            performingAction = false
            // Loads reps allowed for Entity.lead; this list feeds both the initial attended-by
            // value and the rep picker.
            reps = RepController.getRepsToAssignTo(Entity.lead)

            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
    }


    /**
     * The title reflects the mode. Only the save_btt item triggers an action, but returning true
     * marks every menu click as handled.
     */
    private fun setToolbar() {
        binding.toolbar.title = getString(if(inEditMode) {
            R.string.Edit_suspect} else {
            R.string.New_suspect})

        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener { item ->
            if(item?.itemId == R.id.save_btt) {
                saveSuspect()
            }
            true
        }
    }

    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        // The business card picture row is only offered for new suspects, and only when the user
        // has Contact_Media_Create permission and the device reports some camera.
        if(!inEditMode) {
            if (LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Create)) {
                if(requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    form.formSection().apply {
                        addRow(FormRow(
                                tag = Tags.CARD_PIC.value,
                                type = FormRowTypes.businessCardImage
                        ).apply { imageRow = this })
                    }.also { form.addFormSection(it) }
                }
            }
        }

        form.formSection(getString(R.string.Main_information)).apply {
            addRow(FormRow(
                tag = Tags.NAME.value,
                type = FormRowTypes.plainText,
                title = getString(R.string.Name)
            ).apply {
                if(inEditMode) {
                    // Text rows get their initial text through displayText with a null value;
                    // onValueChange later receives plain Strings for them.
                    setRowValue(FormRowValueObject(value = null, displayText = suspect.name))
                }
            })

            addRow(FormRow(
                tag = Tags.EMAIL.value,
                type = FormRowTypes.email,
                title = getString(R.string.Email)
            ).apply {
                if(inEditMode) {
                    setRowValue(FormRowValueObject(value = null, displayText = suspect.email))
                }
            })

            addRow(FormRow(
                tag = Tags.COMPANY.value,
                type = FormRowTypes.plainText,
                title = getString(R.string.Company)
            ).apply {
                if(inEditMode) {
                    setRowValue(FormRowValueObject(value = null, displayText = suspect.companyName))
                }
            })
        }.also { form.addFormSection(it) }

        form.formSection(getString(R.string.Marketing)).apply {

            //Add a row for select language with a pop-up window.
            val languages = LanguageController.getAllLanguages(false)
            val itemsToSelect: ArrayList<FormRowValueObject> = ArrayList(languages.map {
                FormRowValueObject(
                    value = it.code,
                    displayText = it.name
                )
            })

            addRow(FormRow(
                tag = Tags.LANGUAGE.value,
                type = FormRowTypes.customSelector,
                title = getString(R.string.Language),
                spinnerArray = itemsToSelect
            ).apply {

                //Set initial language to user language when creating a new suspect.
                if(!inEditMode) {
                    // A new suspect gets the user's language written into the model here, so it is
                    // saved even if the row is never touched.
                    suspect.language = UserSettings.language.invoke()
                }

                // When the stored code is not a known language, the raw code is shown as both
                // value and text, for example "xx" appears as "xx".
                val findLanguage = LanguageController.findByCode(suspect.language)
                if(findLanguage != null) {
                    setRowValue(FormRowValueObject(findLanguage, findLanguage.name))
                } else {
                    setRowValue(FormRowValueObject(suspect.language, suspect.language))
                }
            })

            val gdpr = UserSettings.gdpr.invoke()

            // The marketing switch exists only when the GDPR setting is off; otherwise
            // suspect.allowMarketing is never changed by this form.
            if(!gdpr) {
                addRow(FormRow(
                    tag = Tags.ALLOW_MARKETING.value,
                    type = FormRowTypes.switch,
                    title = getString(R.string.Allow_marketing)
                ).apply {
                    if(inEditMode) {
                        // allowMarketing is stored as an Int: 1 turns the switch on, and any other
                        // number, such as 0 or 2, shows it off.
                        val compareValue = (suspect.allowMarketing == 1)
                        setRowValue(FormRowValueObject(value = compareValue, displayText = ""))
                    } else {
                        val compareValue = (UserSettings.sendMarketingDefaultCampaign.invoke() == 1)
                        setRowValue(FormRowValueObject(value = compareValue, displayText = ""))
                    }
                })
            }


            //Get all possible options for likelihood and setup them as objects.
            val itemsToSelectLikelihood: ArrayList<FormRowValueObject> = ArrayList()
            // The spinner lists cold, warm and hot in that fixed order. Each option's value is the
            // enum's value and its label comes from the controller's description.
            itemsToSelectLikelihood.add(FormRowValueObject(
                value = SuspectLikelihood.cold.value,
                displayText = CampaignActivityController.sharedInstance().getSuspectLikelihoodAsAux(SuspectLikelihood.cold).description
            ))
            itemsToSelectLikelihood.add(FormRowValueObject(
                value = SuspectLikelihood.warm.value,
                displayText = CampaignActivityController.sharedInstance().getSuspectLikelihoodAsAux(SuspectLikelihood.warm).description
            ))
            itemsToSelectLikelihood.add(FormRowValueObject(
                value = SuspectLikelihood.hot.value,
                displayText = CampaignActivityController.sharedInstance().getSuspectLikelihoodAsAux(SuspectLikelihood.hot).description
            ))

            addRow(FormRow(
                tag = Tags.LIKELIHOOD.value,
                type = FormRowTypes.spinner,
                title = getString(R.string.likelihood),
                spinnerArray = itemsToSelectLikelihood
            ).apply {
                if(inEditMode) {
                    setRowValue(FormRowValueObject(
                        value = suspect.likelihood.value,
                        displayText = CampaignActivityController.sharedInstance().getSuspectLikelihoodAsAux(suspect.likelihood).description
                    ))
                } else {
                    // A new suspect's spinner starts showing warm; suspect.likelihood is only
                    // written when onValueChange fires for this row.
                    setRowValue(FormRowValueObject(
                        value = SuspectLikelihood.warm.value,
                        displayText = CampaignActivityController.sharedInstance().getSuspectLikelihoodAsAux(SuspectLikelihood.warm).description
                    ))
                }
            })
        }.also { form.addFormSection(it) }

        form.formSection(getString(R.string.Attended_By)).apply {
            addRow(FormRow(
                tag = Tags.ATTENDED_BY.value,
                type = FormRowTypes.customSelector,
                title = getString(R.string.User)
            ).apply {
                // The row is prefilled only in edit mode and only when the stored attendedByGUID
                // matches one of the loaded reps; otherwise this step leaves the row empty.
                reps.firstOrNull { it.GUID == suspect.attendedByGUID && inEditMode }?.let {
                    setRowValue(FormRowValueObject(displayText = it.getName(), value = it))
                }

                // In either mode, an empty attendee falls back to the logged-in user's rep, and
                // that rep's GUID and name are written into the suspect so they are saved without
                // any edit.
                if(suspect.attendedByGUID.isEmpty()) {
                    RepController.getRepFromLoggedInUser()?.let {
                        setRowValue(FormRowValueObject(
                            displayText = it.getName(),
                            value = it
                        ))
                        suspect.attendedByName = it.getName()
                        suspect.attendedByGUID = it.GUID
                    }
                }
            })
        }.also { form.addFormSection(it) }

        form.formSection(getString(R.string.Comment)).apply {
            addRow(FormRow(
                tag = Tags.COMMENT.value,
                type = FormRowTypes.textArea,
                title = getString(R.string.Comment),
                textAreaHeight = 400
            ).apply {
                if(inEditMode) {
                    setRowValue(FormRowValueObject(value = null, displayText = suspect.comment))
                }
            })
        }.also { form.addFormSection(it) }

        // The red Remove button is only added when editing an existing suspect.
        if(inEditMode) {
            val redColor = R.color.dynamicRed
            form.formSection("", true).apply {
                addRow(FormRow(
                        tag = Tags.DELETE_BUTTON.value,
                        type = FormRowTypes.button,
                        buttonColor = redColor,
                        title = getString(R.string.Remove)
                ))
            }.also { form.addFormSection(it) }
        }

        // createForm runs after every section has been added, so all the optional sections above
        // are included.
        createForm()
    }

    /**
     * Dispatches by tag. Language uses the built-in selector, attended-by opens FormUserHelper
     * with the loaded reps and this form as listener, the card row opens the picture dialog, and
     * the delete button asks for confirmation. Other rows get only the base handling.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        clearFocus()

        if(row.tag == Tags.LANGUAGE.value) {
            openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
        } else if(row.tag == Tags.ATTENDED_BY.value) {
            FormUserHelper(
                title = row.title,
                reps = reps,
                row = row,
                rowPosition = rowPosition,
                sectionPosition = sectionPosition,
                listener = this
            ).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
        } else if(row.tag == Tags.CARD_PIC.value) {
            showPictureDialog(sectionPosition)
        } else if(row.tag == Tags.DELETE_BUTTON.value) {
            removeSuspect()
        }
    }

    override fun onValueChange(row: FormRow, value: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, value, rowPosition, sectionPosition)

        // Any edit marks the form dirty, even one that reports a null value and so changes nothing
        // in the suspect.
        somethingHasChanged = true

        if(value != null) {
            if(row.tag == Tags.NAME.value) {
                suspect.name = value as? String ?: ""
            } else if(row.tag == Tags.EMAIL.value) {
                suspect.email = value as? String ?: ""
            } else if(row.tag == Tags.COMPANY.value) {
                suspect.companyName = value as? String ?: ""
            } else if(row.tag == Tags.COMMENT.value) {
                suspect.comment = value as? String ?: ""
            } else if(row.tag == Tags.LIKELIHOOD.value) {
                val objectValue = value as? FormRowValueObject
                // A missing or non-Int selection falls back to 0 before being mapped by
                // SuspectLikelihood.getValue.
                suspect.likelihood = SuspectLikelihood.getValue(objectValue?.value as? Int ?: 0)
            } else if(row.tag == Tags.LANGUAGE.value) {
                val objectValue = value as? FormRowValueObject
                suspect.language = objectValue?.value as? String ?: ""

                // The selector row is reloaded so it shows the newly chosen language.
                reloadRow(row, objectValue)
            } else if(row.tag == Tags.ATTENDED_BY.value) {
                val objectValue = value as? FormRowValueObject
                val companyValue = objectValue?.value as? Rep
                // Only a Rep selection is accepted; the Rep object, its GUID and its name are
                // updated together so they cannot disagree.
                if(companyValue != null) {
                    suspect.attendedBy = companyValue
                    suspect.attendedByGUID = companyValue.GUID
                    suspect.attendedByName = companyValue.getName()
                    reloadRow(row, objectValue)
                }
            } else if (row.tag == Tags.ALLOW_MARKETING.value) {
                // The switch's Boolean is stored as 1 for true and 0 for anything else.
                suspect.allowMarketing = if(value == true) { 1 } else { 0 }
            }
        }
    }


    /**
     * Rejects a save when there is no card image and name, email, company and comment are all
     * empty. For example, a form with only a comment passes. If nothing changed since the form
     * opened, it just closes.
     */
    private fun saveSuspect() {
        if(cardImage == null && suspect.name.isEmpty() && suspect.email.isEmpty() && suspect.companyName.isEmpty() && suspect.comment.isEmpty()) {
            CustomToast.make(requireContext(), getString(R.string.You_must_fill_up_at_least_one_field), Toast.LENGTH_LONG, isError = true)
            return
        } else if(!performingAction) {
            performingAction = true
            if(somethingHasChanged) {
                val dialog = LoadingDialog(requireContext())
                dialog.startLoadingDialog(true)

                // update or create returns the GUID used for the push. A new suspect is linked to
                // campaignActivityGUID just before it is created.
                val suspectGUID: String =
                    if (inEditMode) {
                        CampaignActivityController.sharedInstance().update(suspect)
                    } else {
                        suspect.campaignActivityGUID = campaignActivityGUID
                        CampaignActivityController.sharedInstance().create(suspect)
                    }

                // If the push reports a GUID, the suspect is looked up by it and the image is
                // attached to that record; otherwise the local suspect.GUID is used. Either way,
                // the form closes without waiting for the image upload, and a successful upload
                // calls shouldReload a second time.
                SyncOnDemandController.push(singleObjectGUID = suspectGUID, syncItem = SyncItem.suspects, callback = { completed, guidFromOperation ->
                    if(guidFromOperation != null) {
                        val findSuspect = CampaignActivityController.sharedInstance().findSuspect(guidFromOperation)
                        if(findSuspect != null && cardImage != null) {
                            MediaController.sharedInstance().saveMediaAndPushToServer(imgData = cardImage!!, entity = Entity.suspect, mediaEntityGUID = findSuspect.GUID, callback = { uploaded, _ ->
                                if(uploaded) {
                                    listener?.shouldReload()
                                } else {
                                    // context is checked because the form has usually been
                                    // dismissed by the time the upload callback arrives.
                                    context?.let { CustomToast.make(it, it.getString(R.string.Couldnt_upload_image), isError = true) }
                                }

                            })
                        }

                        dialog.dismissDialog()
                        listener?.shouldReload()
                        // Qualified with this@SuspectForm because the local loading dialog named
                        // dialog shadows the fragment's own dialog.
                        this@SuspectForm.dialog?.dismiss()
                    } else {
                        if(cardImage != null) {
                            MediaController.sharedInstance().saveMediaAndPushToServer(imgData = cardImage!!, entity = Entity.suspect, mediaEntityGUID = suspect.GUID, callback = { uploaded, _ ->
                                if(uploaded) {
                                    listener?.shouldReload()
                                } else {
                                    context?.let { CustomToast.make(it, it.getString(R.string.Couldnt_upload_image), isError = true) }
                                }

                            })
                        }

                        dialog.dismissDialog()
                        listener?.shouldReload()
                        this@SuspectForm.dialog?.dismiss()
                    }
                })
            } else {
                // Here dialog is the fragment's dialog, because the local loading dialog only
                // exists in the other branch.
                dialog?.dismiss()
            }
        }
    }


    /**
     * After confirmation, deletes the suspect locally and then asks SyncOnDemandController to sync
     * suspect removals. The success toast appears only when the callback reports true, but both
     * outcomes reload the caller and close the form.
     */
    private fun removeSuspect() {
        if(!performingAction) {

            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.do_you_want_to_delete_this_suspect))
            dialog.cancelButton(getString(R.string.Cancel)) { }
            dialog.negativeButton(getString(R.string.Delete)) {

                val loading = LoadingDialog(requireContext())
                loading.startLoadingDialog(true)

                CampaignActivityController.sharedInstance().remove(suspect)

                SyncOnDemandController.remove(
                        syncItem = SyncItem.suspects, callback = {
                    if(it == true) {
                        CustomToast.make(requireContext(), getString(R.string.Suspect_removed_correctly), Toast.LENGTH_LONG)

                        listener?.shouldReload()

                        dismiss()
                        loading.dismissDialog()
                    } else {
                        listener?.shouldReload()

                        dismiss()
                        loading.dismissDialog()
                    }
                })
            }

            dialog.show()
        }
    }

    /**
     * Keeps the bitmap for upload on save and shows the picture's uri in the card row; nothing is
     * reloaded when that row was never added.
     */
    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        cardImage = bitmap
        reloadRow(imageRow, FormRowValueObject(value = uri))
    }

    /**
     * Closes straight away when nothing was edited; otherwise it asks first. Keep editing does
     * nothing, and Discard closes the form without saving.
     */
    private fun shouldDismiss() {
        if(!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)) { }
            dialog.negativeButton(getString(R.string.Discard)) {

                this.dialog?.dismiss()
            }

            dialog.show()
        }
    }
}
