package net.alvedor.repcamp.ui.cases

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.login.AccessTestSupport
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/** Screen steps the cases, tasks and notes/media tests share (forms, popups, toolbar menus, toasts). */
object AreaSteps {

    inline fun <reified T : Fragment> AppHost.shown(): T = fragments().filterIsInstance<T>().lastOrNull()
        ?: (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()
        ?: error("No ${T::class.java.simpleName} on ${describe()}")

    inline fun <reified T : DialogFragment> AppHost.dialogOf(): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()
            ?: error("No ${T::class.java.simpleName} on ${describe()}")

    fun row(form: FormBuilder, tag: String) = form.form.sections().flatMap { it.rows }.first { it.tag == tag }

    /** Where the form's list shows the row [tag]: its section and its place among the section's shown rows. */
    private fun place(form: FormBuilder, tag: String): Triple<FormRow, Int, Int> {
        val sections = form.form.sections()
        val section = sections.indexOfFirst { s -> s.rows.any { it.tag == tag } }
        val row = sections[section].rows.first { it.tag == tag }
        val shown = if (sections[section].isAdapterInitialized) sections[section].adapter.data else sections[section].rows.filter { !it.isHidden }
        return Triple(row, shown.indexOfFirst { it === row }, section)
    }

    /** Enters [value] in the row [tag] as the form's own views report it. */
    fun AppHost.set(form: FormBuilder, tag: String, value: Any?): AppHost {
        val (row, position, section) = place(form, tag)
        form.onValueChange(row, value, position, section)
        return settle()
    }

    /** Taps the button row [tag] of the form. */
    fun AppHost.press(form: FormBuilder, tag: String): AppHost {
        val (row, position, section) = place(form, tag)
        form.onClickListener(row, position, section)
        return settle()
    }

    /** Types [text] into the input of the alert on top (the app's CustomAlertDialog with an input). */
    fun AppHost.typeInDialog(text: String): AppHost {
        val decor = AccessTestSupport.dialog()?.window?.decorView ?: error("No dialog on ${describe()}")
        all(decor).filterIsInstance<EditText>().first().setText(text)
        return this
    }

    fun AppHost.save(form: FormBuilder): AppHost {
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        return settle()
    }

    /** Picks the toolbar/overflow entry [id] of a screen, as the options menu does. */
    fun AppHost.menu(provider: androidx.core.view.MenuProvider, id: Int): AppHost {
        val item: MenuItem = RoboMenuItem(id)
        provider.onMenuItemSelected(item)
        return settle()
    }

    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    fun AppHost.list(frg: Fragment, id: Int): ListView = frg.requireView().findViewById(id)

    /** Taps the entry [title] of the popup menu on screen (the app's CustomPopUp menus). */
    fun AppHost.popup(title: String): AppHost {
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow ?: error("No popup on ${describe()}")
        val list = all(window.contentView).filterIsInstance<ListView>().first()
        val index = (0 until list.adapter.count).firstOrNull { (list.adapter.getItem(it) as MenuItem).title.toString() == title }
            ?: error("No \"$title\" in popup: ${(0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title }}")
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        return settle()
    }

    /** Taps the floating menu entry labelled [label] (the app's FAB menus). */
    fun AppHost.fab(label: String): AppHost {
        all(root()).filterIsInstance<FloatingActionButtonExtension>().firstOrNull { it.labelText == label }?.performClick()
            ?: error("No FAB entry \"$label\" on ${describe()}")
        return settle()
    }

    /** The texts of every row of [list], scrolled through as the user does (a row's own inner list fills only on screen). */
    fun AppHost.scrolledTexts(list: ListView): List<String> = (0 until list.adapter.count).flatMap { list.setSelection(it); settle(quietMs = 100); texts() }

    /** Picks the toolbar entry [id], which must be offered to this user. */
    fun AppHost.tapToolbar(id: Int): AppHost {
        val menu = (activity as MainActivity).binding.appBarMain.toolbar.menu
        check(menu.findItem(id)?.isVisible == true) { "${activity.resources.getResourceEntryName(id)} not offered on ${describe()}" }
        menu.performIdentifierAction(id, 0)
        return settle()
    }

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
