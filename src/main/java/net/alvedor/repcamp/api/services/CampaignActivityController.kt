/*
 * Acts as one shared entry point for campaign activity and suspect data, passing lookups and
 * searches straight to the repositories. Suspect writes go through create or update, which set the
 * local sync flag. Both then call saveSuspect, which stamps the update time, a default language
 * and the current rep before handing the record to SuspectRepository.addOrMod. The meta info
 * functions turn likelihood, suspect status and campaign activity status enums into Aux records
 * holding the value, a localized label and a colour class name.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.CampaignActivityRepository
import net.alvedor.repcamp.db.repositories.SuspectRepository
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Campaign
import net.alvedor.repcamp.domain.company.CampaignActivity
import net.alvedor.repcamp.domain.company.CampaignActivityStatus
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.SuspectLikelihood
import net.alvedor.repcamp.domain.company.SuspectStatus
import net.alvedor.repcamp.domain.company.UserSettings

class CampaignActivityController {
    companion object {
        /**
         * Holds the lazily created shared controller; dispose clears it so the next sharedInstance
         * call builds a new one.
         */
        private var INSTANCE: CampaignActivityController? = null
        fun sharedInstance(): CampaignActivityController {
            if (INSTANCE == null) {
                INSTANCE = CampaignActivityController()
            }
            return INSTANCE!!
        }
    }

    fun dispose() {
        INSTANCE = null
    }

    /**
     * pull is passed unchanged to the repository lookup and defaults to true.
     */
    fun findCampaignActivity(GUID: String, pull: Boolean = true): CampaignActivity? {
        return CampaignActivityRepository.find(GUID, pull)
    }

    fun search(filter: CampaignActivitySearchClause): Cursor? {
        return CampaignActivityRepository.search(filter)
    }

    fun findCampaign(campaignGUID: String): Campaign? {
        return CampaignActivityRepository.findCampaign(campaignGUID)
    }

    fun findSuspect(suspectGUID: String): Suspect? {
        return SuspectRepository.find(suspectGUID)
    }

    fun searchSuspects(filter: SuspectSearchClause, campaignActivityGUID: String): Cursor? {
        return SuspectRepository.search(filter, campaignActivityGUID)
    }

    /**
     * Gives the suspect a fresh random GUID and creation time, marks it as created locally, then
     * saves it and returns the new GUID. The !! requires a logged-in company; if no rep matches
     * its companyUserGUID, the creator fields are left as they were.
     */
    fun create(suspect: Suspect): String {
        suspect.apply {
            GUID = UUID.randomUUID().toString()
            created = Date()
            localFlag = LocalFlag.created
            RepController.find(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)?.let { rep ->
                suspect.createdByGUID = rep.GUID
                suspect.createdByName = rep.getName()
            }
        }
        saveSuspect(suspect)
        return suspect.GUID
    }

    /**
     * A suspect still flagged as created keeps that flag, so an edit made before it is synced is
     * not turned into a modification; any other flag becomes modified. Returns the existing GUID
     * unchanged.
     */
    fun update(suspect: Suspect): String {
        suspect.apply {
            localFlag =
                if (suspect.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified
        }
        saveSuspect(suspect)
        return suspect.GUID
    }

    /**
     * Marks the suspect for removal on the server through the repository, rather than dropping the
     * local record, which removeLocally does by GUID.
     */
    fun remove(suspect: Suspect) {
        SuspectRepository.needsToBeRemovedFromServer(suspect.GUID)
    }

    fun removeLocally(suspectGUID: String) {
        SuspectRepository.removeItLocally(suspectGUID)
    }

    /**
     * Final step shared by create and update: sets updated to now, fills an empty language from
     * UserSettings, records the current rep as updater when one is found, then adds or modifies
     * the record in the repository. Like create, it requires a logged-in company.
     */
    private fun saveSuspect(suspect: Suspect) {
        suspect.apply {
            updated = Date()
            if (this.language.isEmpty()) {
                this.language = UserSettings.language()
            }
            RepController.find(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)?.let { rep ->
                suspect.updatedByGUID = rep.GUID
                suspect.updatedByName = rep.getName()
            }
        }

        SuspectRepository.addOrMod(suspect)
    }

    //region meta info

    fun getSuspectLikelihoodAsAux(likelihood: SuspectLikelihood) =
        when (likelihood) {
            // Each likelihood maps to an Aux whose id is the enum value as a string, whose label
            // comes from string resources and whose colour is a label class name; cold gives
            // yellow, warm light orange and hot light red.
            SuspectLikelihood.cold ->
                Aux(SuspectLikelihood.cold.value.toString(),
                    AppDelegate.res.getString(R.string.Cold),
                    colour = "label-yellow"
                )
            SuspectLikelihood.warm ->
                Aux(SuspectLikelihood.warm.value.toString(),
                    AppDelegate.res.getString(R.string.Warm),
                    colour = "label-orange-light"
                )
            SuspectLikelihood.hot ->
                Aux(SuspectLikelihood.hot.value.toString(),
                    AppDelegate.res.getString(R.string.Hot),
                    colour = "label-red-light"
                )
        }

    /**
     * Maps each suspect status the same way as the likelihood mapping, with not classified yellow,
     * classified green and removed light red.
     */
    fun getSuspectStatusAsAux(status: SuspectStatus) =
        when (status) {
            SuspectStatus.notClassified ->
                Aux(SuspectStatus.notClassified.value.toString(),
                    AppDelegate.res.getString(R.string.suspect_status_not_classified),
                    colour = "label-yellow"
                )
            SuspectStatus.classified ->
                Aux(SuspectStatus.classified.value.toString(),
                    AppDelegate.res.getString(R.string.suspect_status_classified),
                    colour = "label_green"
                )
            SuspectStatus.removed ->
                Aux(SuspectStatus.removed.value.toString(),
                    AppDelegate.res.getString(R.string.suspect_status_removed),
                    colour = "label-red-light"
                )
        }

    /**
     * Every campaign activity status maps to an Aux with the enum value, a localized label and a
     * colour class name, except empty.
     */
    fun getCampaignStatusAsAux(status: CampaignActivityStatus) =
        when (status) {
            CampaignActivityStatus.opened ->
                Aux(CampaignActivityStatus.opened.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_opened),
                    colour = "label-yellow"
                )
            CampaignActivityStatus.started ->
                Aux(CampaignActivityStatus.started.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_started),
                    colour = "label-blue-light"
                )
            CampaignActivityStatus.paused ->
                Aux(CampaignActivityStatus.paused.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_paused),
                    colour = "label-yellow"
                )
            // The execution and validation queue states use orange and yellow, while the started,
            // execution and validation states use light blue.
            CampaignActivityStatus.executionQueue ->
                Aux(CampaignActivityStatus.executionQueue.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_execution_queue),
                    colour = "label_orange"
                )
            CampaignActivityStatus.execution ->
                Aux(CampaignActivityStatus.execution.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_execution),
                    colour = "label-blue-light"
                )
            CampaignActivityStatus.executed ->
                Aux(CampaignActivityStatus.executed.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_executed),
                    colour = "label-blue"
                )
            CampaignActivityStatus.validationQueue ->
                Aux(CampaignActivityStatus.validationQueue.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_validation_queue),
                    colour = "label-yellow"
                )
            CampaignActivityStatus.validation ->
                Aux(CampaignActivityStatus.validation.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_validation),
                    colour = "label-blue-light"
                )
            CampaignActivityStatus.error ->
                Aux(CampaignActivityStatus.error.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_error),
                    colour = "label-red-light"
                )
            CampaignActivityStatus.finished ->
                Aux(CampaignActivityStatus.finished.value,
                    AppDelegate.res.getString(R.string.camp_activity_status_finished),
                    colour = "label_green"
                )
            // Empty is the one status with no entry, so the whole when expression, and thus this
            // function's result, is nullable.
            CampaignActivityStatus.empty -> null
        }

// endregion

}
