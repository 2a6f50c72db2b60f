/*
 * Copies project records from a JSON array into the Projects SQLite table and reads them back as
 * Project objects. Every method first reassigns db from AppDelegate.db and does nothing when the
 * database is closed, so the readers then return null or an empty list. Writes go through
 * syncTransaction, and all reads share getValues to map a cursor row onto a Project.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Project
import net.alvedor.repcamp.domain.company.ProjectPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object ProjectRepository {
	lateinit var db : SQLiteDatabase
	
	/**
	 * Begins with BEGIN IMMEDIATE so the write lock is held from the start; on any exception it
	 * rolls back and rethrows, so the batch is stored whole or not at all.
	 */
	fun syncTransaction(dataArray: JsonArray) {
		db = AppDelegate.db!!
		if (db.isOpen) {
			
			db.execSQL("BEGIN IMMEDIATE TRANSACTION")
			try {
			
			for (json in dataArray) {
				val companyData = Gson().fromJson(json, ProjectPOJO::class.java)
				
				val insertParams = ContentValues()
				insertParams.put("GUID", companyData.GUID)
				insertParams.put("code", companyData.code)
				insertParams.put("name", companyData.name)
				insertParams.put("description", companyData.desc)
				insertParams.put("serieCode", companyData.serieCode)
				insertParams.put("public", companyData.isPublic)
				insertParams.put("status", companyData.status)
				insertParams.put("sortOrder", companyData.sortOrder)
				insertParams.put("isTopicRequired", companyData.isTopicRequired)
				insertParams.put("topicViewMethod", companyData.topicViewMethod)
				insertParams.put("created", companyData.created)
				insertParams.put("updated", companyData.updated)
				// dateModified records the local time of the sync, not a value taken from the
				// JSON.
				insertParams.put("dateModified", Date().dateToString())
				
				// replace inserts the row, or replaces an existing row whose unique key conflicts
				// with it, so syncing the same project again overwrites it.
				db.replace("Projects", null, insertParams)
			}
			
			db.execSQL("COMMIT TRANSACTION")
			} catch (e: Exception) {
				db.execSQL("ROLLBACK TRANSACTION")
				throw e
			}
		}
	}
	
	/**
	 * Returns the first row matching the GUID, and closes the cursor whether or not a row was
	 * found.
	 */
	fun find(GUID: String) : Project? {
		db = AppDelegate.db!!
		
		if (db.isOpen) {
			val register = db.rawQuery("SELECT * FROM Projects WHERE GUID=?", arrayOf(GUID))
			if (register.moveToFirst()) {
				val company = getValues(register)
				register.close()
				return company
			}
			register.close()
		}
		
		return null
	}
	
	/**
	 * Same lookup as find, keyed on code.
	 */
	fun findByCode(code: String) : Project? {
		db = AppDelegate.db!!
		
		if (db.isOpen) {
			val register = db.rawQuery("SELECT * FROM Projects WHERE code=?", arrayOf(code))
			if (register.moveToFirst()) {
				val company = getValues(register)
				register.close()
				return company
			}
			register.close()
		}
		
		return null
	}
	
	/**
	 * order is pasted into the ORDER BY clause as given, so it must be a valid SQL ordering such
	 * as the default sortOrder ASC.
	 */
	fun findAll(order: String = "sortOrder ASC") : ArrayList<Project> {
		var list : ArrayList<Project> = ArrayList()
		
		db = AppDelegate.db!!
		
		if (db.isOpen) {
			val register = db.rawQuery("SELECT * FROM Projects ORDER BY $order", null)
			if (register.moveToFirst()) {
				while (!register.isAfterLast) {
					val company = getValues(register)
					list.add(company)
					register.moveToNext()
				}
			}
			register.close()
		}
		
		return list
	}
	
	/**
	 * Copies each column only when the cursor value is non-null, so missing values keep Project's
	 * defaults; public is stored as an integer, and only 1 reads as true.
	 */
	private fun getValues(register: Cursor) : Project {
		val project = Project()
		
		register.getString("GUID")?.let{ project.GUID = it }
		register.getString("code")?.let{ project.code = it }
		register.getString("name")?.let{ project.name = it }
		register.getString("description")?.let{ project.desc = it }
		register.getString("serieCode")?.let{ project.serieCode = it }
		register.getInt("public")?.let{project.isPublic = it == 1}
		register.getInt("status")?.let{ project.status = it }
		register.getInt("sortOrder")?.let{ project.sortOrder = it }
		register.getInt("isTopicRequired")?.let{ project.isTopicRequired = it }
		register.getInt("topicViewMethod")?.let { project.topicViewMethod = TopicViewMethod.getValue(it) }
		register.getDate("created", DateFormat.RFC3339Format)?.let { project.created = it }
		register.getDate("updated", DateFormat.RFC3339Format)?.let { project.updated = it }
		register.getDate("dateModified", DateFormat.RFC3339Format)?.let { project.dateModified = it }
		
		return project
	}
}
