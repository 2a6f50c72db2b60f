/*
 * Serializable reminder data carried in the alarm intent's bundle to MyNotification.
 */
package net.alvedor.repcamp.ui.generic.notifications

import java.io.Serializable

data class NotificationInfo(
    val title: String,
    val message: String,
    val notificationID: Int,
    val entity: String,
    val guid: String,
    val companyUserGUID: String?
): Serializable
