/*
 * Creates, updates, looks up and removes notes through NotesRepository, stamping owner and editor
 * details from the LoginController session. createNote and updateNote both go through saveNote,
 * which sets the update time and editor before the repository write. localFlag tracks the note's
 * local state: a note created locally stays created through later edits. Removing such a note only
 * deletes it locally, while any other note is marked for removal from the server.
 */
package net.alvedor.repcamp.api.services

import java.util.Date
import java.util.UUID

import net.alvedor.repcamp.db.repositories.NotesRepository
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity

object NoteController {

    fun findNote(noteGUID: String) : Note? {
        return NotesRepository.find(noteGUID)
    }

    fun hasNotes(relatedGUID: String, relatedEntity: NoteRelatedEntity) : Boolean {
        return NotesRepository.entityHasNotes(relatedGUID, relatedEntity)
    }

    fun countNotes(relatedGUID: String = "", orderInternalID: String = "", bulletinInternalID: String = "", relatedEntity: NoteRelatedEntity, alertOnOrder: Boolean = false, alertOnWorkorder: Boolean = false) : Int {
        return NotesRepository.countNotes(relatedGUID, orderInternalID, bulletinInternalID, relatedEntity, alertOnOrder, alertOnWorkorder)
    }

    fun getNotes(relatedGUID: String = "", orderInternalID: String = "", bulletinInternalID: String = "", relatedEntity: NoteRelatedEntity, alertOnOrder: Boolean = false, alertOnWorkorder: Boolean = false) : ArrayList<Note> {
        return NotesRepository.getNotes(relatedGUID, orderInternalID, bulletinInternalID, relatedEntity, alertOnOrder, alertOnWorkorder)
    }

    fun createNote(note: Note, relatedGUID: String, relatedEntity: NoteRelatedEntity): String {
        // Any GUID the caller set is overwritten with a new random UUID, which is also the return
        // value.
        note.GUID = UUID.randomUUID().toString()
        note.relatedEntity = relatedEntity
        note.relatedGUID = relatedGUID
        // A logged-in company is required here. A missing user only empties ownerName, though
        // saveNote then dereferences the user with !!.
        note.ownerGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        note.ownerName = LoginController.sharedInstance().loggedInUser?.getName() ?: ""
        note.created = Date()
        note.localFlag = LocalFlag.created
        saveNote(note)
        return note.GUID
    }

    fun updateNote(note: Note): String {
        // A note still flagged created keeps that flag, so only a note that was not created
        // locally becomes modified.
        note.localFlag = if (note.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified
        saveNote(note)
        return note.GUID
    }

    private fun saveNote(note: Note) {
        note.updated = Date()
        note.updatedBy = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        note.updatedByName = LoginController.sharedInstance().loggedInUser!!.getName()

        NotesRepository.createOrUpdateNote(note)
    }

    fun removeNote(note: Note) {
        if (note.localFlag == LocalFlag.created) {
            NotesRepository.removeItLocally(note.GUID)
        } else {
            NotesRepository.needsToBeRemovedFromServer(note.GUID)
        }
    }
}
