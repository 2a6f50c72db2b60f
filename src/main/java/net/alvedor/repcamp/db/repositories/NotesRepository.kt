/*
 * Stores and queries notes in the SQLite "Notes" table, converting between Note objects and rows.
 * Every method first takes the current database from AppDelegate.db and does nothing, or returns
 * null, false, 0 or an empty list, when it is closed. The localFlag column carries sync state:
 * notes marked removed stay hidden from reads until the server confirms them and
 * removeFlaggedWithGUID deletes them. Rows are turned back into Note objects only through
 * getValues.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object NotesRepository {

    /**
     * Reassigned from AppDelegate.db at the start of each method, so its value is whatever the
     * last call saw; the !! there throws if AppDelegate.db is null.
     */
    lateinit var db : SQLiteDatabase

    /**
     * Writes every Note field, so callers must pass a fully populated note rather than a partial
     * update.
     */
    fun createOrUpdateNote(note : Note){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if (db.isOpen){
            val vals = ContentValues()
            vals.put("noteGUID",note.GUID)
            vals.put("code",note.code)
            vals.put("relatedGUID",note.relatedGUID)
            vals.put("relatedType",note.relatedEntity.value)
            vals.put("header",note.header)
            vals.put("content",note.content)
            // getValues parses created and updated with RFC3339Format, so the strings written here
            // must be readable in that format or the fields keep the Note defaults on load.
            vals.put("created",note.created.dateToString())
            vals.put("alertOnOrder",note.alertOnOrder)
            vals.put("alertOnWorkorder",note.alertOnWorkorder)
            vals.put("localFlag",note.localFlag.intValue)
            vals.put("ownerGUID",note.ownerGUID)
            vals.put("ownerCode",note.ownerCode)
            vals.put("ownerName",note.ownerName)
            vals.put("private",note.isPrivate)
            vals.put("updatedBy",note.updatedBy)
            vals.put("updatedByName",note.updatedByName)
            vals.put("updated",note.updated.dateToString())

            // replace inserts the row, or on a unique-constraint conflict deletes the old row and
            // inserts this one, so it both creates and updates.
            db.replace("Notes",null,vals)
        }
    }

    /**
     * Rekeys a locally created note to its server GUID and code and marks it synchronized;
     * afterwards find(localGUID) returns null.
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID : String,code : String){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            db.execSQL("UPDATE Notes SET noteGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE noteGUID=?", arrayOf(serverGUID,code,localGUID))
        }
    }

    /**
     * Returns only the first matching row, or null when there is none or the database is closed.
     */
    fun find(GUID : String) : Note?{
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            var note : Note?
            val cursor = db.rawQuery("SELECT * FROM Notes WHERE noteGUID=?", arrayOf(GUID))
            if (cursor.moveToFirst()){
                note = getValues(cursor)
                cursor.close()
                return note
            }
            cursor.close()
            return null
        }
        return null
    }

    /**
     * Existence check with LIMIT 1. It applies the same removed-flag and privacy filters as
     * getWhereClauses but never the alert filters.
     */
    fun entityHasNotes(relatedGUID : String, relatedEntity: NoteRelatedEntity) : Boolean {
        val company = LoginController.sharedInstance().loggedInCompany!!
        val companyUserGUID = company.companyUserGUID
        val query = "SELECT * FROM Notes WHERE relatedGUID = ?  AND relatedType = '${relatedEntity.value}' AND localFlag > ${LocalFlag.removed.intValue} AND (private = 0 OR (private = 1 AND ownerGUID = ?)) LIMIT 1"

        var gotNotes = false
        db = net.alvedor.repcamp.AppDelegate.db!!
        if (db.isOpen){
            val cursor = db.rawQuery(query, arrayOf(relatedGUID, companyUserGUID))
            gotNotes = cursor.moveToFirst()
            cursor.close()
        }
        return gotNotes
    }

    /**
     * The first non-empty key, checked in the order relatedGUID, orderInternalID,
     * bulletinInternalID, picks the query. The two join variants find notes on the products of an
     * order or bulletin and also select the product code and name.
     */
    fun getNotes(relatedGUID : String, orderInternalID : String = "", bulletinInternalID: String = "", relatedEntity : NoteRelatedEntity, alertOnOrder: Boolean = false, alertOnWorkorder: Boolean = false) : ArrayList<Note> {
        val company = LoginController.sharedInstance().loggedInCompany!!
        val companyUserGUID = company.companyUserGUID

        val notes = ArrayList<Note>()
        var query = ""
        if (relatedGUID.isNotEmpty()){
            query = "SELECT * FROM Notes n WHERE 1=1 ${getWhereClauses(relatedGUID,relatedEntity,companyUserGUID,alertOnOrder,alertOnWorkorder)}"
        }
        else if (orderInternalID.isNotEmpty()){
            // Because of the inner join, a note appears once per order line whose productGUID
            // matches its relatedGUID.
            query = "SELECT n.*, ol.code AS productCode, ol.name AS productName FROM Notes n INNER JOIN OrderLines ol ON n.relatedGUID = ol.productGUID WHERE ol.orderInternalID = ${DatabaseUtils.sqlEscapeString(orderInternalID)} ${getWhereClauses(relatedEntity = relatedEntity,companyUserGUID = companyUserGUID, alertOnOrder = alertOnOrder, alertOnWorkorder = alertOnWorkorder)}"
        }
        else if (bulletinInternalID.isNotEmpty()){
            query = "SELECT n.*, p.code AS productCode, p.name AS productName FROM Notes n INNER JOIN BulletinMaterials bm ON n.relatedGUID = bm.productGUID INNER JOIN Products p ON p.productGUID = n.relatedGUID WHERE bm.bulletinInternalID = ${DatabaseUtils.sqlEscapeString(bulletinInternalID)} ${getWhereClauses(relatedEntity = relatedEntity,companyUserGUID = companyUserGUID, alertOnOrder = alertOnOrder, alertOnWorkorder = alertOnWorkorder)}"
        }

        db = net.alvedor.repcamp.AppDelegate.db!!
        if (db.isOpen){
            val cursor = db.rawQuery(query,null)
            if (cursor.moveToFirst()){
                while(!cursor.isAfterLast){
                    val note = getValues(cursor)

                    // Only the join queries have productCode and productName columns, so they are
                    // read only when the note came from an order or bulletin.
                    if (orderInternalID.isNotEmpty() || bulletinInternalID.isNotEmpty()){
                        cursor.getString("productCode")?.let{
                            note.relatedCode = it
                        }
                        cursor.getString("productName")?.let{
                            note.relatedName = it
                        }
                    }

                    notes.add(note)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return notes
    }

    /**
     * Builds the same three queries as getNotes but selects COUNT(noteGUID), so with the join
     * variants each matching order line or bulletin material row adds to the count.
     */
    fun countNotes(relatedGUID : String = "", orderInternalID: String = "", bulletinInternalID: String = "", relatedEntity : NoteRelatedEntity, alertOnOrder: Boolean = false, alertOnWorkorder: Boolean = false) : Int{
        val company = LoginController.sharedInstance().loggedInCompany!!
        val companyUserGUID = company.companyUserGUID
        var notesCount = 0

        var query = ""
        if (relatedGUID.isNotEmpty()){
            query = "SELECT COUNT(noteGUID) AS totalItems FROM Notes n WHERE 1=1 ${getWhereClauses(relatedGUID,relatedEntity,companyUserGUID,alertOnOrder,alertOnWorkorder)}"
        }
        else if (orderInternalID.isNotEmpty()){
            query = "SELECT COUNT(noteGUID) AS totalItems FROM Notes n INNER JOIN OrderLines ol ON n.relatedGUID = ol.productGUID WHERE ol.orderInternalID = ${DatabaseUtils.sqlEscapeString(orderInternalID)} ${getWhereClauses(relatedEntity = relatedEntity,companyUserGUID = companyUserGUID, alertOnOrder = alertOnOrder, alertOnWorkorder = alertOnWorkorder)}"
        }
        else if (bulletinInternalID.isNotEmpty()){
            query = "SELECT COUNT(noteGUID) AS totalItems FROM Notes n INNER JOIN BulletinMaterials bm ON n.relatedGUID = bm.productGUID INNER JOIN Products p ON p.productGUID = n.relatedGUID WHERE bm.bulletinInternalID = ${DatabaseUtils.sqlEscapeString(bulletinInternalID)} ${getWhereClauses(relatedEntity = relatedEntity,companyUserGUID = companyUserGUID, alertOnOrder = alertOnOrder, alertOnWorkorder = alertOnWorkorder)}"
        }

        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery(query, null)
            // Any exception while reading leaves notesCount at 0.
            try {
                if (cursor.moveToFirst()){
                    cursor.getInt("totalItems")?.let {
                        notesCount = it
                    }
                    cursor.close()
                }
            }
            catch (e : Exception){

            }
        }
        return notesCount
    }

    /**
     * Returns a fragment that begins with AND, which is why the callers put "1=1" or a join
     * condition first, and ends with ORDER BY, so it must come last in the query. Example:
     * relatedGUID "abc" with both alerts false gives relatedType, relatedGUID = 'abc', localFlag
     * and privacy conditions, then ORDER BY n.created DESC.
     */
    private fun getWhereClauses(relatedGUID: String = "", relatedEntity: NoteRelatedEntity, companyUserGUID: String, alertOnOrder: Boolean = false, alertOnWorkorder: Boolean = false) : String{
        var query = ""
        query += " AND n.relatedType = '${relatedEntity.value}' "
        if (relatedGUID.isNotEmpty()){
            query += " AND relatedGUID = ${DatabaseUtils.sqlEscapeString(relatedGUID)} "
        }
        // Hides notes whose flag value is not greater than removed, which includes notes
        // soft-deleted by needsToBeRemovedFromServer.
        query += " AND n.localFlag > ${LocalFlag.removed.intValue} "
        // A private note is visible only to the company user who owns it, and a non-private note
        // is visible to all.
        query += "AND (n.private = 0 OR (n.private = 1 AND n.ownerGUID = ${DatabaseUtils.sqlEscapeString(companyUserGUID)}))"
        if (alertOnOrder){
            query += " AND n.alertOnOrder = 1 "
        }
        if (alertOnWorkorder){
            query += " AND n.alertOnWorkorder = 1 "
        }
        query += " ORDER BY n.created DESC"
        return query
    }

    /**
     * Soft delete: the row stays, so findForServerUpload can still return it with the removed
     * flag, while getNotes, countNotes and entityHasNotes stop showing it.
     */
    fun needsToBeRemovedFromServer(GUID: String){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            val vals = ContentValues()
            vals.put("localFlag", LocalFlag.removed.intValue)
            db.update("Notes",vals,"noteGUID=?",arrayOf(GUID))
        }
    }

    /**
     * Hard delete by GUID, whatever the note's localFlag is.
     */
    fun removeItLocally(GUID: String){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            db.delete("Notes","noteGUID=?", arrayOf(GUID))
        }
    }

    /**
     * Deletes only rows that still carry the removed flag, so a listed note whose flag has changed
     * since is kept.
     */
    fun removeFlaggedWithGUID(GUIDS : ArrayList<String>){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            db.delete("Notes","noteGUID IN (${GUIDS.joinToString(",") { DatabaseUtils.sqlEscapeString(it) }}) AND localFlag=${LocalFlag.removed.intValue}",null)
        }
    }

    /**
     * Returns every note whose localFlag is one of the given flags. The ints are joined into a
     * quoted IN list, for example flags with values 1 and 2 give IN ('1','2').
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Note> {
        val notes = ArrayList<Note>()
        val convertedFlags = ArrayList<String>()

        for (localFlag in localFlags) {
            convertedFlags.add(localFlag.intValue.toString())
        }

        db = net.alvedor.repcamp.AppDelegate.db!!
        if (db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM Notes WHERE localFlag IN ('${convertedFlags.joinToString("','")}') ",null)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    notes.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return notes
    }

    /**
     * Changes only the alertOnOrder column and leaves localFlag as it is.
     */
    fun updateAlertOnOrder(noteGUID : String, alert : Int){
        db = net.alvedor.repcamp.AppDelegate.db!!
        if(db.isOpen){
            val vals = ContentValues()
            vals.put("alertOnOrder", alert)
            db.update("Notes",vals,"noteGUID=?",arrayOf(noteGUID))
        }
    }

    /**
     * Reads columns by name, so extra columns such as productCode are ignored here. Each field is
     * set only when the cursor helper returns non-null; otherwise the default from Note() stays.
     */
    private fun getValues(register : Cursor) : Note{
        val note = Note()

        register.getString("noteGUID")?.let{
            note.GUID = it
        }
        register.getString("code")?.let{
            note.code = it
        }
        register.getString("relatedGUID")?.let{
            note.relatedGUID = it
        }
        register.getString("relatedType")?.let{
            // Converts the stored relatedType text back to the enum through
            // NoteRelatedEntity.getValue, the reverse of the relatedEntity.value written in
            // createOrUpdateNote.
            note.relatedEntity = NoteRelatedEntity.getValue(it)
        }
        register.getString("header")?.let{
            note.header = it
        }
        register.getString("content")?.let{
            note.content = it
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let{
            note.created = it
        }
        register.getInt("alertOnOrder")?.let {
            note.alertOnOrder = it
        }
        register.getInt("alertOnWorkorder")?.let {
            note.alertOnWorkorder = it
        }
        register.getInt("localFlag")?.let {
            // The stored int is mapped back to a LocalFlag, the reverse of intValue.
            note.localFlag = LocalFlag.getValue(it)
        }
        register.getString("ownerGUID")?.let{
            note.ownerGUID = it
        }
        register.getString("ownerCode")?.let{
            note.ownerCode = it
        }
        register.getString("ownerName")?.let{
            note.ownerName = it
        }
        register.getInt("private")?.let{
            note.isPrivate = it
        }
        register.getString("updatedBy")?.let{
            note.updatedBy = it
        }
        register.getString("updatedByName")?.let{
            note.updatedByName = it
        }
        register.getDate("updated",DateFormat.RFC3339Format)?.let{
            note.updated = it
        }

        return note
    }

}
