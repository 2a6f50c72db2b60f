/*
 * Turns a list of SectionPastilla entries into the rows of a detail screen, one row per entry,
 * through the BaseAdapter contract. getView maps each entry's type to one of four layouts and a
 * matching holder, then hands the pair to a config method that fills text, visibility, colours and
 * click handlers. List-style sections embed a RecyclerView grid whose item adapter is given this
 * adapter as its click callback. The overridden onItemClick/onItemLongClick methods then relay
 * those taps to the optional section listeners supplied to the constructor. A missing listener
 * makes its clicks do nothing, because every call goes through ?.
 */
package net.alvedor.repcamp.ui.generic.customDetailAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * Every listener is optional and defaults to null, so a screen passes only the ones for sections
 * it shows. The adapter implements the four nested adapters' click interfaces so it can stand
 * between those grids and the section listeners.
 */
class CustomDetailAdapter(
        val context:Context,
        val data:ArrayList<SectionPastilla>,
        val mainSectionListener: MainSectionListener? = null,
        val contactMainSectionListener:ContactMainSectionListener? = null,
        val actionsListener:ActionsSectionListener? = null,
        val usersSectionListener:UsersSectionListener? = null,
        val contactsSectionListener:ContactsSectionListener? = null,
        val tasksSectionListener:TasksSectionListener? = null,
        val pastillasSectionListener:PastillaSectionListener? = null
):BaseAdapter(), CustomDetailUserAdapter.OnItemClickListeners, CustomDetailContactAdapter.OnItemClickListeners, CustomDetailTaskAdapter.TaskClickedListener, CustomDetailPastillaAdapter.OnItemClickListeners {

    /**
     * Each call inflates the layout for the entry at position, stores its holder in the view's
     * tag, fills it, and returns the new view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val pastilla = data[position]
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        var resultView:View?
        var viewHolder:Any
        // Only main, contactMain and actions have their own layouts. user, owner, watcher,
        // contact, tasks, description and any other type share pastilla_generic_section and
        // GenericSectionViewHolder.
        when(pastilla.type){
            SectionPastillaType.main -> {
                resultView = inflater.inflate(R.layout.section_pastilla_main_section, parent, false)
                viewHolder = MainSectionViewHolder(resultView)
                resultView.tag = viewHolder
            }
            SectionPastillaType.contactMain -> {
                resultView = inflater.inflate(R.layout.section_pastilla_contact_main_section,parent,false);
                viewHolder = ContactMainSectionViewHolder(resultView)
                resultView.tag = viewHolder
            }
            SectionPastillaType.actions -> {
                resultView = inflater.inflate(R.layout.section_pastilla_main_section_actions,parent,false);
                viewHolder = ActionsSectionViewHolder(resultView)
                resultView.tag = viewHolder
            }
            else -> {
                resultView = inflater.inflate(R.layout.pastilla_generic_section, parent, false)
                viewHolder = GenericSectionViewHolder(resultView)
                resultView.tag = viewHolder
            }
        }


        // The second dispatch checks both the entry type and the holder's class; the class check
        // lets Kotlin smart-cast the Any holder. user, owner and watcher all go to the user
        // config, and any other generic type falls through to configForGenericSection.
        if (pastilla.type == SectionPastillaType.main && viewHolder is MainSectionViewHolder) {
            configMainSection(pastilla, viewHolder)
        } else if (pastilla.type == SectionPastillaType.contactMain && viewHolder is ContactMainSectionViewHolder) {
            configContactMainSection(pastilla, viewHolder)
        } else if (pastilla.type == SectionPastillaType.actions && viewHolder is ActionsSectionViewHolder) {
            configActionsSection(pastilla, viewHolder)
        } else if ((pastilla.type == SectionPastillaType.user ||
                        pastilla.type == SectionPastillaType.owner ||
                        pastilla.type == SectionPastillaType.watcher) &&
                viewHolder is GenericSectionViewHolder) {
            configForUserSection(pastilla, viewHolder)
        } else if (pastilla.type == SectionPastillaType.contact && viewHolder is GenericSectionViewHolder) {
            configForContactSection(pastilla, viewHolder)
        } else if (pastilla.type == SectionPastillaType.tasks && viewHolder is GenericSectionViewHolder) {
            configForTaskSection(pastilla, viewHolder)
        } else if (viewHolder is GenericSectionViewHolder) {
            configForGenericSection(pastilla, viewHolder)
        }

        return resultView
    }

    private fun configMainSection(sectionPastilla:SectionPastilla, viewHolder:MainSectionViewHolder){

        // All main-section labels and values are shown upper-cased, so the source strings may use
        // any case.
        viewHolder.titleLabelTV?.text = sectionPastilla.titleLabel.uppercase()
        viewHolder.titleTV?.text = sectionPastilla.titleContent.uppercase()
        viewHolder.subtitleLabelTV?.text = sectionPastilla.subtitleLabel.uppercase()
        viewHolder.subtitleTV?.text = sectionPastilla.subtitleContent.uppercase()
        // An empty subtitleContent hides both the subtitle label and its value with GONE, so they
        // take no space; a non-empty one keeps them at their layout visibility.
        if(sectionPastilla.subtitleContent.isEmpty()){
            viewHolder.subtitleLabelTV?.visibility = View.GONE
            viewHolder.subtitleTV?.visibility = View.GONE
        }else{
            viewHolder.subtitleLabelTV?.text = sectionPastilla.subtitleLabel.uppercase()
            viewHolder.subtitleTV?.text = sectionPastilla.subtitleContent.uppercase()
        }

        // The four corner texts are always written, even when empty, and their visibility is never
        // changed here.
        viewHolder.topUpRightLabelTV?.text = (sectionPastilla.topUpRightLabel.uppercase())
        viewHolder.topUpRightTV?.text = (sectionPastilla.topUpRightContent.uppercase())
        viewHolder.upRightLabelTV?.text = (sectionPastilla.upRightLabel.uppercase())
        viewHolder.upRightTV?.text = (sectionPastilla.upRightContent.uppercase())

        // A hidden button uses INVISIBLE rather than GONE, so it keeps its space and the rest of
        // the row does not shift. Without a firstButtonColor the text falls back to colorPrimary.
        if(sectionPastilla.showFirstButton){
            viewHolder.firstButtonTV?.text = sectionPastilla.firstButtonTitle
            viewHolder.firstButtonTV?.setTextColor(context.getColor(sectionPastilla.firstButtonColor ?: R.color.colorPrimary))
            viewHolder.firstButtonTV?.visibility = View.VISIBLE
            // The click goes through the debounced helper and only calls the listener; the adapter
            // keeps no state about which button was pressed.
            viewHolder.firstButtonTV?.setOnClickListenerWithDebounce {
                mainSectionListener?.firstButtonClicked()
            }
        }else{
            viewHolder.firstButtonTV?.visibility = View.INVISIBLE
        }

        if(sectionPastilla.showSecondButton){
            viewHolder.secondButtonTV?.text = sectionPastilla.secondButtonTitle
            viewHolder.secondButtonTV?.setTextColor(context.getColor(sectionPastilla.secondButtonColor ?: R.color.colorPrimary))
            viewHolder.secondButtonTV?.visibility = View.VISIBLE
            viewHolder.secondButtonTV?.setOnClickListenerWithDebounce {
                mainSectionListener?.secondButtonClicked()
            }
        }else{
            viewHolder.secondButtonTV?.visibility = View.INVISIBLE
        }

        // A non-null status wins over accountStatus. The locked badge below is reached only when
        // status is null.
        if(sectionPastilla.status != null) {
            //Si el campo de status NO llega como nil
            //significa que hay que ver esta seccion statusView como visible
            viewHolder.statusView?.visibility = View.VISIBLE
            // stringFromResourcesByName gives a nullable result, and the raw description is used
            // when it returns null. If the description is the name of a string resource, that
            // localized text is shown; otherwise the description itself is shown.
            val statusDescription = context.resources.stringFromResourcesByName(sectionPastilla.status!!.description) ?: sectionPastilla.status!!.description
            viewHolder.statusTV?.text = statusDescription.uppercase()
            viewHolder.statusTV?.setTextColor(context.getColor(android.R.color.white))
            // The rounded background is set before tinting, because the tint goes onto whatever
            // drawable the view holds at that moment.
            viewHolder.statusView?.setBackgroundResource(R.drawable.background_with_25dp_radius)
            viewHolder.statusView?.background?.let {
                // The tint colour is the resource that GeneralUtils.colourMatch returns for the
                // status colour, read through context.getColor.
                androidx.core.graphics.drawable.DrawableCompat.setTint(it, context.getColor(GeneralUtils.colourMatch(sectionPastilla.status!!.colour)))
            }

        }else if (sectionPastilla.accountStatus == 0){
            // An accountStatus of exactly 0 shows a Locked badge tinted dynamicRed, with the same
            // rounded background as the status badge above.
            viewHolder.statusView?.visibility = View.VISIBLE
            viewHolder.statusTV?.text = context.getString(R.string.Locked)
            viewHolder.statusTV?.setTextColor(context.getColor(android.R.color.white))
            viewHolder.statusView?.setBackgroundResource(R.drawable.background_with_25dp_radius)
            viewHolder.statusView?.background?.let {
                androidx.core.graphics.drawable.DrawableCompat.setTint(it, ContextCompat.getColor(context,R.color.dynamicRed))
            }
        }else{
            viewHolder.statusView?.visibility = View.GONE
        }
        // The small status icon is shown only when status editing is allowed.
        viewHolder.statusIconIV?.visibility = if(sectionPastilla.shouldAllowEditingStatus) View.VISIBLE else View.GONE

        // The status click listener is attached only in the editable case, and the listener
        // receives statusTV so it can anchor UI to it. statusTV may be null if the layout lacks
        // it.
        if(sectionPastilla.shouldAllowEditingStatus){
            viewHolder.statusView?.setOnClickListenerWithDebounce {
                mainSectionListener?.statusButtonClicked(viewHolder.statusTV)
            }
        }

        // shouldShowIcon has three states. null hides the icon with INVISIBLE. true uses
        // iconOnImage and iconOnColor, defaulting to dynamicYellow. false uses iconOffImage and
        // iconOffColor, defaulting to fontColorSoft. In both visible states the icon is clickable.
        if(sectionPastilla.shouldShowIcon != null) {
            if(sectionPastilla.shouldShowIcon!!){
                //Contiene algo el iconONImage?
                if(sectionPastilla.iconOnImage != null) {
                    // When no on-image is given, the drawable already on the ImageView stays and
                    // only the colour filter changes.
                    viewHolder.iconIV?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.iconOnImage!!))
                }
                viewHolder.iconIV?.setColorFilter(context.resources.getColor(sectionPastilla.iconOnColor ?: R.color.dynamicYellow, context.theme))

            }else{
                //Contiene algo el iconOFFImage?
                if(sectionPastilla.iconOffImage != null) {
                    // As in the on state, a null iconOffImage leaves the existing drawable in
                    // place under the new tint.
                    viewHolder.iconIV?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.iconOffImage!!))
                }
                viewHolder.iconIV?.setColorFilter(context.resources.getColor(sectionPastilla.iconOffColor ?: R.color.fontColorSoft, context.theme))

            }
            viewHolder.iconIV?.setOnClickListenerWithDebounce {
                mainSectionListener?.iconClicked()
            }
            viewHolder.iconIV?.visibility = View.VISIBLE
        }else{
            viewHolder.iconIV?.visibility = View.INVISIBLE
        }

        // The small bottom icon is shown only when a drawable resource is given; otherwise it
        // keeps its space as INVISIBLE.
        if(sectionPastilla.bottomLittleIcon != null) {
            viewHolder.bottomLittleIconIV?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.bottomLittleIcon!!))
            viewHolder.bottomLittleIconIV?.visibility = View.VISIBLE
        } else{
            viewHolder.bottomLittleIconIV?.visibility = View.INVISIBLE
        }
    }

    private fun configContactMainSection(sectionPastilla:SectionPastilla, viewHolder:ContactMainSectionViewHolder){
        // With a null contact nothing in the row is filled, and the layout's defaults stay as
        // inflated.
        if(sectionPastilla.contact != null) {
            // The avatar is filled by GeneralUtils.setImageOrInitials from the contact's name,
            // with avatarIV and avatarInitialsTV as the two possible targets.
            GeneralUtils.setImageOrInitials(context, "", sectionPastilla.contact!!.getName(), viewHolder.avatarIV, viewHolder.avatarInitialsTV)
            viewHolder.nameTV?.text = sectionPastilla.contact!!.getName().capitalized()

            // A non-empty alias is capitalized and wrapped in double quotes; an empty one removes
            // the alias line with GONE.
            if (sectionPastilla.contact!!.alias.isNotEmpty()) {
                viewHolder.aliasTV?.text = "\"${sectionPastilla.contact!!.alias.capitalized()}\""
                viewHolder.aliasTV?.visibility = View.VISIBLE
            } else {
                viewHolder.aliasTV?.visibility = View.GONE
            }

            // With more than one account, the text is the first account's mainName followed by
            // R.string.And_xxx_more filled with the remaining count. For example, three accounts
            // give the first mainName plus the string formatted with "2". This string is read
            // through AppDelegate.res rather than context.
            if (sectionPastilla.contact!!.accounts.size > 1) {
                viewHolder.accountsTV?.visibility = View.VISIBLE
                viewHolder.accountsTV?.text = (sectionPastilla.contact!!.accounts.firstOrNull()?.mainName ?: "") + " " + AppDelegate.res.getString(R.string.And_xxx_more,(sectionPastilla.contact!!.accounts.size-1).toString())
                viewHolder.accountsTV?.setOnClickListenerWithDebounce {
                    contactMainSectionListener?.goToAccountsClicked()
                }
            } else if (sectionPastilla.contact!!.accounts.size == 1) {
                viewHolder.accountsTV?.visibility = View.VISIBLE
                viewHolder.accountsTV?.text = sectionPastilla.contact!!.accounts.firstOrNull()?.mainName ?: ""
                viewHolder.accountsTV?.setOnClickListenerWithDebounce {
                    contactMainSectionListener?.goToAccountsClicked()
                }
            } else {
                viewHolder.accountsTV?.visibility = View.INVISIBLE
            }

            // A contact status of 0 shows a red Locked badge. Any other value clears the text and
            // hides the badge while keeping its space.
            if (sectionPastilla.contact!!.status == 0) {
                viewHolder.statusTV?.visibility = View.VISIBLE
                viewHolder.statusTV?.text = context.getString(R.string.Locked)
                viewHolder.statusTV?.setTextColor(context.getColor(android.R.color.white))
                viewHolder.statusTV?.setBackgroundResource(R.drawable.background_with_25dp_radius)
                viewHolder.statusTV?.background?.let {
                    androidx.core.graphics.drawable.DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.dynamicRed))
                }
            } else {
                viewHolder.statusTV?.text = ""
                viewHolder.statusTV?.visibility = View.INVISIBLE
            }

        }

    }

    /**
     * An actions entry must carry all four actions: each !! throws a NullPointerException if
     * firstAction through fourthAction is null. Each action supplies a drawable resource id and a
     * title, and each slot's click calls the matching listener method.
     */
    private fun configActionsSection(sectionPastilla:SectionPastilla,viewHolder:ActionsSectionViewHolder){
        viewHolder.firstButtonImage?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.firstAction!!.icon))
        viewHolder.firstButtonTitle?.text = sectionPastilla.firstAction!!.title
        viewHolder.firstBtt?.setOnClickListenerWithDebounce {
            actionsListener?.firstActionClicked()
        }

        viewHolder.secondButtonImage?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.secondAction!!.icon))
        viewHolder.secondButtonTitle?.text = sectionPastilla.secondAction!!.title
        viewHolder.secondBtt?.setOnClickListenerWithDebounce {
            actionsListener?.secondActionClicked()
        }

        viewHolder.thirdButtonImage?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.thirdAction!!.icon))
        viewHolder.thirdButtonTitle?.text = sectionPastilla.thirdAction!!.title
        viewHolder.thirdBtt?.setOnClickListenerWithDebounce {
            actionsListener?.thirdActionClicked()
        }

        viewHolder.fourthButtonImage?.setImageDrawable(AppCompatResources.getDrawable(context, sectionPastilla.fourthAction!!.icon))
        viewHolder.fourthButtonTitle?.text = sectionPastilla.fourthAction!!.title
        viewHolder.fourthBtt?.setOnClickListenerWithDebounce {
            actionsListener?.fourthActionClicked()
        }
    }

    /**
     * Fills a generic row for user, owner and watcher entries. The section title comes from title,
     * and the grid lists users with their usersRelations.
     */
    private fun configForUserSection(sectionPastilla:SectionPastilla, viewHolder:GenericSectionViewHolder){

        viewHolder.sectionTitleTV?.text = sectionPastilla.title
        viewHolder.recyclerViewGrid?.let {

            // Passing this as the item callback routes taps on a user cell to onItemClick(Rep) and
            // onItemLongClick(Rep) below, which forward to usersSectionListener.
            it.adapter = CustomDetailUserAdapter(it.context,sectionPastilla.users,sectionPastilla.usersRelations,this)
            // suppressLayout(true) suppresses layout requests and scrolling on the nested grid
            // inside the outer list row.
            it.suppressLayout(true)
            // R.bool.is_phone picks one column on phones and two otherwise.
            val spanCount = if(it.context.resources.getBoolean(R.bool.is_phone)){
                1
            }else{
                2
            }
            it.layoutManager = GridLayoutManager(it.context, spanCount)
        }
        // The more button is removed with GONE unless shouldShowMoreBtt is set, but its click
        // listener is attached either way.
        viewHolder.moreInfoBtt?.visibility = if(sectionPastilla.shouldShowMoreBtt) View.VISIBLE else View.GONE
        viewHolder.moreInfoBtt?.setOnClickListenerWithDebounce {
            usersSectionListener?.goToMoreUsers()
        }
    }

    /**
     * Same flow as the user section, but the grid uses CustomDetailContactAdapter over contacts.
     * Its taps reach contactsSectionListener through the Contact overloads below.
     */
    private fun configForContactSection(sectionPastilla:SectionPastilla, viewHolder:GenericSectionViewHolder){

        viewHolder.sectionTitleTV?.text = sectionPastilla.title
        viewHolder.recyclerViewGrid?.let {
            it.adapter = CustomDetailContactAdapter(it.context,sectionPastilla.contacts,this)
            it.suppressLayout(true)
            val spanCount = if(it.context.resources.getBoolean(R.bool.is_phone)){
                1
            }else{
                2
            }
            it.layoutManager = GridLayoutManager(it.context, spanCount)

        }
        viewHolder.moreInfoBtt?.visibility = if(sectionPastilla.shouldShowMoreBtt) View.VISIBLE else View.GONE
        viewHolder.moreInfoBtt?.setOnClickListenerWithDebounce {
            contactsSectionListener?.goToMoreContacts()
        }
    }

    /**
     * Same flow again with CustomDetailTaskAdapter over tasks. Tasks relay only a plain click,
     * since TaskClickedListener's callback is onItemClick(Task).
     */
    private fun configForTaskSection(sectionPastilla:SectionPastilla, viewHolder:GenericSectionViewHolder){
        viewHolder.sectionTitleTV?.text = sectionPastilla.title
        viewHolder.recyclerViewGrid?.let {
            it.adapter = CustomDetailTaskAdapter(it.context,sectionPastilla.tasks,this)
            it.suppressLayout(true)
            val spanCount = if(it.context.resources.getBoolean(R.bool.is_phone)){
                1
            }else{
                2
            }
            it.layoutManager = GridLayoutManager(it.context, spanCount)
        }
        viewHolder.moreInfoBtt?.visibility = if(sectionPastilla.shouldShowMoreBtt) View.VISIBLE else View.GONE
        viewHolder.moreInfoBtt?.setOnClickListenerWithDebounce {
            tasksSectionListener?.goToMoreTasks()

        }
    }

    /**
     * Handles every type without a dedicated config, including description.
     * CustomDetailPastillaAdapter receives the section type along with its pastillas.
     */
    private fun configForGenericSection(sectionPastilla:SectionPastilla, viewHolder:GenericSectionViewHolder){

        viewHolder.sectionTitleTV?.text = sectionPastilla.title
        viewHolder.recyclerViewGrid?.let {
            it.adapter = CustomDetailPastillaAdapter(it.context,sectionPastilla.pastillas,sectionPastilla.type,this)
            // setLayoutFrozen(true) has the same role here that suppressLayout(true) has in the
            // other grids.
            it.setLayoutFrozen(true)
            val spanCount = if(it.context.resources.getBoolean(R.bool.is_phone) || sectionPastilla.type == SectionPastillaType.description){
                //Si es telefono o la section es una descripcion mostrarla solo 1 s/columna
                1
            }else{
                2
            }
            it.layoutManager = GridLayoutManager(it.context, spanCount)
        }
        viewHolder.moreInfoBtt?.visibility = if(sectionPastilla.shouldShowMoreBtt) View.VISIBLE else View.GONE
        viewHolder.moreInfoBtt?.setOnClickListenerWithDebounce {
            // The whole SectionPastilla is passed, so one listener can tell which generic section
            // asked for more.
            pastillasSectionListener?.goToMoreGenericPastilla(sectionPastilla)
        }
    }

    /**
     * Returns the SectionPastilla itself; callers must cast from Any.
     */
    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The id is just the position, so an id names a different entry once data is reordered or
     * changed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The row count follows data directly. Changes to the list show only after the owner asks the
     * list to refresh, for example through notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return data.size
    }


    //User Delegates
    override fun onItemClick(user: Rep) {
        // The Rep, Contact, Task and Pastilla overloads of onItemClick are told apart by parameter
        // type, and each forwards only to its own section listener.
        usersSectionListener?.usersOnItemClick(user)
    }

    override fun onItemLongClick(user: Rep) {
        usersSectionListener?.usersOnItemLongClick(user)
    }

    //Contact Delegates
    override fun onItemClick(contact: Contact) {
        // Contact cell clicks from the nested contact grid end here and go to
        // contactsSectionListener.
        contactsSectionListener?.contactsOnItemClick(contact)
    }

    override fun onItemLongClick(contact: Contact) {
        contactsSectionListener?.contactsOnItemLongClick(contact)
    }

    //Task Delegates
    override fun onItemClick(task: Task) {
        // Task cells have no long-click relay; only this click reaches tasksSectionListener.
        tasksSectionListener?.tasksOnItemClick(task)
    }

    //Pastilla Delegates
    override fun onItemClick(pastilla: Pastilla) {
        // Cells in every generic-type grid share this single relay, whatever their section type.
        pastillasSectionListener?.pastillaOnItemClick(pastilla)
    }

    override fun onItemLongClick(pastilla: Pastilla) {
        pastillasSectionListener?.pastillaOnItemLongClick(pastilla)
    }

    //********* SubViews ViewHolders *************

    private class MainSectionViewHolder(row:View?){
        /**
         * Each field is looked up once at construction. It is null when row is null or the
         * inflated layout lacks that id, which is why every use in the config methods goes through
         * ?.
         */
        var titleLabelTV:TextView? = row?.findViewById(R.id.title_label) as TextView?
        var titleTV:TextView? = row?.findViewById(R.id.title) as TextView?
        var subtitleLabelTV:TextView? = row?.findViewById(R.id.subtitle_label) as TextView?
        var subtitleTV:TextView? = row?.findViewById(R.id.subtitle) as TextView?

        var topUpRightLabelTV:TextView? = row?.findViewById(R.id.top_up_right_label) as TextView?
        var topUpRightTV:TextView? = row?.findViewById(R.id.top_up_right) as TextView?
        var upRightLabelTV:TextView? = row?.findViewById(R.id.up_right_label) as TextView?
        var upRightTV:TextView? = row?.findViewById(R.id.up_right) as TextView?

        var iconIV:ImageView? = row?.findViewById(R.id.icon) as ImageView?

        var statusView:LinearLayout? = row?.findViewById(R.id.status_view) as LinearLayout?
        var statusTV:TextView? = row?.findViewById(R.id.status) as TextView?
        var statusIconIV:ImageView? = row?.findViewById(R.id.status_icon) as ImageView?

        var firstButtonTV:TextView? = row?.findViewById(R.id.first_button) as TextView?
        var secondButtonTV:TextView? = row?.findViewById(R.id.second_button) as TextView?

        var bottomLittleIconIV:ImageView? = row?.findViewById(R.id.small_little_icon) as ImageView?

    }

    private class ContactMainSectionViewHolder(row: View?) {
        /**
         * These ids are read from section_pastilla_contact_main_section. R.id.status here names a
         * different view than in the main layout, because each holder searches only its own row.
         */
        var avatarIV:ImageView? = row?.findViewById(R.id.avatar) as ImageView?
        var avatarInitialsTV:TextView? = row?.findViewById(R.id.avatar_initials) as TextView?
        var nameTV:TextView? = row?.findViewById(R.id.name) as TextView?
        var aliasTV:TextView? = row?.findViewById(R.id.alias) as TextView?
        var accountsTV:TextView? = row?.findViewById(R.id.accounts) as TextView?
        var statusTV:TextView? = row?.findViewById(R.id.status) as TextView?
    }

    private class ActionsSectionViewHolder(row: View?){

        /**
         * The four slots follow one pattern: a FrameLayout that takes the click, an image for the
         * action's icon and a text for its title.
         */
        var firstBtt:FrameLayout? = row?.findViewById(R.id.first_button) as FrameLayout?
        var firstButtonImage:ImageView? = row?.findViewById(R.id.first_button_img) as ImageView?
        var firstButtonTitle:TextView? = row?.findViewById(R.id.first_text) as TextView?

        var secondBtt:FrameLayout? = row?.findViewById(R.id.second_button) as FrameLayout?
        var secondButtonImage:ImageView? = row?.findViewById(R.id.second_button_img) as ImageView?
        var secondButtonTitle:TextView? = row?.findViewById(R.id.second_text) as TextView?

        var thirdBtt:FrameLayout? = row?.findViewById(R.id.third_button) as FrameLayout?
        var thirdButtonImage:ImageView? = row?.findViewById(R.id.third_button_img) as ImageView?
        var thirdButtonTitle:TextView? = row?.findViewById(R.id.third_text) as TextView?

        var fourthBtt:FrameLayout? = row?.findViewById(R.id.fourth_button) as FrameLayout?
        var fourthButtonImage:ImageView? = row?.findViewById(R.id.fourth_button_img) as ImageView?
        var fourthButtonTitle:TextView? = row?.findViewById(R.id.fourth_text) as TextView?
    }

    private class GenericSectionViewHolder(row: View?){
        /**
         * One holder shape serves every generic type: a title, a nested grid and a more button.
         * Which adapter and listener it gets depends only on the config method chosen in getView.
         */
        var sectionTitleTV:TextView? = row?.findViewById(R.id.title) as TextView?
        var recyclerViewGrid:RecyclerView? = row?.findViewById(R.id.list) as RecyclerView?
        var moreInfoBtt:TextView? = row?.findViewById(R.id.more_info) as TextView?
    }

    //****** Interface/Delegates *****
    interface MainSectionListener{
        /**
         * Every method in these interfaces has an empty default body, so an implementer overrides
         * only the callbacks it cares about.
         */
        fun firstButtonClicked(){}
        fun secondButtonClicked(){}
        /**
         * The view passed in is the holder's statusTV, which may be null.
         */
        fun statusButtonClicked(view: View?){}
        fun iconClicked(){}

    }

    interface ContactMainSectionListener{
        /**
         * Fired from the accounts label, which is clickable only when the contact has at least one
         * account.
         */
        fun goToAccountsClicked(){}
    }

    interface ActionsSectionListener{
        /**
         * Each method matches one of the four action slots, in slot order.
         */
        fun firstActionClicked(){}
        fun secondActionClicked(){}
        fun thirdActionClicked(){}
        fun fourthActionClicked(){}

    }

    interface UsersSectionListener{
        /**
         * Called with the Rep from the nested user grid; owner and watcher sections use these same
         * callbacks.
         */
        fun usersOnItemClick(user: Rep){}
        fun usersOnItemLongClick(user: Rep){}
        fun goToMoreUsers(){}
    }

    interface ContactsSectionListener{
        /**
         * Receives contacts relayed from the nested contact grid; goToMoreContacts comes from the
         * section's more button.
         */
        fun contactsOnItemClick(contact: Contact){}
        fun contactsOnItemLongClick(contact: Contact){}
        fun goToMoreContacts(){}
    }

    interface TasksSectionListener{
        /**
         * Tasks have no long-click callback because the task grid's listener interface is relayed
         * for plain clicks only.
         */
        fun tasksOnItemClick(task: Task){}
        fun goToMoreTasks(){}
    }

    interface PastillaSectionListener{
        fun pastillaOnItemClick(pastilla: Pastilla){}
        fun pastillaOnItemLongClick(pastilla: Pastilla){}
        /**
         * Shared by all generic sections, so the SectionPastilla argument is the only way to tell
         * them apart.
         */
        fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla){}
    }


}
