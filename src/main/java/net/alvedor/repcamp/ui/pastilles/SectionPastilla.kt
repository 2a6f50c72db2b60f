/*
 * Holds the data for one display section as a bag of mutable fields. The secondary constructor
 * sets a type tag, a title and lists of pastillas, tasks, reps, contacts and relations. Groups of
 * header, icon, button, contact and action fields are filled only by the three config methods.
 * Nothing here reads these fields back or checks them against the type, so callers can mix groups
 * freely. Each config call overwrites its whole group, including fields it leaves at their
 * defaults.
 */
package net.alvedor.repcamp.ui.pastilles

import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task

/**
 * The empty primary constructor leaves every field at its declared default: type any, an empty
 * title, empty lists and shouldShowMoreBtt true.
 */
class SectionPastilla() {

    var type: SectionPastillaType = SectionPastillaType.any
    var title: String = ""
    var pastillas: ArrayList<Pastilla> = ArrayList()

    // Section main
    var titleLabel: String = ""
    var titleContent: String = ""
    var subtitleLabel: String = ""
    var subtitleContent: String = ""
    var status: Aux? = null
    var accountStatus: Int? = null
    var topUpRightLabel: String = ""
    var topUpRightContent: String = ""
    var upRightLabel: String = ""
    var upRightContent: String = ""
    /**
     * Stays true only when the empty primary constructor is used; the secondary constructor has
     * its own default of false, so SectionPastilla(title = "x") ends with false.
     */
    var shouldShowMoreBtt: Boolean = true

    // Task list
    var tasks: ArrayList<Task> = ArrayList()

    // User list
    var users: ArrayList<Rep> = ArrayList()
    /**
     * Set alongside users by the secondary constructor and stored as passed, with no check that
     * its keys match any rep in users.
     */
    var usersRelations: HashMap<String, String> = HashMap()

    // Contact list
    var contacts: ArrayList<Contact> = ArrayList()

    // Section contact main
    var contact: Contact? = null

    //Section actions
    var firstAction: DetailAction? = null
    var secondAction: DetailAction? = null
    var thirdAction: DetailAction? = null
    var fourthAction: DetailAction? = null

    // Section main icons and buttons
    var shouldShowIcon: Boolean? = null
    var iconOnImage: Int? = null
    var iconOnColor: Int? = null
    var iconOffImage: Int? = null
    var iconOffColor: Int? = null
    var bottomLittleIcon: Int? = null
    var shouldAllowEditingStatus: Boolean = false
    var showFirstButton: Boolean = false
    var showSecondButton: Boolean = false
    var firstButtonTitle: String? = null
    var secondButtonTitle: String? = null
    var firstButtonColor: Int? = null
    var secondButtonColor: Int? = null

    /**
     * Stores each list and map argument by reference, not as a copy, so later changes the caller
     * makes to them show up in this section.
     */
    constructor(
            type: SectionPastillaType? = SectionPastillaType.any,
            title: String,
            shouldShowMoreBtt: Boolean = false,
            pastillas: ArrayList<Pastilla> = ArrayList(),
            tasks: ArrayList<Task> = ArrayList(),
            users: ArrayList<Rep> = ArrayList(),
            usersRelations: HashMap<String, String> = HashMap(),
            contacts: ArrayList<Contact> = ArrayList()
    ) : this() {
        // An explicit null type gets the same any value as omitting the argument.
        this.type = type ?: SectionPastillaType.any
        this.title = title
        this.pastillas = pastillas
        this.tasks = tasks
        this.users = users
        this.usersRelations = usersRelations
        this.contacts = contacts
        this.shouldShowMoreBtt = shouldShowMoreBtt
    }

    /**
     * Assigns every main-section field in one call; optional parameters left out reset their field
     * to null or false, so a second call without status clears a status set by the first.
     */
    fun configForMainSection(titleLabel: String,
                             titleContent: String,
                             subtitleLabel: String,
                             subtitleContent: String,
                             topUpRightLabel: String,
                             topUpRightContent: String,
                             upRightLabel: String,
                             upRightContent: String,
                             status: Aux? = null,
                             accountStatus: Int? = null,
                             shouldAllowEditingStatus: Boolean,
                             shouldShowIcon: Boolean? = null,
                             iconOnImage: Int? = null,
                             iconOnColor: Int? = null,
                             iconOffImage: Int? = null,
                             iconOffColor: Int? = null,
                             showFirstButton: Boolean = false,
                             showSecondButton: Boolean = false,
                             firstButtonTitle: String? = null,
                             secondButtonTitle: String? = null,
                             firstButtonColor: Int? = null,
                             secondButtonColor: Int? = null,
                             bottomLittleIcon: Int? = null
    ) {
        this.titleLabel = titleLabel
        this.titleContent = titleContent
        this.subtitleLabel = subtitleLabel
        this.subtitleContent = subtitleContent
        this.topUpRightLabel = topUpRightLabel
        this.topUpRightContent = topUpRightContent
        this.upRightLabel = upRightLabel
        this.upRightContent = upRightContent
        this.status = status
        this.accountStatus = accountStatus
        this.shouldAllowEditingStatus = shouldAllowEditingStatus
        this.shouldShowIcon = shouldShowIcon
        this.iconOnImage = iconOnImage
        this.iconOnColor = iconOnColor
        this.iconOffImage = iconOffImage
        this.iconOffColor = iconOffColor
        this.showFirstButton = showFirstButton
        this.showSecondButton = showSecondButton
        this.firstButtonTitle = firstButtonTitle
        this.secondButtonTitle = secondButtonTitle
        this.firstButtonColor = firstButtonColor
        this.secondButtonColor = secondButtonColor
        this.bottomLittleIcon = bottomLittleIcon
    }

    /**
     * Calling with no argument sets contact to null, clearing any earlier one.
     */
    fun configForContactMainSection(contact: Contact? = null
    ) {
        this.contact = contact
    }

    /**
     * Replaces all four action slots at once; passing only firstAction leaves the other three
     * null, even if they held actions before.
     */
    fun configForActionsSection(
            firstAction: DetailAction? = null,
            secondAction: DetailAction? = null,
            thirdAction: DetailAction? = null,
            fourthAction: DetailAction? = null
    ) {
        this.firstAction = firstAction
        this.secondAction = secondAction
        this.thirdAction = thirdAction
        this.fourthAction = fourthAction
    }
}
