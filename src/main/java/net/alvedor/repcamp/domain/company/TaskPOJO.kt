/*
 * Gson-mapped record of a task exchanged as JSON, with each property bound to a snake_case key.
 * Text defaults to an empty string, numbers default to 0, and the nullable fields default to null.
 * Because the class has a no-argument constructor, a key missing from the JSON leaves its default
 * in place. Dates stay as strings and are not parsed here.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class TaskPOJO {

    /**
     * Reading accepts either "_id" or "id" as the key, and writing always emits "_id". If a JSON
     * object carries both, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "_id", alternate = ["id"]) var GUID = ""
    @SerializedName("code") var code = ""
    @SerializedName("close_date") var closeDate: String? = null
    @SerializedName("close_description") var closeDescription = ""
    @SerializedName("created_at") var created = ""
    @SerializedName("created_by") var createdByGUID = ""
    @SerializedName("created_by_name") var createdByName = ""
    @SerializedName("date_reminder") var dateReminder: String? = null
    @SerializedName("description") var description = ""
    @SerializedName("end_at") var endAt: String? = null
    /**
     * This is a nullable Int, so a missing estimate (null) stays distinct from an estimate of 0.
     */
    @SerializedName("estimated_time") var estimatedTime: Int? = null
    @SerializedName("kr_aviso") var krAviso: String? = null
    @SerializedName("kr_sync") var krSync = 0
    @SerializedName("kr_tarea") var krTarea: String? = null
    @SerializedName("location") var location = ""
    @SerializedName("priority") var priority = 0
    @SerializedName("related_entity") var relatedEntity: String? = null
    @SerializedName("related_entity_id") var relatedEntityGUID: String? = null
    @SerializedName("related_entity_name") var relatedEntityName: String? = null
    @SerializedName("result_entity") var resultEntity: String? = null
    @SerializedName("result_id") var resultGUID: String? = null
    @SerializedName("start_at") var startAt: String? = null
    @SerializedName("status") var status = ""
    @SerializedName("title") var title = ""
    @SerializedName("type") var type = ""
    @SerializedName("updated_at") var updated = ""
    @SerializedName("updated_by") var updatedByGUID: String? = null
    @SerializedName("updated_by_name") var updatedByName: String? = null

    @SerializedName("parent_id") var parentGUID: String? = null
    @SerializedName("flag") var flag = 0
    /**
     * This is an Int, not a Boolean, so Gson reads the key only as a number, and a JSON true or
     * false here fails to parse.
     */
    @SerializedName("is_reminder_on") var isReminderOn = 0
    @SerializedName("reminder_minutes_before_start") var reminderMinutosBeforeStart = 0

    @SerializedName("is_online_meeting") var isOnlineMeeting = 0
    @SerializedName("online_meeting_provider") var onlineMeetingProvider = ""
    @SerializedName("online_meeting_url") var onlineMeetingUrl = ""
    @SerializedName("all_day") var allDay = 0
    /**
     * `private` is a modifier keyword, so Kotlin allows it as a property name, and it maps to the
     * JSON key "private".
     */
    @SerializedName("private") var private: Int = 0
    @SerializedName("show_as") var showAs = ""
    /**
     * The coordinates are nullable, so a task without a position has no coordinates rather than a
     * 0,0 point.
     */
    @SerializedName("location_longitude") var locationLongitude: Double? = null
    @SerializedName("location_latitude") var locationLatitude: Double? = null
    @SerializedName("check_in_time") var checkInTime: String? = null
    @SerializedName("check_in_longitude") var checkInLongitude: Double? = null
    @SerializedName("check_in_latitude") var checkInLatitude: Double? = null
    @SerializedName("billable") var billable = 0

    @SerializedName("search") var search = ""
    @SerializedName("aux_type_code") var auxTypeCode = ""

}
