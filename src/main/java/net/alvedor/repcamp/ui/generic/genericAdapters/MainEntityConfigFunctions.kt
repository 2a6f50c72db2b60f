/*
 * Binds domain records such as opportunities, contacts, leads, cases, accounts, campaign
 * activities, suspects, orders or quotes and work orders onto one shared card layout. Each public
 * config method derives its text, colored labels, owner and assigned reps from the item, often
 * through controller, repository and UserSettings lookups. It then passes everything to the
 * private fill, which finds the card's child views by id and sets their text, tints and
 * visibility. Every label is an AuxConfig whose color is a color resource id, resolved later with
 * context.getColor. The caller's callback receives the card view from fill before any content is
 * written.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.TopicViewMethod
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.CaseItem
import net.alvedor.repcamp.domain.company.CampaignActivity
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.Project
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getInitials
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * Holds no state; every value comes from the arguments and from the controller, repository and
 * settings lookups made during each call.
 */
object MainEntityConfigFunctions {
    /**
     * Fills an opportunity list row. The body lines are likelihood, estimated amount and estimated
     * quantity (each only when greater than zero), then the estimated close date when set, then
     * the city, appended in that order with newline separators. A likelihood of 40, for example,
     * gives the likelihood label followed by ': 40%'. The status pill is optional and the bottom
     * row is always hidden.
     */
    fun configOpportunityItem(
        item: OpportunityItem,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // A null status leaves aux null, so fill hides the pill. The description is first tried as
        // a string resource name and used verbatim when that gives null. The two spaces on each
        // side pad the text inside the rounded pill.
        val aux = item.status?.let {
            AuxConfig(
                name = ("  " + (stringFromResourcesByName(
                    context.resources,
                    it.description
                ) ?: it.description) + "  "),
                color = GeneralUtils.colourMatch(it.getColor())
            )
        }
        //LIKELIHOOD
        val likelihood =
            if (item.likelihood > 0) "${context.getString(R.string.likelihood)}: ${item.likelihood}%" else ""

        //ESTIMATED CLOSE AMOUNT
        val estimatedCloseAmount =
            if (item.estimatedCloseValue > 0) "${context.getString(R.string.Estimated_amount)} ${
                GeneralUtils.formatTotal(
                    item.estimatedCloseValue,
                    currencySymbol = UserSettings.currencySymbol()
                )
            }" else ""

        //ESTIMATED CLOSE QUANTITY
        val estimatedCloseQuantity =
            if (item.estimatedQuantityValue > 0) "${context.getString(R.string.Estimated_quantity)}: ${
                GeneralUtils.formatQuantity(
                    item.estimatedQuantityValue
                )
            }" else ""


        //ESTIMATED CLOSE DATE
        val estimatedCloseDate = item.estimatedCloseDate?.let {

            "${
                context.getString(R.string.Estimated_close_date)
            }: ${
                dateToString(
                    it,
                    DateFormat.humanReadableDate.format,
                    TimeZoneType.local
                )
            }"
        } ?: ""

        //AUX INFO
        val joinedInfo = ""
            .separateTextBy(likelihood, "\n")
            .separateTextBy(estimatedCloseAmount, "\n")
            .separateTextBy(estimatedCloseQuantity, "\n")
            .separateTextBy(estimatedCloseDate, "\n")
            .separateTextBy(item.city, "\n")
        // The owner is the first rep assigned with RepType.owner, or null if there is none. The
        // avatar grid gets the reps assigned with RepType.noOwner, so the owner is not repeated
        // there. The opportunity status goes into the status pill, not the aux label.
        fill(
            view = view,
            context = context,
            owner = OpportunityController.getAssignedUsersToOpportunity(
                item.GUID,
                RepType.owner
            ).firstOrNull(),
            topRightTitle = GeneralUtils.getTimelineDateAsString(item.created),
            topRightSubTitle = item.code,
            subhead = item.mainName,
            headline = item.subject,
            body = joinedInfo,
            users = OpportunityController.getAssignedUsersToOpportunity(
                item.GUID,
                RepType.noOwner
            ),
            status = aux,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = true
        ) { card -> callback(card) }
    }

    fun configOpportunity(
        item: Opportunity,
        view: View,
        context: Context,
        callback: (View) -> Unit,
    ) {

    }


    /**
     * Fills a contact list row. The code and title sit at the top right, the item's name and info
     * fill the headline and body, and a fixed soft-colored label shows the Contact string. The
     * bottom row is hidden.
     */
    fun configContactListItem(
        item: ContactListItem,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // The first assigned user becomes the owner and removeFirst takes it out of this same
        // list, so the grid receives only the others. An empty list gives a null owner and an
        // empty grid.
        val users = ContactController.getAssignedUsersToContact(item.GUID)
        fill(
            view = view,
            context = context,
            owner = if (users.isNotEmpty()) users.removeFirst() else null,
            topRightTitle = item.code,
            topRightSubTitle = item.title,
            headline = item.getName(),
            body = item.getInfo(),
            aux = AuxConfig(
                name = context.getString(R.string.Contact),
                color = R.color.fontColorSoft
            ),
            users = users,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = true
        ) { card -> callback(card) }
    }

    /**
     * Fills a lead row. The aux label shows the lead's source and the status pill shows the lead
     * status. The body stacks subject, telephone, mobile, email and description with newline
     * separators.
     */
    fun configLead(
        item: Lead, view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        val users = LeadController.sharedInstance().getAssignedUsersToLead(item.GUID)
        // When findSource yields null, the else branch below shows the Unknown source string in
        // the soft font color instead of the source's own color.
        val source =
            LeadController.sharedInstance().findSource(item.source)
        val aux = if (source != null) (AuxConfig(
            name = stringFromResourcesByName(
                context.resources,
                source.description
            )
                ?: source.description, color = GeneralUtils.colourMatch(source.getColor())
        )) else AuxConfig(
            name = context.getString(R.string.Unknown_source),
            color = R.color.fontColorSoft
        )

        // The lead status is read without a null check, so for leads the pill is always shown.
        val status = AuxConfig(
            name = "  " + (stringFromResourcesByName(
                context.resources,
                item.status.description
            )
                ?: item.status.description) + "  ",
            color = GeneralUtils.colourMatch(item.status.getColor())
        )
        val body = item.subject
            .separateTextBy(item.telephone, "\n")
            .separateTextBy(item.mobile, "\n")
            .separateTextBy(item.email, "\n")
            .separateTextBy(item.desc, "\n")

        // The department code is resolved through the contact/department auxiliary table and
        // translated with AppDelegate.res, not the passed context. An unknown code yields an empty
        // string, which drops the department from the name suffix.
        val departemntName =
            AuxsRepository.find("contact", "department", item.department)?.let {
                stringFromResourcesByName(
                    AppDelegate.res,
                    it.description
                ) ?: it.description
            } ?: ""
        // Appends a parenthesized suffix to the name. Department and position are joined by ', '
        // when both exist; otherwise whichever one exists is used; otherwise nothing is added.
        // With only the position Buyer the suffix is ' (Buyer)'.
        val contactName =
            ("${item.getName(true)}${
                if (departemntName.isNotEmpty() && item.position.isNotEmpty()) {
                    " (${departemntName.separateTextBy(item.position, ", ")})"
                } else if (departemntName.isNotEmpty()) {
                    " (${departemntName})"
                } else if (item.position.isNotEmpty()) {
                    " (${item.position})"
                } else ""
            }")

        // created is read only when isCreatedInitialized is true; otherwise null goes to
        // getTimelineDateAsString. An empty contact name or customer name falls back to the
        // Unknown contact name or Unknown account name string.
        fill(
            view = view,
            context = context,
            owner = if (users.isNotEmpty()) users.removeFirst() else null,
            topRightTitle = GeneralUtils.getTimelineDateAsString(if (item.isCreatedInitialized) item.created else null),
            topRightSubTitle = item.code,
            subhead = contactName.ifEmpty { context.getString(R.string.Unknown_contact_name) },
            headline = item.customerName.ifEmpty { context.getString(R.string.Unknown_account_name) },
            body = body,
            aux = aux,
            users = users,
            status = status,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }


    fun configCase(item: Case, view: View, context: Context) {
    }

    fun configContact(item: Contact, view: View, context: Context, callback: (View) -> Unit) {
    }

    /**
     * Fills a case row. It shows the type and topic label, the status pill, the owner, the
     * secondary assignees, the watch and billable icons, the priority icon, and the project image
     * in the bottom-right frame.
     */
    fun configCaseItem(
        item: CaseItem,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // The case's project decides how the topic is named. Without a project or without a topic,
        // topicName stays empty.
        val project = CaseController.sharedInstance().findProject(item.projectCode)
        val topicName = if (project != null && item.topic != null) {
            // Each TopicViewMethod maps to one rendering: the topic's own description, its full
            // path, or only its root parent's name.
            when (project.topicViewMethod) {
                TopicViewMethod.itself -> item.topic!!.description
                // A path of Support, Hardware, Printer reads 'Support > Hardware > Printer'.
                TopicViewMethod.pathComplete -> item.topic!!.pathNames.joinToString(" > ")
                TopicViewMethod.rootParent -> item.topic!!.rootParentName
            }
        } else ""
        // Precedence: a type and a topic together give 'type - topicName' in the type's color. A
        // type alone gives its description. A topic alone gives topicName in the topic's color.
        // Neither gives no label.
        val aux =
            if (item.type != null && item.topic != null) AuxConfig(
                name = "${item.type!!.description} - $topicName",
                color = GeneralUtils.colourMatch(item.type!!.getColor())
            ) else if (item.type != null) AuxConfig(
                name = item.type!!.description,
                color = GeneralUtils.colourMatch(item.type!!.getColor())
            ) else if (item.topic != null) AuxConfig(
                name = topicName,
                color = GeneralUtils.colourMatch(item.topic!!.getColor())
            ) else null
        // A null status yields no pill. Otherwise the description is localized by resource name
        // when a resource matches, and padded with two spaces on each side.
        val status = if (item.status != null) AuxConfig(
            name = "  " + (stringFromResourcesByName(
                context.resources,
                item.status!!.description
            )
                ?: item.status!!.description) + "  ",
            color = GeneralUtils.colourMatch(item.status!!.getColor())
        ) else null

        // The owner is the first rep assigned as RepType.owner. The grid gets the RepType.noOwner
        // reps, fetched by a separate call, so nothing is removed from either list.
        val owner =
            CaseController.sharedInstance().getAssignedUsersToCase(item.GUID, RepType.owner)
                .firstOrNull()
        val usersSecondary =
            CaseController.sharedInstance().getAssignedUsersToCase(item.GUID, RepType.noOwner)
        val watchers = CaseController.sharedInstance().getAssignedWatchersToCase(item.GUID)

        // The case counts as watched when any watcher's GUID equals the companyUserGUID of the
        // logged-in company.
        val watching = watchers.any { it.GUID == LoginController.sharedInstance().loggedInCompany?.companyUserGUID }

        // Both icons are drawable resource ids. A null id makes fill hide the matching top image
        // with GONE.
        val icon = if (watching) Icons.eyeFilled.drawable else null
        // billable is compared with the integer 1; any other value leaves the far-right icon
        // hidden.
        val rightIcon =
            if (item.billable == 1) Icons.collectedFilled.drawable else null
        // Passing project lets fill show that project's image or initials in the bottom-right
        // frame. The priority icon goes to the bottom far right.
        fill(
            view = view,
            context = context,
            owner = owner,
            topRightTitle = GeneralUtils.getTimelineDateAsString(item.created),
            topRightSubTitle = item.code,
            topRightIcon = icon,
            topFarRightIcon = rightIcon,
            subhead = item.getMainName(),
            headline = item.subject,
            aux = aux,
            bottomFarRightIcon = item.priority.getIcon(),
            users = usersSecondary,
            status = status,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false,
            project = project
        ) { card -> callback(card) }
    }

    /**
     * Fills an account list row. OTCGUID marks the one-time-customer account, whose names are
     * replaced by the One time customer and Select to create new customer strings. The aux label
     * shows the account's category, and the status pill shows Locked in red for blocked accounts.
     */
    fun configAccountItem(
        item: AccountItem,
        OTCGUID: String,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // withRelationOnly is passed as null. The first returned user becomes the owner and is
        // removed from the list before the list reaches the grid.
        val users =
            AccountController.getAssignedUsersToAccount(
                accountGUID = item.GUID,
                withRelationOnly = null
            )

        // The first matching branch wins, in this order: favourites, recents, various,
        // distributor, prospect, customer. A favourite that is also a distributor therefore shows
        // Favourite. A type outside these, with neither flag set, shows no label.
        val aux =
            if (item.type == AccountType.favourites) AuxConfig(
                name = context.getString(R.string.Favourite),
                color = R.color.dynamicYellow
            ) else if (item.type == AccountType.recents) AuxConfig(
                name = context.getString(R.string.Recent),
                color = R.color.fontColorSoft
            ) else if (item.isVarious) AuxConfig(
                name = context.getString(R.string.Various),
                color = R.color.colorPrimary
            ) else if (item.isDistributor == 1) AuxConfig(
                name = context.getString(R.string.Distributor),
                color = R.color.colorPrimary
            ) else if (item.type == AccountType.prospect) AuxConfig(
                name = context.getString(R.string.Prospect),
                color = R.color.fontColorSoft
            ) else if (item.type == AccountType.customer) AuxConfig(
                name = context.getString(R.string.Customer),
                color = R.color.fontColorSoft
            ) else null
        // The padded Locked text goes into the status pill. An account that is not blocked passes
        // null, so fill hides the pill with GONE.
        val locked =
            if (item.isBlocked) AuxConfig(
                name = "  " + context.getString(R.string.Locked) + "  ",
                color = R.color.dynamicRed
            ) else null

        // Builds the location block. The street address is used only when the full-address setting
        // is on. On the next line comes the zip in parentheses, then the city after a space, then
        // the region and country joined by ', ' and placed after ' - '. Each part is capitalized
        // first.
        val extraInfo =
            (if (UserSettings.showFullAddressAtAccountList()) item.address.capitalized() else "")
                .separateTextBy(
                    (if (item.zip.isNotEmpty()) "(" + item.zip.capitalized() + ")" else "")
                        .separateTextBy(
                            item.city.capitalized(),
                            " "
                        )
                        .separateTextBy(
                            item.region.capitalized()
                                .separateTextBy(
                                    item.country.capitalized(),
                                    ", "
                                ),
                            " - "
                        ),
                    "\n"
                )

        // Telephone and email share the first line, separated by ' - ', and the location block
        // follows after a newline.
        val secondaryInfo = item.telephone
            .separateTextBy(item.email, " - ")
            .separateTextBy(extraInfo, "\n")
        // Only an exact GUID match against OTCGUID switches the two names; the code and other
        // fields still come from the item.
        val isOTC = item.GUID == OTCGUID
        val nameOfTheCompany = if (isOTC) context.getString(R.string.One_time_customer) else item.secondaryName
        val mainName = if (isOTC) context.getString(R.string.Select_to_create_new_customer) else  item.mainName
        fill(
            view = view,
            context = context,
            owner = if (users.isNotEmpty()) users.removeFirst() else null,
            topRightTitle = item.code,
            subhead = nameOfTheCompany,
            headline = mainName,
            body = secondaryInfo,
            aux = aux,
            users = users,
            status = locked,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }


    /**
     * Gives a full Account record the same card as configAccountItem, with fewer labels: various,
     * customer or prospect, checked in that order. The location line has no address and no zip.
     */
    fun configAccount(
        item: Account,
        OTCGUID: String,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        val users =
            AccountController.getAssignedUsersToAccount(
                accountGUID = item.GUID,
                withRelationOnly = null
            )

        val aux =
            if (item.isVarious()) AuxConfig(
                name = context.getString(R.string.Various),
                color = R.color.colorPrimary
            ) else if (item.entityType == AccountType.customer) AuxConfig(
                name = context.getString(R.string.Customer),
                color = R.color.fontColorSoft
            ) else if (item.entityType == AccountType.prospect) AuxConfig(
                name = context.getString(R.string.Prospect),
                color = R.color.fontColorSoft
            ) else null
        // The lock state comes from a fresh AccountController.find by GUID, not from the passed
        // item. A status of 0 means Locked, and an account the lookup does not return shows no
        // pill.
        val account = AccountController.find(item.GUID)
        val locked =
            if (account != null && account.status == 0) AuxConfig(
                name = "  " + context.getString(R.string.Locked) + "  ",
                color = R.color.dynamicRed
            ) else null
        // City, region and country are capitalized and separated by ', ' and ' - ' in that order.
        val extraInfo = item.city.capitalized()
            .separateTextBy(
                item.region.capitalized(),
                ", "
            )
            .separateTextBy(
                item.country.capitalized(),
                " - "
            )

        // tel1 and email go on the first line and the location on the next.
        val secondaryInfo = item.tel1
            .separateTextBy(item.email, " - ")
            .separateTextBy(extraInfo, "\n")

        val isOTC = item.GUID == OTCGUID
        val nameOfTheCompany = if (isOTC) context.getString(R.string.One_time_customer) else item.secondaryName
        val mainName = if (isOTC) context.getString(R.string.Select_to_create_new_customer) else item.mainName
        fill(
            view = view,
            context = context,
            owner = if (users.isNotEmpty()) users.removeFirst() else null,
            topRightTitle = item.code,
            subhead = nameOfTheCompany,
            headline = mainName,
            body = secondaryInfo,
            aux = aux,
            users = users,
            status = locked,
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }


    /**
     * Fills a campaign activity row. The campaign name is the subhead, the objective the headline
     * and the description the body. The human-readable dates form the soft-colored aux label, and
     * the campaign status fills the pill.
     */
    fun configCampaignActivity(
        item: CampaignActivity,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // Copies the campaign's reps into a new ArrayList, so removeFirstOrNull below takes the
        // owner off the copy and leaves campaignInfo.reps untouched. A missing campaignInfo gives
        // an empty list and a null owner.
        val users = ArrayList<Rep>(item.campaignInfo?.reps ?: arrayListOf())
        fill(
            view = view,
            context = context,
            owner = users.removeFirstOrNull(),
            subhead = item.campaignInfo?.name ?: "",
            headline = item.objective,
            body = item.description,
            aux = AuxConfig(
                name = item.getHumanReadableDates(),
                color = R.color.fontColorSoft
            ),
            users = users,
            status = CampaignActivityController.sharedInstance().getCampaignStatusAsAux(item.status)
                ?.let {
                    // A null from getCampaignStatusAsAux leaves status null and hides the pill.
                    // Otherwise the description is padded and its color mapped through
                    // colourMatch.
                    AuxConfig(
                        name = "  " + it.description + "  ",
                        color = GeneralUtils.colourMatch(it.getColor())
                    )
                },
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }

    /**
     * Fills a suspect row. The person who attended the suspect is shown as the owner, under the
     * Attended By label instead of Owner. The language sits under the creation date, and an empty
     * company name is replaced by the No Company string.
     */
    fun configSuspects(
        item: Suspect,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // The body stacks email and comment. After a blank line come the updated-by name and the
        // update time. When UserSettings.gdpr() is false, a marketing line follows after another
        // blank line: allowMarketing 0 gives No marketing and any other value gives Yes marketing.
        fill(
            view = view,
            context = context,
            owner = item.attendedBy,
            ownerLabel = context.getString(R.string.Attended_By),
            topRightTitle = GeneralUtils.getTimelineDateAsString(item.created),
            topRightSubTitle = item.language,
            subhead = if (item.companyName.isNotEmpty() == true) item.companyName else context.getString(
                R.string.No_Company
            ),
            headline = item.name,
            body = item.email
                .separateTextBy(item.comment, "\n")
                .separateTextBy(
                    "${context.getString(R.string.Updated_by)} ${item.updatedByName}",

                    "\n\n"
                )
                .separateTextBy(
                    dateToString(
                        item.updated,
                        DateFormat.humanReadableDateAndTime.format,
                        TimeZoneType.local
                    ),
                    "\n"
                )
                .separateTextBy(
                    if (!UserSettings.gdpr()) {
                        "-  ${if (item.allowMarketing == 0) "${context.getString(R.string.No_marketing)}" else "${context.getString(R.string.Yes_marketing)}"}"
                    } else "",
                    "\n\n"
                ),
            aux = CampaignActivityController.sharedInstance()
                .getSuspectLikelihoodAsAux(item.likelihood)
                .let {
                    // The likelihood and status lookups are used without a null check, so for
                    // suspects both the aux label and the status pill are always set.
                    AuxConfig(
                        name = it.description,
                        color = GeneralUtils.colourMatch(it.getColor())
                    )
                },
            status = CampaignActivityController.sharedInstance().getSuspectStatusAsAux(item.status)
                .let {
                    AuxConfig(
                        name = "  " + it.description + "  ",
                        color = GeneralUtils.colourMatch(it.getColor())
                    )
                },
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }

    /**
     * Fills an order or quote row with the customer names, the total as body, and the rep found by
     * repGUID as owner. The status pill's text and color depend on the order status and on the
     * status found for its type and flag.
     */
    fun configOrdersQuotes(
        item: Order,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // The names swap with UserSettings.predominatesTradeName(). When it is true, the subhead
        // gets the fiscal name and the headline gets the commercial name. When it is false, the
        // subhead gets the commercial name and the headline gets the fiscal one.
        val subheadName =
            "${if (item.customerInformation != null) ("${if (UserSettings.predominatesTradeName()) item.customerInformation!!.fiscalName else item.customerInformation!!.commercialName}") else ""}"

        // Both names become empty when customerInformation is null.
        val headlineName =
            (if (item.customerInformation != null) (if (UserSettings.predominatesTradeName()) item.customerInformation!!.commercialName else item.customerInformation!!.fiscalName) else "")

        // totalToPrint takes precedence; otherwise the first entry of totals is formatted; with
        // neither, the body is empty. Both branches use the order's own currency symbol, while
        // opportunities use the user setting.
        val total =
            if (item.totalToPrint != null) GeneralUtils.formatTotal(
                item.totalToPrint!!,
                currencySymbol = item.currencySymbol
            ) else if (item.totals.isNotEmpty() && item.totals.isNotEmpty()) GeneralUtils.formatTotal(
                item.totals[0].value,
                currencySymbol = item.currencySymbol
            ) else ""

        // A null result from findStatus shows '  -  ' whatever the order status is.
        val aux = OrderQuoteHistoryController.findStatus(item.type, item.flag)
        // color is a var set inside the when branches below, so auxStatus must be computed before
        // fill's status argument reads it. Branches that don't assign it keep the soft font color.
        var color = R.color.fontColorSoft
        val auxStatus =
            if (aux != null) when (item.status) {
                // Sent orders take the found status's color. A description whose code starts with
                // RCS is first tried as a string resource name. Any other description, or one with
                // no matching resource, is uppercased in Locale.ROOT.
                OrderStatus.sent -> {
                    color = GeneralUtils.colourMatch(aux.getColor())
                    "  ${if (aux.code.startsWith("RCS")) stringFromResourcesByName(
                        context.resources,
                        aux.description
                    )
                        ?: aux.description.uppercase(Locale.ROOT) else aux.description.uppercase(
                        Locale.ROOT
                    )}  "
                }
                // Drafts show the Draft string in the soft color, and they also get an empty code
                // at the top right.
                OrderStatus.draft -> {
                    "  ${context.getString(R.string.Draft).uppercase(Locale.ROOT)}  "
                }
                // Closed but not sent orders show Pending in red. Any other status shows '  -  '.
                OrderStatus.closedNotSent -> {
                    color = R.color.dynamicRed
                    "  ${context.getString(R.string.Pending).uppercase(Locale.ROOT)}  "
                }
                else -> "  -  "
            } else "  -  "

        // getUnifiedCode is read only for orders that are not drafts.
        fill(
            view = view,
            context = context,
            owner = RepController.find(item.repGUID),
            topRightTitle = GeneralUtils.getTimelineDateAsString(item.created),
            topRightSubTitle = if (item.status != OrderStatus.draft) item.getUnifiedCode() else "",
            subhead = subheadName,
            headline = headlineName,
            body = total,
            status = AuxConfig(
                name = auxStatus,
                color = color,
            ),
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = false
        ) { card -> callback(card) }
    }

    /**
     * Fills a work order row. Names, owner and status pill follow the same rules as
     * configOrdersQuotes. The body holds the types plus the contact name, and an optional Has
     * order label is added.
     */
    fun configWorkOrders(
        item: WorkOrder,
        view: View,
        context: Context,
        shouldUseSecondaryBackground: Boolean,
        callback: (View) -> Unit,
    ) {
        // The ?. chains make each name empty when customerInformation is null. The trade-name
        // setting swaps which name goes where, as for orders.
        val subheadName =
            (if (UserSettings.predominatesTradeName()) item.customerInformation?.fiscalName else item.customerInformation?.commercialName) ?: ""
        val headlineName =
            (if (UserSettings.predominatesTradeName()) item.customerInformation?.commercialName else item.customerInformation?.fiscalName) ?: ""
        // The contact's capitalized name is appended after a newline only when contactInformation
        // exists and its name is not empty.
        var types = item.typesString
        if (item.contactInformation != null && item.contactInformation!!.getName().isNotEmpty()) {
            types = types.separateTextBy(item.contactInformation!!.getName().capitalized(), "\n")
        }
        // For work orders the status is looked up by flag alone, not by type and flag.
        val aux = WorkOrderController.sharedInstance().findStatus(item.flag)
        var color = R.color.fontColorSoft
        val auxStatus =
            if (aux != null) when (item.status) {
                // Same pill rules as for orders, but the resource-name lookup applies to codes
                // starting with RCB.
                WorkOrderStatus.sent -> {
                    color = GeneralUtils.colourMatch(aux.getColor())
                    "  ${if (aux.code.startsWith("RCB")) stringFromResourcesByName(
                        context.resources,
                        aux.description
                    )
                        ?: aux.description.uppercase(Locale.ROOT) else aux.description.uppercase(
                        Locale.ROOT
                    )}  "
                }
                WorkOrderStatus.draft -> {
                    "  ${context.getString(R.string.Draft).uppercase(Locale.ROOT)}  "
                }
                // closedNotSent turns the pill red and shows the Pending string.
                WorkOrderStatus.closedNotSent -> {
                    color = R.color.dynamicRed
                    "  ${context.getString(R.string.Pending).uppercase(Locale.ROOT)}  "
                }
                else -> "  -  "
            } else "  -  "

        // The bottom row is shown only when the work order has an order. Without one, hasOrderAux is
        // null and hideBottomWrapper is true.
        val hasOrderAux = if (item.checkHasOrder()) {
            AuxConfig(
                name = context.getString(R.string.Has_order),
                color = R.color.colorPrimary
            )
        } else null

        fill(
            view = view,
            context = context,
            owner = RepController.find(item.repGUID),
            topRightTitle = GeneralUtils.getTimelineDateAsString(item.created),
            topRightSubTitle = if (item.status != WorkOrderStatus.draft) item.unifiedCode else "",
            subhead = subheadName,
            headline = headlineName,
            body = types,
            aux = hasOrderAux,
            status = AuxConfig(
                name = auxStatus,
                color = color,
            ),
            shouldUseSecondaryBackground = shouldUseSecondaryBackground,
            hideBottomWrapper = hasOrderAux == null
        ) { card -> callback(card) }
    }

    /**
     * Fills the standard entity card found in [view] with the given values.
     */
    private fun fill(
        view: View,
        context: Context,
        owner: Rep? = null,
        ownerLabel: String = context.getString(R.string.Owner),
        topRightTitle: String = "",
        topRightSubTitle: String = "",
        @DrawableRes topRightIcon: Int? = null,
        @DrawableRes topFarRightIcon: Int? = null,
        subhead: String = "",
        headline: String = "",
        body: String = "",
        aux: AuxConfig? = null,
        bottomRightIcon: Bitmap? = null,
        @DrawableRes bottomFarRightIcon: Int? = null,
        users: ArrayList<Rep> = arrayListOf(),
        status: AuxConfig? = null,
        shouldUseSecondaryBackground: Boolean = false,
        hideBottomWrapper: Boolean = false,
        project: Project? = null,
        callback: (View) -> Unit
    ) {
        // Every view is looked up by id on each call, so view must contain the full card layout.
        // Assigning findViewById's result to a non-null declared type throws at runtime if an id
        // is missing.
        val cardView: MaterialCardView = view.findViewById(R.id.card_view)
        val ownerImage: ImageView = view.findViewById(R.id.owner_image)
        val ownerImageInitials: TextView = view.findViewById(R.id.owner_image_initials)
        val ownerName: TextView = view.findViewById(R.id.owner_name)
        val ownerLabelView: TextView = view.findViewById(R.id.owner_label)
        val topRightTitleView: TextView = view.findViewById(R.id.top_right_title)
        val topRightSubtitle: TextView = view.findViewById(R.id.top_right_subtitle)
        val topRightImage: ImageView = view.findViewById(R.id.top_right_icon)
        val topFarRightImage: ImageView = view.findViewById(R.id.top_far_right_icon)
        val subheadView: TextView = view.findViewById(R.id.subheader)
        val headlineView: TextView = view.findViewById(R.id.header_line)
        val bodyView: TextView = view.findViewById(R.id.body)
        val bottomWrapper: ConstraintLayout = view.findViewById(R.id.additional_info)
        val auxCard: MaterialCardView = view.findViewById(R.id.aux_color_view_container)
        val auxColorView: View = view.findViewById(R.id.aux_color_view)
        val auxName: TextView = view.findViewById(R.id.aux_name)
        val bottomRightFrame: MaterialCardView =
            view.findViewById(R.id.bottom_right_icon_card)
        val bottomRightInitials: TextView =
            view.findViewById(R.id.bottom_right_initials)
        val bottomRightIconView: ImageView = view.findViewById(R.id.bottom_right_icon)
        val bottomFarRightIconView: ImageView =
            view.findViewById(R.id.bottom_far_right_icon)
        val usersList: GridView = view.findViewById(R.id.assigned_users_list)
        val statusView: TextView = view.findViewById(R.id.status)

        // The callback receives the card before anything is filled. Any background color it sets
        // is replaced by setCardBackgroundColor right after, and the same goes for anything else
        // fill writes.
        callback(cardView)
        // true selects tertiaryBackgroundColor and false selects secondaryBackgroundColor.
        cardView.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                if (shouldUseSecondaryBackground) R.color.tertiaryBackgroundColor
                else R.color.secondaryBackgroundColor
            )
        )
        if (owner != null) {
            GeneralUtils.setImageOrInitials(
                context,
                owner.userUriImage,
                owner.getName(),
                ownerImage,
                ownerImageInitials
            )
        } else {
            // With no owner, the photo is hidden with GONE and the initials view shows the
            // initials of the No owner assigned string.
            ownerImage.visibility = View.GONE
            ownerImageInitials.visibility = View.VISIBLE
            ownerImageInitials.text =
                context.getString(R.string.No_owner_assigned).getInitials()
        }
        // The owner name falls back to the full No owner assigned string.
        ownerName.text = owner?.getName() ?: context.getString(R.string.No_owner_assigned)
        // The owner label, top-right subtitle and subhead are uppercased in Locale.ROOT, so the
        // result does not depend on the device locale. The top-right title, headline and body are
        // shown exactly as given.
        ownerLabelView.text = ownerLabel.uppercase(Locale.ROOT)
        topRightTitleView.text = topRightTitle
        topRightSubtitle.text = topRightSubTitle.uppercase(Locale.ROOT)
        subheadView.text = subhead.uppercase(Locale.ROOT)
        headlineView.text = headline
        bodyView.text = body
        // Both top icons use GONE when absent, so a missing icon frees its space in the layout.
        if (topFarRightIcon != null) {
            topFarRightImage.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    topFarRightIcon
                )
            )
            topFarRightImage.visibility = View.VISIBLE
        } else topFarRightImage.visibility = View.GONE
        if (topRightIcon != null) {
            topRightImage.setImageDrawable(AppCompatResources.getDrawable(context, topRightIcon))
            topRightImage.visibility = View.VISIBLE
        } else topRightImage.visibility = View.GONE
        bottomWrapper.visibility = if (hideBottomWrapper) View.GONE else View.VISIBLE
        // Precedence runs bottomRightIcon, then project. The frame becomes visible only when
        // bottomRightIcon is null, a project is given and MediaController returns an image file
        // for it. setImageOrInitials then draws the file or the project name's initials into the
        // frame.
        when {
            bottomRightIcon != null -> {
                bottomRightFrame.visibility = View.INVISIBLE
            }
            project != null -> {
                val file = MediaController.sharedInstance().getProjectImage(project)
                if (file != null) {
                    GeneralUtils.setImageOrInitials(
                        context,
                        file.path,
                        project.name,
                        bottomRightIconView,
                        bottomRightInitials,
                        true
                    )
                    bottomRightFrame.visibility = View.VISIBLE
                } else bottomRightFrame.visibility = View.INVISIBLE
            }
            else -> bottomRightFrame.visibility = View.INVISIBLE
        }
        // The bottom far-right icon uses INVISIBLE rather than GONE, so its space is kept when
        // there is no priority icon.
        if (bottomFarRightIcon != null) {
            bottomFarRightIconView.setImageDrawable(AppCompatResources.getDrawable(
                context, bottomFarRightIcon
            ))
            bottomFarRightIconView.visibility = View.VISIBLE
        } else bottomFarRightIconView.visibility = View.INVISIBLE
        if (aux != null) {
            // aux.color is resolved with context.getColor, so every AuxConfig color must be a
            // color resource id. The dot's background is tinted again on every call.
            DrawableCompat.setTint(
                auxColorView.background, context.getColor(
                    aux.color
                )
            )
            auxName.text = aux.name
            auxCard.visibility = View.VISIBLE
            auxColorView.visibility = View.VISIBLE
            auxName.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the label's space, so the bottom row keeps its layout when there is
            // no label.
            auxCard.visibility = View.INVISIBLE
            auxColorView.visibility = View.INVISIBLE
            auxName.visibility = View.INVISIBLE
        }
        if (status != null) {
            // The name is tried once more as a string resource name, used as is when that gives
            // null, and then uppercased in Locale.ROOT.
            statusView.text = (stringFromResourcesByName(
                context.resources,
                status.name
            )
                ?: status.name).uppercase(Locale.ROOT)
            // The rounded background is set before tinting, so setTint applies to that drawable.
            statusView.setBackgroundResource(R.drawable.background_with_25dp_radius)
            DrawableCompat.setTint(
                statusView.background,
                context.getColor(status.color)
            )
            // An absent status hides the pill with GONE.
            statusView.visibility = View.VISIBLE
        } else statusView.visibility = View.GONE
        // On phones only two users are shown, followed by a "+N" entry for the rest
        val usersToShow: ArrayList<Rep> = arrayListOf()
        // The threshold is more than three, so three users are still all shown. With 5 users on a
        // phone, the grid holds the first two plus a Rep named "+ 3", whose initials read "+3".
        if (context.resources.getBoolean(R.bool.is_phone) && users.size > 3) {
            usersToShow.addAll(users.take(2))
            usersToShow.add(
                Rep(
                    name = "+",
                    lastName = (users.size - 2).toString()
                )
            )
        } else usersToShow.addAll(users)
        // A new AssignedRepsAdapter replaces the grid's contents on every fill. The grid is set
        // non-clickable and non-focusable each time.
        usersList.adapter = AssignedRepsAdapter(context, usersToShow)
        usersList.isClickable = false
        usersList.isFocusable = false
    }


}
