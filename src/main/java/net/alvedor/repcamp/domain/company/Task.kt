/*
 * Models a task or calendar appointment: its assignee, schedule, closing, audit, calendar and sync
 * data, plus helpers that turn these fields into display strings and status checks. The flags
 * pinned, private and allDay are stored as Int, and the helpers treat exactly 1 as true. toJSON
 * turns the object into the request payload, either in full or as an id-only payload for deletion.
 * A full toJSON call reads created and updated without checking them, so both must be set first;
 * isCreatedInitialized and isUpdatedInitialized let callers check this in advance.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.isInPast
import net.alvedor.repcamp.AlvedorKit.isSameDayAsDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.utils.extensions.separateTextBy

class Task() {
    var GUID = ""
    var parentGUID: String? = null

    var assigneeGUID = ""
    var assigneeName = ""
    var assignee: Rep? = null
    var assignedAt: Date? = null
    var assignedByGUID = ""
    var assignedBy: Rep? = null
    var assignedByName = ""

    // info
    var code = ""
    var title = ""
    var description = ""
    /**
     * Null means no estimate. getTimeBalanceInSeconds counts null as 0 and subtracts the work log
     * time from it.
     */
    var estimatedTime: Int? = null
    var billable: Int = 0
    var priority = CustServicePriority.major
    var type = TaskType.task
    var status: Aux? = null
    var location = ""
    var locationLatitude: Double? = null
    var locationLongitude: Double? = null
    var startAt: Date? = null
    var endAt: Date? = null
    var allDay: Int = 0
    var private: Int = 0
    var pinned: Int = 0
    var checkInLatitude: Double? = null
    var checkInLongitude: Double? = null
    var checkInTime: Date? = null

    var closeDate: Date? = null
    var closeDescription = ""
    var closeNotifyOwner: Boolean = false
    var closeResults: ArrayList<Aux> = ArrayList()

    var resultGUID: String? = null
    var resultEntity: String? = null
    var search: String? = null
    var flag: Int = 0
    var relatedEntity: Entity? = null
    var relatedEntityGUID: String? = null
    var relatedEntityName: String? = null

    var krSync: Int = 0
    var krAviso: String? = null
    var krTarea: String? = null

    var isReminderOn = 0
    var reminderMinutosBeforeStart = TaskMinutesReminder.onEvent
    var dateReminder: Date? = null

    lateinit var dateModified: Date

    var workLogTimeBalance: Int = 0
    var workLogTimeSpent: Int = 0
    var notificationID: Int = 0

    // audit
    var createdByGUID = ""
    var createdBy: Rep? = null
    var createdByName = ""
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. A full
     * toJSON call reads it, as it does updated.
     */
    lateinit var created: Date
    var updatedByGUID: String? = null
    var updatedBy: Rep? = null
    var updatedByName: String? = null
    lateinit var updated: Date

    // para relaciones con otras entidades 1:n, dependencia
    var relatedTo: ArrayList<TaskRelation> = ArrayList()
    var workLog: ArrayList<TaskWorkLog> = ArrayList()

    // calendario
    var isOnlineMeeting = 0
    var onlineMeetingProvider: String = ""
    var onlineMeetingUrl: String = ""

    var showAs: TaskShowAs = TaskShowAs.unknown

    var auxTypeCode = ""

    // external owner format
    var externalOwnerName: String = ""
    var externalOwnerEmail: String = ""

    var attendes: ArrayList<String> = ArrayList()

    var categoryCodes: ArrayList<String> = ArrayList()

    // sync
    var localFlag = LocalFlag.synchronized

    /**
     * Sets only the title and status. Every other field keeps its default, and created and updated
     * stay uninitialized.
     */
    constructor(title: String, status: Aux ) : this() {
        this.title = title
        this.status = status
    }

    fun isCreatedInitialized(): Boolean {
        // The property reference lets callers test a lateinit field without triggering the
        // exception that reading it would throw.
        return ::created.isInitialized
    }

    fun isUpdatedInitialized(): Boolean {
        return ::updated.isInitialized
    }

    fun isCompleted(): Boolean {
        // A null status or null code falls back to "" before TaskStatus decides.
        return TaskStatus.isCompleted(this.status?.code?:"")
    }

    fun isPinned(): Boolean {
        return pinned == 1
    }

    fun setAsPinned(pinned: Boolean) {
        this.pinned = if (pinned) 1 else 0
    }

    fun isPrivate(): Boolean {
        return private == 1
    }

    fun getCreatorAndAssignation(): String {
        // The result depends on which names can be found. With creator X and a different assignee
        // Y, it gives "X > Y " with a trailing space. When the creator GUID equals the assignee
        // GUID, it gives just "X". With no createdBy but a different assignee, it gives " > Y ".
        var creatorAndAssignationString = ""
        if (this.createdBy != null) {
            creatorAndAssignationString = createdBy?.getName() ?: ""
        }
        // The creator and assignee are compared by GUID. The names shown come from the resolved
        // Rep objects, so an unresolved assignee is left out even when the GUIDs differ.
        if (this.createdByGUID != this.assigneeGUID && this.assignee != null) {
            creatorAndAssignationString += " > " + assignee?.getName().orEmpty() + " "
        }
        return creatorAndAssignationString
    }

    fun getCreator(): String {
        var nameCreator = ""
        if (this.createdBy != null) {
            nameCreator = createdBy?.getName() ?: ""
        }
        return nameCreator
    }

    fun getAssignation(): String? {
        // The assignee is looked up through RepController by GUID, not through the assignee field.
        // When no rep is found, the result is "SYSTEM", so the method never actually returns null.
        var nameAssignation = "SYSTEM";
        val rep: Rep? = RepController.find(assigneeGUID)
        if (rep != null) {
            nameAssignation =  rep.getName()
        }
        return nameAssignation
    }

    fun existsLocation(): Boolean {
        // && binds tighter than ||. The check reads as: non-empty text, or both coordinates
        // present and both non-zero. Text "Office" with null coordinates gives true. Empty text
        // with latitude 0.0 and longitude 5.0 gives false.
        return (!this.location.isEmpty() || (this.locationLatitude != null && this.locationLongitude != null) &&  this.locationLatitude != 0.0 && this.locationLongitude != 0.0)
    }

    fun isOverdue(): Boolean {
        // Only the start date is checked, never endAt. A task with no start date is never overdue,
        // and neither is a completed one. The return inside let exits the whole method.
        this.startAt?.let {
            return it.isInPast() && !this.isCompleted()
        }
        return false
    }

    fun getStartDayHumanReadable(): String {
        // There are four cases. An all-day appointment shows its date and the localized "All day"
        // text. Any other appointment shows its start date and time, extended with its end when
        // one exists. Any other type shows only its start date and ignores endAt. A task with no
        // start shows the localized "No due date" text.
        var dateString: String
        this.startAt?.let {
            dateString = if (type == TaskType.appointment && allDay == 1) {
                "${it.dateToString(UserSettings.dateFormat(), TimeZoneType.local)} ${AppDelegate.res.getString(R.string.All_day)}"
            } else {
                var dateRange = it.dateToString(if (type == TaskType.appointment) UserSettings.dateFormatWithTime() else UserSettings.dateFormat(), TimeZoneType.local)
                if (type == TaskType.appointment) {
                    this.endAt?.let {
                        // The inner it shadows the start date, so the start is re-read from
                        // startAt. The end shows only its time when it falls on the same day as
                        // the start, and date plus time otherwise. The two parts are joined with "
                        // - ".
                        dateRange = dateRange.separateTextBy(it.dateToString(if (it.isSameDayAsDate(this.startAt!!)) UserSettings.dateFormatWithJustTime() else UserSettings.dateFormatWithTime(), TimeZoneType.local), " - ")
                    }
                }
                dateRange
            }
        } ?: run {
            // The let block returns Unit, not null, so this branch runs only when startAt is null.
            dateString = AppDelegate.res.getString(R.string.No_due_date)
        }

        return dateString
    }

    fun getTimeBalanceInSeconds(): Int {
        // Every work log entry is subtracted from the estimate, with a null timeSpent counting as
        // 0. An estimate of 3600 with entries of 1800 and null gives 1800. The result goes
        // negative once the logged time exceeds the estimate.
        var timeBalanceValue = estimatedTime ?: 0
        this.workLog.forEach { workLog ->
            timeBalanceValue -= workLog.timeSpent ?: 0
        }
        return timeBalanceValue
    }

    fun toJSON(prepareForDeleteOnly: Boolean = false, attendees: ArrayList<Rep> = ArrayList()): JsonObject {
        // With prepareForDeleteOnly set, the payload holds only "id". The attendees argument is
        // separate from the attendes strings, which are serialized as a plain array.
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", this.GUID)
        if (!prepareForDeleteOnly) {
            // Nullable values such as this one are written as JSON null through Gson's
            // addProperty, not left out.
            jsonObject.addProperty("parent_id", this.parentGUID)
            val jsonFirstObject = JsonObject()
            jsonFirstObject.addProperty("user", this.assigneeGUID)
            jsonFirstObject.addProperty("name", this.assigneeName)
            jsonFirstObject.addProperty("assigned_at", this.assignedAt?.dateToString())
            // An empty GUID is sent as JSON null instead of "".
            jsonFirstObject.addProperty("assigned_by",
                if (this.assignedByGUID.isNotEmpty()) this.assignedByGUID  else null)
            jsonFirstObject.addProperty("assigned_by_name", this.assignedByName)
            // Gson's JsonObject.add replaces an existing member. The "reps" array added further
            // down therefore takes the place of this object in the final payload.
            jsonObject.add("reps", jsonFirstObject)
            // info
            jsonObject.addProperty("code", this.code)
            jsonObject.addProperty("title", this.title)
            jsonObject.addProperty("description", this.description)
            jsonObject.addProperty("estimated_time", this.estimatedTime)
            jsonObject.addProperty("billable", this.billable)
            jsonObject.addProperty("priority", this.priority.value)
            jsonObject.addProperty("type", this.type.value)
            jsonObject.addProperty("status", this.status?.code)
            jsonObject.addProperty("location", this.location)
            jsonObject.addProperty("location_latitude", this.locationLatitude)
            jsonObject.addProperty("location_longitude", this.locationLongitude)
            jsonObject.addProperty("start_at", this.startAt?.dateToString())
            jsonObject.addProperty("end_at", this.endAt?.dateToString())
            jsonObject.addProperty("all_day", this.allDay)
            jsonObject.addProperty("private", this.private)
            jsonObject.addProperty("pinned", this.pinned)
            jsonObject.addProperty("check_in_latitude", this.checkInLatitude)
            jsonObject.addProperty("check_in_longitude", this.checkInLongitude)
            jsonObject.addProperty("check_in_time", this.checkInTime?.dateToString())
            // close
            jsonObject.addProperty("close_date", this.closeDate?.dateToString())
            jsonObject.addProperty("close_description", this.closeDescription)
            jsonObject.addProperty("result_id", this.resultGUID)
            jsonObject.addProperty("result_entity", this.resultEntity)
            jsonObject.addProperty("search", this.search)
            jsonObject.addProperty("flag", this.flag)
            this.relatedEntity?.let {
                // The related entity name is converted by RelatedEntity before sending. Without a
                // related entity, the key is still sent, as "".
                jsonObject.addProperty("related_entity", RelatedEntity.convertSQLiteEntityToMongoEntity(it.stringValue))
            } ?: kotlin.run {
                jsonObject.addProperty("related_entity", "")
            }
            jsonObject.addProperty("related_entity_id", this.relatedEntityGUID)
            jsonObject.addProperty("related_entity_name", this.relatedEntityName)
            jsonObject.addProperty("kr_sync", this.krSync)
            jsonObject.addProperty("kr_aviso", this.krAviso)
            jsonObject.addProperty("kr_tarea", this.krTarea)
            jsonObject.addProperty("is_reminder_on", this.isReminderOn)
            jsonObject.addProperty("reminder_minutes_before_start", this.reminderMinutosBeforeStart.value)
            jsonObject.addProperty("date_reminder", this.dateReminder?.dateToString())
            // simple array
            val jsonCategoryArray = JsonArray()
            this.categoryCodes.forEach { jsonCategoryArray.add(it) }
            jsonObject.add("category_codes", jsonCategoryArray)
            // simple array
            val jsonAttendesArray = JsonArray()
            this.attendes.forEach { jsonAttendesArray.add(it) }
            jsonObject.add("attendes", jsonAttendesArray)
            jsonObject.addProperty("is_online_meeting", this.isOnlineMeeting)
            jsonObject.addProperty("online_meeting_provider", this.onlineMeetingProvider)
            jsonObject.addProperty("online_meeting_url", this.onlineMeetingUrl)
            jsonObject.addProperty("show_as", this.showAs.value)
            jsonObject.addProperty("aux_type_code", this.auxTypeCode)

            // external owner format
            if (this.externalOwnerName.isNotEmpty() && this.externalOwnerEmail.isNotEmpty()) {
                val jsonOwnerExternalObject = JsonObject()
                jsonOwnerExternalObject.addProperty("name", this.externalOwnerName)
                jsonOwnerExternalObject.addProperty("email", this.externalOwnerEmail)
                jsonObject.add("external_owner", jsonOwnerExternalObject)
            }
            // rep array
            val jsonRepArray = JsonArray()
            // The first entry is always the assignee, marked "owner", even when assigneeGUID is
            // empty.
            val jsonFirstRepObject = JsonObject()
            jsonFirstRepObject.addProperty("user", this.assigneeGUID)
            jsonFirstRepObject.addProperty("name", this.assigneeName)
            jsonFirstRepObject.addProperty("relation", "owner")
            jsonFirstRepObject.addProperty("assigned_at", this.assignedAt?.dateToString())
            jsonFirstRepObject.addProperty("assigned_by",
                if (this.assignedByGUID.isNotEmpty()) this.assignedByGUID else null)
            jsonFirstRepObject.addProperty("assigned_by_name", this.assignedByName)
            jsonRepArray.add(jsonFirstRepObject)
            // a partir de aca se carga los attendes
            attendees.forEach {
                // Each attendee is marked "attendee". The assigned_at value is the task's own
                // assignedAt, and it is added only when the attendee's assigned field is non-null.
                val jsonNextRepObject = JsonObject()
                jsonNextRepObject.addProperty("user", it.GUID)
                jsonNextRepObject.addProperty("name", it.getName())
                jsonNextRepObject.addProperty("relation", "attendee")
                if (it.assigned != null) {
                    jsonNextRepObject.addProperty("assigned_at", this.assignedAt?.dateToString())
                }
                jsonRepArray.add(jsonNextRepObject)
            }
            jsonObject.add("reps", jsonRepArray)

            // audit
            jsonObject.addProperty("created_by", this.createdByGUID)
            jsonObject.addProperty("created_by_name", this.createdByName)
            // This throws if created was never set, and the next updated_at line does the same for
            // updated.
            jsonObject.addProperty("created_at", this.created.dateToString())
            jsonObject.addProperty("updated_by", this.updatedByGUID)
            jsonObject.addProperty("updated_by_name", this.updatedByName)
            jsonObject.addProperty("updated_at", this.updated.dateToString())
            val jsonResultsTypesArray = JsonArray()
            // Close results are sent as their codes only, under "results_types".
            this.closeResults.forEach {
                jsonResultsTypesArray.add(it.code)
            }
            jsonObject.add("results_types", jsonResultsTypesArray)

            // relation
            val jsonRelatedToArray = JsonArray()
            this.relatedTo.forEach {
                // Relations whose entity was never initialized are skipped silently, so related_to
                // can be shorter than relatedTo.
                if (it.isEntityInitialized) {
                    val jsonObjectRelatedTo = JsonObject()
                    jsonObjectRelatedTo.addProperty("entity", RelatedEntity.convertSQLiteEntityToMongoEntity(it.entity.stringValue))
                    jsonObjectRelatedTo.addProperty("entity_id", it.entityGUID)
                    jsonRelatedToArray.add(jsonObjectRelatedTo)
                }
            }
            jsonObject.add("related_to", jsonRelatedToArray)
        }
        return jsonObject
    }

}
