/*
 * Gson fills this from a task assignment record: who holds the task and who assigned it, each as a
 * GUID plus display name, with assigned_at kept as raw text.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class TaskAssigneePOJO {
    @SerializedName("user")
    var assigneeGUID: String = ""
    @SerializedName("name")
    var assigneeName: String = ""
    @SerializedName("assigned_at")
    var assignedAt: String = ""
    @SerializedName("assigned_by")
    var assignedByGUID: String = ""
    @SerializedName("assigned_by_name")
    var assignedByName: String = ""
}
