/*
 * Holds what one task display cell shows, chosen by its TaskCellType: text fields, an optional
 * colour and optional linked records.
 */
package net.alvedor.repcamp.api.services

import java.util.ArrayList

import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskWorkLog

/**
 * Only type lacks a default, so a cell can be built from its type alone; each instance gets its
 * own empty users list.
 */
data class TaskUIElements(var type: TaskCellType,
                          var title: String = "",
                          var rowTitle: String = "",
                          var rowContent: String = "",
                          var rowContentColor: Int? = null,
                          var related: TaskRelation? = null,
                          var result: Aux? = null,
                          var worklog: TaskWorkLog? = null,
                          var users: ArrayList<Rep> = arrayListOf())
