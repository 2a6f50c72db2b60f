/*
 * Represents a file, folder or web link attached to another entity, together with its local
 * download state and list UI state. getIcon picks a drawable from isFolder, location and
 * extension. toJSON builds request bodies of three sizes from the same fields, and toString dumps
 * them for tracing. created and dateModified are lateinit: toJSON checks created before reading
 * it, while toString reads both unchecked.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.Icons

class Media {
    var mediaGUID: String  = ""
    var entity: Entity = Entity.empty  // Entity type of the related entity
    var entityGUID: String  = ""
    var extension: String = ""
    var route: String = ""
    /**
     * The default sellerLevel is the same value MediaLevel.getValue returns for unknown integers.
     */
    var level: MediaLevel  = MediaLevel.sellerLevel
    var location: String  = ""
    var flag: LocalFlagMedia = LocalFlagMedia.notDownloaded
    var code: String  = ""
    var complementary: Int = 0
    var description: String  = ""
    var size: Double = 0.0
    var sizeHumanReadable: String = ""

    /**
     * Both checks are exact string matches, so a location such as "Web" or "sharepoint" makes
     * isLink and isLocal both false.
     */
    val isLink: Boolean get() = location == "web"
    val isLocal: Boolean get() = location == "local"
    var parent: String = ""
    var sortOrder: Int = 0
    var fileName: String = ""
    var isFolder = false
    lateinit var created: Date
    var updated: Date? = null
    lateinit var dateModified: Date

    /**
     * List screen state only; neither toJSON nor toString includes these two flags.
     */
    var isSelectedList: Boolean = false
    var isLoading: Boolean = false

    /**
     * Checks run in order: folders win over everything, then links get the url icon, then a
     * non-link with an empty location also gets the url icon, and only then is the extension
     * looked at.
     */
    fun getIcon(): Int {
        if (isFolder) { return R.drawable.folder_empty }
        if (!isLink) {
            if (location.isNullOrEmpty()) { return R.drawable.url }
            else {
                // The extension must be bare and lower-case to match. For example, "pdf" gives the
                // pdf icon, while "PDF" or ".pdf" fall to unknown; "ods" maps to document, not
                // spreadsheet.
                return when (extension) {
                        "sql" -> R.drawable.sql
                        "csv", "xls", "xlsx", "numbers" -> R.drawable.spreadsheet
                        "msi", "tar", "tgz", "gzip", "zip", "rar" -> R.drawable.zip
                        "wav", "mp3", "ogg" -> R.drawable.audio
                        "mp4", "mov", "mpg", "mpeg", "wmv" -> R.drawable.video
                        "png", "jpg", "jpeg", "gif", "ai", "svg", "svgz", "eps", "ps", "tif", "jpe", "tiff", "psd", "ico" -> R.drawable.image
                        "pdf" -> R.drawable.pdf
                        "doc", "docx", "odt", "pages", "rtf", "txt", "ini"  -> R.drawable.document
                        "ppt", "pptx", "keynote", "key" -> R.drawable.presentation
                        "eml", "msg" -> R.drawable.email
                        "omd", "smd", "prj" -> R.drawable.cosmos
                        "ods" -> R.drawable.document
                        else -> R.drawable.unknown
                    }
            }
        } else { /* is link */
            return R.drawable.url
        }
    }

    /**
     * Returns 0 for "alvedor" and null for anything unrecognized, including "web" and "local".
     * Callers must tell 0 apart from null.
     */
    fun getLocationIcon(): Int? {
        return when (location) {
            "sharepoint" -> { Icons.locationSharepointFilled.drawable }
            "drive.google" -> { Icons.locationGoogleDriveFilled.drawable }
            "dropbox" -> { Icons.locationDropboxFilled.drawable }
            "onedrive" -> { Icons.locationOneDriveFilled.drawable }
            "alvedor" -> { 0 }
            else -> { null }
        }
    }

    /**
     * Payload size depends on the flags: delete gives only id, update adds description and level,
     * and neither gives all fields. If both flags are true, delete wins because it is tested
     * first.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false, prepareForUpdateOnly: Boolean = false): JsonObject {
        var submitObject = JsonObject()
        submitObject.addProperty("id", mediaGUID)
        if (prepareForDeleteOnly) { return submitObject }
        submitObject.addProperty("description", description)
        // The level is sent as its number; for example, sellerLevel is sent as 50.
        submitObject.addProperty("level", level.value)
        if (prepareForUpdateOnly) { return submitObject }
        /* if is only for update then no props below should be set  */
        submitObject.addProperty("code", code)
        submitObject.addProperty("extension", extension)
        submitObject.addProperty("is_folder", if (isFolder) 1 else 0)
        submitObject.addProperty("size", size)
        submitObject.addProperty("route", route)
        submitObject.addProperty("complementary", complementary)
        submitObject.addProperty("parent", parent)
        submitObject.addProperty("file_name", fileName)
        submitObject.addProperty("sort_order", sortOrder)
        submitObject.addProperty("entity_id", entityGUID)
        // The entity is not sent as is: its stringValue is passed through
        // RelatedEntity.convertSQLiteEntityToMongoEntity first.
        submitObject.addProperty("entity", RelatedEntity.convertSQLiteEntityToMongoEntity(entity.stringValue))
        submitObject.addProperty("location", location)
        // created_at is left out entirely when created was never assigned, because reading it
        // would throw.
        if (::created.isInitialized) { submitObject.addProperty("created_at", dateToString(created)) }
        // Unlike created_at, updated_at is always present; a null updated is written as JSON null.
        submitObject.addProperty("updated_at", if (updated != null) dateToString(updated!!) else null)
        return submitObject
    }
    override fun toString(): String {
        // Builds "key: value, " pairs in field order, so the result ends with a trailing comma and
        // space.
        var traceMe: String = ""

        traceMe = traceMe + "GUID: " + mediaGUID + ", "
        traceMe = traceMe + "entity: " + entity.stringValue + ", "
        traceMe = traceMe + "entityGUID: " + entityGUID + ", "
        traceMe = traceMe + "ext: " + extension + ", "
        traceMe = traceMe + "route: " + route + ", "
        traceMe = traceMe + "sortOrder: " + sortOrder + ", "
        // Prints the enum name, such as "uploadPending", not its numeric flag.
        traceMe = traceMe + "flag: " + this.flag + ", "
        traceMe = traceMe + "code: " + this.code + ", "
        traceMe = traceMe + "complementary: " + this.complementary + ", "
        traceMe = traceMe + "desc: " + this.description + ", "
        traceMe = traceMe + "size: " + this.size + ", "
        traceMe = traceMe + "sizeHumanReadable: " + this.sizeHumanReadable + ", "
        traceMe = traceMe + "parent: " + this.parent + ", "
        traceMe = traceMe + "fileName: " + this.fileName + ", "
        // created and dateModified are read without an initialization check, so this throws if
        // either one is unset; a null updated prints "null".
        traceMe = traceMe + "created: " + dateToString(created, DateFormat.humanReadableComplete.format) + ", "
        traceMe = traceMe + "updated: " + (if (updated != null) { dateToString(updated!!, DateFormat.humanReadableComplete.format) } else null) + ", "
        traceMe = traceMe + "dateModified: " + dateToString(dateModified, DateFormat.humanReadableComplete.format) + ", "

        return  traceMe
    }
}
