package net.alvedor.repcamp.ui.leads

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.core.view.MenuProvider
import net.alvedor.repcamp.R
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import android.view.Menu
import android.widget.PopupMenu
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Screen steps the lead, opportunity and campaign-activity tests share. */
object LeadsSteps {

    inline fun <reified T : Fragment> AppHost.screen(): T = fragments().filterIsInstance<T>().last()

    inline fun <reified T : DialogFragment> AppHost.form(): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().last()

    fun FormBuilder.row(tag: String) = form.sections().flatMap { it.rows }.first { it.tag == tag }

    /** Types [value] into the form row [tag] (or picks it, for selector rows). */
    fun FormBuilder.enter(tag: String, value: Any?): FormBuilder {
        onValueChange(row(tag), value, 0, 0)
        return this
    }

    fun AppHost.save(form: FormBuilder): AppHost {
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        return settle()
    }

    /** Selects the toolbar menu entry [id] of [frg], as its overflow menu does. */
    fun AppHost.menu(frg: MenuProvider, id: Int): AppHost {
        frg.onMenuItemSelected(RoboMenuItem(id))
        return settle()
    }

    /** The menu of the popup shown last (PopupMenu, as the screens' CustomPopUp shows it). */
    fun shownPopup(): Menu {
        ShadowPopupMenu.getLatestPopupMenu()?.let { return it.menu }
        val app = Shadow.extract<ShadowApplication>(RuntimeEnvironment.getApplication())
        app.latestPopupMenu?.let { shadow ->
            val real = ShadowPopupMenu::class.java.getDeclaredField("realPopupMenu").apply { isAccessible = true }.get(shadow) as PopupMenu?
            real?.let { return it.menu }
        }
        app.latestPopupWindow?.let { window ->
            val adapter = all(window.contentView).filterIsInstance<ListView>().firstOrNull()?.adapter
            if (adapter != null && adapter.count > 0) {
                val item = adapter.getItem(0)!!
                return item.javaClass.getDeclaredField("mMenu").apply { isAccessible = true }.get(item) as Menu
            }
        }
        error("No popup shown (popup shadow ${app.latestPopupMenu}, window ${app.latestPopupWindow})")
    }

    /** Taps the entry titled [title] of the popup menu on screen. */
    fun AppHost.popup(title: String): AppHost {
        val menu = shownPopup()
        val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.isVisible && it.title.toString() == title }
            ?: error("No \"$title\" in ${(0 until menu.size()).map { menu.getItem(it).title }}")
        menu.performIdentifierAction(item.itemId, 0)
        return settle()
    }

    /** Taps the popup entry at [index] (negative: counted from the end). */
    fun AppHost.popupAt(index: Int): AppHost {
        val menu = shownPopup()
        val item = menu.getItem(if (index < 0) menu.size() + index else index)
        menu.performIdentifierAction(item.itemId, 0)
        return settle()
    }

    /** Taps the popup entry with the id [id]. */
    fun AppHost.popupId(id: Int): AppHost {
        shownPopup().performIdentifierAction(id, 0)
        return settle()
    }

    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    fun AppHost.list(frg: Fragment, id: Int = R.id.list): ListView = frg.requireView().findViewById(id)

    fun ListView.row(position: Int): View = adapter.getView(position, null, this)


    /** The texts of every row of [list], as its adapter draws them. */
    fun rowTexts(list: ListView): List<String> = (0 until list.adapter.count)
        .flatMap { all(list.row(it)).filterIsInstance<TextView>().map { v -> v.text.toString() } }.filter { it.isNotBlank() }
}
