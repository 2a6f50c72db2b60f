/*
 * Stateless helpers used across the app. They cover JSON flattening, money and quantity formatting
 * driven by UserSettings, and launching the dialer, email, messaging, maps and browser apps. They
 * also handle working-time duration conversion, image saving and Base64 encoding, and small view,
 * date and coordinate utilities. No member keeps state, so calls need no order; values come only
 * from UserSettings, AppDelegate.res and the Context passed in. The duration converters share one
 * table of period lengths, built from the user's working hours and days, and getUnit walks it by
 * the same index. Contact helpers validate input first and report problems through
 * showAlertDialog.
 */
package net.alvedor.repcamp.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat.startActivity
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatterBuilder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import kotlin.math.absoluteValue
import kotlin.math.ceil

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.isInPast
import net.alvedor.repcamp.AlvedorKit.isToday
import net.alvedor.repcamp.AlvedorKit.isYesterday
import net.alvedor.repcamp.AlvedorKit.relativeTimeToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.CustomAlertDialogItem
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.utils.extensions.getInitials
import net.alvedor.repcamp.utils.extensions.isValidEmail
import net.alvedor.repcamp.utils.extensions.roundToPlaces
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName
import net.alvedor.repcamp.utils.extensions.toPixels

import org.apache.pdfbox.multipdf.PDFMergerUtility

/**
 * Singleton with no fields, so every member is called as GeneralUtils.name and nothing carries
 * over between calls.
 */
object GeneralUtils {
    /**
     * Rebuilds the top-level object from a JSON string into a new JsonObject, copying only
     * strings, numbers, arrays and one level of nested objects.
     */
    fun parseJSON(string: String): JsonObject? {
        return try {
            // Gson yields null for empty or blank input, and the elvis turns that into a null
            // result.
            val obj = Gson().fromJson(string, JsonObject::class.java) ?: return null
            val result = JsonObject()
            for (each in obj.keySet()) {
                when {
                    // Top-level booleans and JSON nulls match none of the branches, so those keys
                    // are left out of the result.
                    obj[each].isJsonPrimitive -> when {
                        obj[each].asJsonPrimitive.isString -> result.addProperty(each, obj[each].asString)
                        // Numbers go through asInt, so a value such as 2.75 is stored as 2.
                        obj[each].asJsonPrimitive.isNumber -> result.addProperty(each, obj[each].asInt)
                    }
                    // Arrays are added as the same element, not rebuilt element by element.
                    obj[each].isJsonArray -> result.add(each, obj[each].asJsonArray)
                    obj[each].isJsonObject -> {
                        val nested = JsonObject()
                        for (eachLower in obj[each].asJsonObject.keySet()) {
                            // Each value of a nested object is read with asString and added as a
                            // string property, so nested numbers come back as strings.
                            nested.addProperty(eachLower, obj[each].asJsonObject[eachLower].asString)
                        }
                        result.add(each, nested)
                    }
                }
            }
            result
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Joins every element's string value, putting the separator only between elements:
     * ["a","b","c"] with "," gives "a,b,c", and an empty array gives "".
     */
    fun jsonArrayToString(jsonArray: JsonArray, separator: String): String {
        var string = ""
        for ((index, each) in jsonArray.withIndex())
            // The last element is detected by index so no trailing separator is appended.
            string = if (index == jsonArray.size() - 1) string + each.asString
            else string + each.asString + separator
        return string
    }

    /**
     * Free space on the primary external storage, computed as block size times available blocks;
     * any exception from StatFs yields null instead of a number.
     */
    fun deviceRemainingFreeSpaceInBytes(): Long? {
        return try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            stat.blockSizeLong * stat.availableBlocksLong
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Rounds a document total, using the user's currency precision when no decimals are given.
     */
    fun formatTotalValue(number: Double, decimals: Int? = null): Double {


        return roundToPlaces(number, decimals ?: UserSettings.currencyDecimalPrecision())
    }

    /**
     * Formats a total as text through CFormatter.number, with the separators and currency position
     * from UserSettings; the currency symbol is passed through as given, including null.
     */
    fun formatTotal(number: Double, decimals: Int? = null, currencySymbol: String? = null): String {

        return CFormatter.number(
            number = number,
            decimalPlaces = decimals ?: UserSettings.currencyDecimalPrecision(),
            thousandsSeparator = UserSettings.groupingSeparator(),
            decimalSeparator = UserSettings.decimalSeparator(),
            currencySymbol = currencySymbol,
            currencyPosition = UserSettings.currencyPosition()
        )
    }

    /**
     * Rounds a line total with the same currency precision that formatTotalValue uses.
     */
    fun formatLineTotalValue(number: Double, decimals: Int? = null): Double {

        return roundToPlaces(number, decimals ?: UserSettings.currencyDecimalPrecision())
    }

    /**
     * Builds the same CFormatter.number call as formatTotal, so line and document totals print
     * alike.
     */
    fun formatLineTotal(number: Double, decimals: Int? = null, currencySymbol: String? = null): String {

        return CFormatter.number(
            number = number,
            decimalPlaces = decimals ?: UserSettings.currencyDecimalPrecision(),
            thousandsSeparator = UserSettings.groupingSeparator(),
            decimalSeparator = UserSettings.decimalSeparator(),
            currencySymbol = currencySymbol,
            currencyPosition = UserSettings.currencyPosition()
        )
    }

    /**
     * Differs from formatTotal only in defaulting to the price precision instead of the currency
     * precision.
     */
    fun formatPrice(number: Double, decimals: Int? = null, currencySymbol: String? = null): String {

        return CFormatter.number(
            number = number,
            decimalPlaces = decimals ?: UserSettings.priceDecimalPrecision(),
            thousandsSeparator = UserSettings.groupingSeparator(),
            decimalSeparator = UserSettings.decimalSeparator(),
            currencySymbol = currencySymbol,
            currencyPosition = UserSettings.currencyPosition()
        )
    }

    /**
     * Quantities always use the quantity precision and pass no currency symbol or position.
     */
    fun formatQuantity(number: Double): String {


        return CFormatter.number(
            number = number,
            decimalPlaces = UserSettings.quantityDecimalPrecision(),
            thousandsSeparator = UserSettings.groupingSeparator(),
            decimalSeparator = UserSettings.decimalSeparator()
        )
    }

    /***** Check telephone numbers *****/
    fun isValidPhoneNumber(number: String): Boolean {
        // Pattern.matches must match the whole input, so only a number made entirely of letters is
        // flagged; "12ab345" is not.
        val isInvalidPhoneFormat = Pattern.matches("[a-zA-Z]+", number)
        // Length bounds are inclusive: "555-1234" (8 characters) passes, while "123456" (6) and a
        // 21-character string fail.
        return !isInvalidPhoneFormat && number.length in 7..20
    }

    /**
     * Opens a messaging app for one of two numbers. When both numbers are valid a chooser dialog
     * lists them; when only one is valid that one is used at once; otherwise an error dialog is
     * shown.
     */
    fun sendTextMessage(context: Context, tel1: String, tel2: String) {
        val builder = AlertDialog.Builder(context)
        val items = arrayOf(tel1, tel2)
        builder.setTitle(context.getString(R.string.Phone_numbers))

        // Local helper that opens the store page for the given package and shows a toast if no app
        // can handle the store link.
        fun openPlayStore(context: Context, packageName: String) {
            try {
                startActivity(context, Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=$packageName")
                }, null)
            } catch (anfe: ActivityNotFoundException) {
                CustomToast.make(context, context.getString(R.string.Oops_some_error_happened))
            }
        }

        // The isNotEmpty checks run first, so isValidPhoneNumber is reached only when both strings
        // have content.
        if (tel1.isNotEmpty() && tel2.isNotEmpty() && isValidPhoneNumber(tel1) && isValidPhoneNumber(tel2)) {
            builder.setItems(items) { dialog, which ->
                when (which) {
                    // The position in the list matches the order of items, so 0 means tel1 and 1
                    // means tel2.
                    0 -> when {
                        // A null launch intent is taken to mean the app is not installed, and the
                        // user is sent to its store page instead.
                        context.packageManager.getLaunchIntentForPackage("com.whatsapp") == null -> {
                            openPlayStore(context, "com.whatsapp")
                        }
                        else -> {
                            // ACTION_SENDTO with an smsto: URI and a fixed package targets that
                            // one app directly rather than showing a chooser.
                            val intent = Intent(Intent.ACTION_SENDTO).apply {
                                type = "text/plain"
                                data = Uri.parse("smsto:$tel1")
                                setPackage("com.whatsapp")
                                putExtra(Intent.EXTRA_TEXT, "TEST")
                            }
                            startActivity(context, intent, null)
                        }
                    }
                    1 -> when {
                        context.packageManager.getLaunchIntentForPackage("com.whatsapp") == null -> {
                            openPlayStore(context, "com.whatsapp")
                        }
                        else -> {
                            val intent = Intent(Intent.ACTION_SENDTO).apply {
                                type = "text/plain"
                                data = Uri.parse("smsto:$tel2")
                                setPackage("com.whatsapp")
                                putExtra(Intent.EXTRA_TEXT, "TEST")
                            }
                            startActivity(context, intent, null)
                        }
                    }
                    else -> Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                }
            }
            val dialog = builder.create()
            dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
            dialog.show()

        } else {
            // Reached when one string is empty or invalid; at least one number must still pass
            // validation to send a message.
            if (isValidPhoneNumber(tel1) || isValidPhoneNumber(tel2)) {
                when {
                    context.packageManager.getLaunchIntentForPackage("com.whatsapp") == null -> {
                        openPlayStore(context, "com.whatsapp")
                    }
                    else -> {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            type = "text/plain"
                            // tel1 wins when both are valid here, which happens when the first
                            // branch failed only because one string was empty.
                            data = Uri.parse("smsto:${if (isValidPhoneNumber(tel1)) tel1 else tel2}")
                            setPackage("com.whatsapp")
                            putExtra(Intent.EXTRA_TEXT, "TEST")
                        }
                        startActivity(context, intent, null)
                    }
                }
            } else {
                // The title set earlier is replaced so the same builder can show the error
                // message.
                builder.setTitle("Error")
                builder.setMessage(context.getString(R.string.no_valid_phone_numbers_found))
                val dialog = builder.create()
                dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
                dialog.show()
            }
        }
    }

    /**
     * Dials a number from the list. An empty list shows the no-numbers dialog, a single number
     * goes straight to the dialer, and several numbers open a CustomAlertDialog to pick one.
     */
    fun callPhone(context: Context, phones: ArrayList<String>) {
        val alert = CustomAlertDialog(context)
        // The array is used only to test the list's size; the branches read from phones itself.
        val items = phones.toTypedArray<CharSequence>()
        when {
            items.isNotEmpty() -> when {
                items.size == 1 -> {
                    if (isValidPhoneNumber(phones[0])) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // is placed without the user.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + phones[0])
                        startActivity(context, intent, null)
                    } else
                        showAlertDialog(
                            context,
                            context.getString(R.string.Oops),
                            context.getString(R.string.no_valid_phone_number)
                        )
                }
                else -> {
                    alert.setTitle(context.getString(R.string.Phone_numbers))
                    // Each number becomes an option row whose title is the number, and the click
                    // handler reads it back from item.title.
                    val itemsAlert: MutableList<CustomAlertDialogItem> = phones.map {
                        CustomAlertDialogItem(
                            "phone",
                            R.drawable.phone_icon,
                            R.color.colorPrimary,
                            it,
                            R.color.fontColor
                        )
                    }.toMutableList()
                    alert.cancelButton(context.getString(R.string.Cancel)) { }
                    // The chosen number is checked again on click, because the list is built
                    // without validation.
                    alert.setOptions(context, ArrayList(itemsAlert)) { _, item ->
                        if (isValidPhoneNumber(item.title)) {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + item.title)
                            startActivity(context, intent, null)
                        } else
                            showAlertDialog(
                                context,
                                context.getString(R.string.Oops),
                                context.getString(R.string.no_valid_phone_number)
                            )
                    }
                    alert.show()
                }
            }
            else -> showAlertDialog(
                context,
                context.getString(R.string.Oops),
                context.getString(R.string.no_valid_phone_numbers_found)
            )
        }
    }

    /**
     * Starts an email to one address. More than one address, or showDialog set to true, opens a
     * picker dialog first; a single address is sent at once if it is valid.
     */
    fun sendEmail(
        context: Context,
        emails: ArrayList<String>,
        showDialog: Boolean = false,
        emailSubject: String = "",
        textToSend: String = ""

    ) {
        val alert = CustomAlertDialog(context)
        val items = emails.toTypedArray<CharSequence>()
        when {
            items.isNotEmpty() -> when {
                // showDialog forces the picker even for one address, so the user can confirm the
                // recipient.
                items.size > 1 || showDialog -> {
                    alert.setTitle(context.getString(R.string.send_to))
                    val itemsAlert: MutableList<CustomAlertDialogItem> = emails.map {
                        CustomAlertDialogItem(
                            "email",
                            R.drawable.send_email_icon,
                            R.color.colorPrimary,
                            it,
                            R.color.fontColor
                        )
                    }.toMutableList()
                    alert.cancelButton(context.getString(R.string.Cancel)) { }
                    alert.setOptions(context, ArrayList(itemsAlert)) { _, item ->
                        when {
                            isValidEmail(item.title) -> {
                                // The subject and body extras are added only when non-empty, so
                                // blank defaults leave those fields untouched in the mail app.
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "text/plain"
                                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(item.title))
                                if (emailSubject.isNotEmpty()) {
                                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                                }
                                if (textToSend.isNotEmpty()) {
                                    intent.putExtra(Intent.EXTRA_TEXT, textToSend)
                                }
                                startActivity(context, intent, null)
                            }
                            else -> showAlertDialog(
                                context, context.getString(R.string.Oops), context.getString(
                                    R.string.no_valid_email
                                )
                            )
                        }
                    }
                    alert.show()
                }
                else -> {
                    // Only emails[0] is checked here; the outer size check guarantees the list has
                    // exactly one entry on this path.
                    when {
                        isValidEmail(emails[0]) -> {
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emails[0]))
                            if (emailSubject.isNotEmpty()) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                            }
                            if (textToSend.isNotEmpty()) {
                                intent.putExtra(Intent.EXTRA_TEXT, textToSend)
                            }
                            startActivity(context, intent, null)
                        }
                        else -> showAlertDialog(
                            context,
                            context.getString(R.string.Oops),
                            context.getString(R.string.no_valid_email)
                        )
                    }
                }
            }
            else -> showAlertDialog(
                context,
                context.getString(R.string.Oops),
                context.getString(R.string.no_valid_emails_found)
            )
        }
    }

    /***** Open Google Map *****/
    fun openMaps(
        context: Context,
        latitude: Double?,
        longitude: Double?,
        address1: String = "",
        address2: String = "",
        city: String = ""
    ) {
        // Opens the maps app, using coordinates when both are present and otherwise a free-text
        // query built from the address parts.
        when {
            latitude != null && longitude != null -> {
                // Builds a directions link with the coordinates as destination and an empty label
                // in the parentheses.
                val uri = Uri.parse(
                    String.format(
                        Locale.getDefault(),
                        "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        latitude,
                        longitude,
                        ""
                    )
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Setting the package limits the intent to the maps app; if it is missing,
                // startActivity throws ActivityNotFoundException.
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
            latitude != null && longitude != null -> showAlertDialog(
                context, context.getString(R.string.Oops), context.getString(
                    R.string.no_valid_coordenates_found
                )
            )
            else -> {
                // Without coordinates the query is address1, a space, then address2 joined to city
                // by separateTextBy with ", ".
                val uri =
                    Uri.parse("http://maps.google.co.in/maps?q=" + address1 + " " + address2.separateTextBy(
                        city, ", "
                    ))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
        }
    }

    /**
     * Works like openMaps but reads only the contact's first address. The addresses list must not
     * be empty, because index 0 is read directly.
     */
    fun openMapsFromContacts(context: Context, contact: Contact) {
        when {
            // Coordinates on the first address take priority over its text fields.
            contact.addresses[0].latitude != null && contact.addresses[0].longitude != null -> {
                val uri = Uri.parse(
                    String.format(
                        Locale.getDefault(),
                        "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        contact.addresses[0].latitude,
                        contact.addresses[0].longitude,
                        ""
                    )
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
            contact.addresses[0].latitude != null && contact.addresses[0].longitude != null -> showAlertDialog(
                context, context.getString(R.string.Oops), context.getString(
                    R.string.no_valid_coordenates_found
                )
            )
            // An empty street address shows the error dialog rather than opening an empty search.
            contact.addresses[0].address == "" -> showAlertDialog(
                context, context.getString(R.string.Oops), context.getString(
                    R.string.no_valid_coordenates_found
                )
            )
            else -> {
                val uri =
                    Uri.parse("http://maps.google.co.in/maps?q=" + contact.addresses[0].address + " " + contact.addresses[0].address2.separateTextBy(
                        contact.addresses[0].city,
                        ", "
                    ))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
        }
    }

    /**
     * Same flow as openMapsFromContacts, applied to the lead's first address, which must exist.
     */
    fun openMapsFromLeads(context: Context, lead: Lead) {
        when {
            lead.addresses[0].latitude != null && lead.addresses[0].longitude != null -> {
                val uri = Uri.parse(
                    String.format(
                        Locale.getDefault(),
                        "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        lead.addresses[0].latitude,
                        lead.addresses[0].longitude,
                        ""
                    )
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
            lead.addresses[0].latitude != null && lead.addresses[0].longitude != null -> showAlertDialog(
                context,
                context.getString(R.string.Oops),
                context.getString(R.string.no_valid_coordenates_found)
            )
            lead.addresses[0].address == "" -> showAlertDialog(
                context,
                context.getString(R.string.Oops),
                context.getString(R.string.no_valid_coordenates_found)
            )
            else -> {
                val uri =
                    Uri.parse("http://maps.google.co.in/maps?q=" + lead.addresses[0].address + " " + lead.addresses[0].address2.separateTextBy(
                        lead.addresses[0].city,
                        ", "
                    ))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(context, intent, null)
            }
        }
    }

    /**
     * Maps a label style name to a color resource. Both the hyphen and underscore forms are
     * accepted for several colors, and any unknown name falls back to grayRepcamp.
     */
    fun colourMatch(colour: String): Int {
        return when (colour) {
            "label-red" -> R.color.redRepcamp
            "label_red" -> R.color.redRepcamp
            "label-orange" -> R.color.orangeRepcamp
            "label_orange" -> R.color.orangeRepcamp
            "label-yellow" -> R.color.yellowRepcamp
            "label-green" -> R.color.greenRepcamp
            "label_green" -> R.color.greenRepcamp
            "label-cyan" -> R.color.cyanRepcamp
            "label-blue-light" -> R.color.lightBlueRepcamp
            "label-blue" -> R.color.blueRepcamp
            "label_blue" -> R.color.blueRepcamp
            "label-purple" -> R.color.purpleRepcamp
            "label-pink" -> R.color.pinkRepcamp
            "label-red-light" -> R.color.lightRedRepcamp
            "label-orange-light" -> R.color.lightOrangeRepcamp
            "label-yellow-light" -> R.color.lightYellowRepcamp
            "label-green-light" -> R.color.lightGreenRepcamp
            "label-cyan-light" -> R.color.lightCyanRepcamp
            "label_white" -> R.color.lightGrayRepcamp
            "label-gray-light" -> R.color.lightGrayRepcamp
            "label_black" -> R.color.oldUnusedBlackRepcamp
            "label-gray" -> R.color.grayRepcamp
            "label-pink-light" -> R.color.lightPinkRepcamp
            "label-purple-light" -> R.color.lightPurpleRepcamp
            else -> R.color.grayRepcamp
        }
    }


    /**
     * Opens a link in whatever app handles ACTION_VIEW for it; inURL must not be null, because the
     * !! throws NullPointerException.
     */
    fun openWebURL(context: Context, inURL: String?) {
        val url = if (!inURL!!.contains("http")) "http://$inURL" else inURL
        startActivity(context, (Intent(Intent.ACTION_VIEW, Uri.parse(url))), null)
    }


    // color the first occurrence of each path
    fun setColorForPath(
        spannable: Spannable,
        paths: Array<String>,
        color: Int
    ) {
        for (i in paths.indices) {
            // The search runs over the whole text each time, so spans from different paths may
            // overlap, and a path that is not found is skipped.
            val start = spannable.toString().indexOf(paths[i])
            if (start == -1) continue
            spannable.setSpan(
                ForegroundColorSpan(color),
                start,
                start + paths[i].length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Lets content draw under the status bar, requests dark status bar icons over a light
     * background and makes the bar itself transparent; it must be called on an Activity that has a
     * window.
     */
    fun Activity.makeStatusBarTransparent() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Checks a file extension against a fixed allow list.
     */
    fun isExtensionValid(ext: String): Boolean {
        val extensions = listOf(
            "mp3",
            "wav",
            "doc",
            "docx",
            "odt",
            "ods",
            "pages",
            "txt",
            "rtf",
            "sql",
            "ini",
            "png",
            "jpe",
            "jpeg",
            "jpg",
            "gif",
            "ico",
            "tiff",
            "tif",
            "svg",
            "svgz",
            "psd",
            "ai",
            "eps",
            "ps",
            "pdf",
            "eml",
            "msg",
            "ppt",
            "pptx",
            "pps",
            "ppsx",
            "key",
            "keynote",
            "csv",
            "xls",
            "xlsx",
            "numbers",
            "mpeg",
            "mpg",
            "wav",
            "wmv",
            "mp4",
            "mov",
            "zip",
            "rar",
            "tar",
            "tgz",
            "gzip",
            "msi",
            "omd",
            "prj",
            "ogg",
            "smd"
        )
        // The match is exact and case-sensitive and expects no leading dot, so "pdf" passes but
        // "PDF" and ".pdf" do not.
        return extensions.contains(ext)
    }

    /**
     * Picks the name to show first. second is used only when predominatesSecond is true and second
     * is non-empty; in every other case first is returned.
     */
    fun getMainName(first: String, second: String, predominatesSecond: Boolean): String {
        var name = first
        if (predominatesSecond) {
            name = if (second.isEmpty()) first
            else second
        }
        return name
    }

    /**
     * Gives whichever name getMainName did not choose, or "" when second was preferred but empty.
     */
    fun getSecondaryName(first: String, second: String, predominatesSecond: Boolean): String {
        var name = ""
        // getMainName returns first here only when second is empty, so no secondary name is shown
        // in that case.
        if (predominatesSecond && getMainName(first, second, predominatesSecond) == first) {
            name = ""
        } else if (!predominatesSecond) {
            name = second
        } else {
            name = first
        }
        return name
    }

    /**
     * Joins the main and secondary names with the separator via separateTextBy. For example, ("A",
     * "B", true) orders B before A, and ("A", "", true) has only A to show.
     */
    fun getCompleteNameInOrder(
        first: String,
        second: String,
        predominatesSecond: Boolean,
        separator: String = " | "
    ): String {
        return getMainName(first, second, predominatesSecond).separateTextBy(
            getSecondaryName(first, second, predominatesSecond), separator
        )
    }

    /**
     * Reads a string resource in a given language without changing the app's current locale.
     */
    fun getStringByLocal(context: Context, id: Int, locale: String): String {
        // Copies the configuration so the locale change stays inside the new context and the
        // caller's resources are untouched.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(locale))
        val localizedContext = context.createConfigurationContext(configuration)
        return localizedContext.resources.getString(id)
    }

    /**
     * Times
     */

    /** Input is basic Seconds and output is a HashMap with time units.
     *  Right now returns absolute time value (invert number sign) */
    private fun secondsToHumanAsArr(from: Int): ArrayList<HashMap<String, Int>> {

        // The sign is dropped, so -32400 and 32400 give the same breakdown.
        val totalSeconds = from.absoluteValue

        // Zero gives an empty list, which makes secondsToHumanAsString return "".
        if (totalSeconds <= 0)
            return arrayListOf()

        // Periods come from largest to smallest, and their index lines up with getUnit positions 0
        // to 4.
        val timePeriodsAsArr = getTimePeriodsAsArr()

        var index = 0
        var valueLeft = totalSeconds
        val output = ArrayList<HashMap<String, Int>>()

        timePeriodsAsArr.forEach {

            // A period of zero can arise when working hours or days are set to 0; the guard avoids
            // division by zero and skips that unit.
            val conversion = if (it != 0) valueLeft / it else 0
            if (conversion > 0)
                // Only non-zero counts are kept. With 8 working hours and 5 days, 32400 gives day
                // 1 (28800), leaving 3600 for hour 1, so the result is [{d=1}, {h=1}].
                output.add(hashMapOf(getUnit(index) to conversion))

            // Removing the counted seconds leaves the remainder for the smaller units that follow.
            valueLeft -= conversion * it
            index++
        }

        return output
    }

    /*
    * Public function, converts a value in seconds to human format
    * and returns it as string
    * */
    fun secondsToHumanAsString(from: Int): String {
        // Joins the breakdown into space-separated tokens, each made of a count followed by its
        // short unit.
        return secondsToHumanAsArr(from).fold("") { acc, pair ->
            var output = acc
            pair.forEach { (key, num) ->
                if (output.isNotEmpty()) output += " "
                // separateTextBy with an empty separator joins the count and its unit key.
                output += num.toString().separateTextBy(key, "")
            }
            output
        }
    }

    /** Turns a human readable duration (e.g. "1w 2d 3h") into seconds */
    fun humanToSeconds(from: String): Int {

        // Empty input gives 0 seconds; a blank but non-empty string falls through and also sums to
        // 0.
        if (from.isEmpty())
            return 0

        // Tokens are split on single spaces; extra spaces create empty tokens that contribute
        // nothing.
        val allUnits = from.trim().split(" ")
        allUnits.reversed()
        // Sums every token. With 8 working hours per day, "1d 2h" gives 28800 + 7200 = 36000, and
        // "1.5h" gives 5400.
        return allUnits.fold(0) { acc, token ->
            var output = acc
            // The digits and the letters of a token are pulled out separately, so "2h" and "h2"
            // both read as 2 hours.
            val timeValue = getTimeValFromString(token)
            val timeUnit = getTimeUnitFromString(token)

            // Tokens with an unknown unit, no unit or a non-positive value return null and are
            // skipped, so "3x" adds nothing.
            getNumSecondsFrom(timeUnit, timeValue)?.let { output += it }

            output
        }
    }


    /**
     * Seconds per unit key, scaled by the user's working day and week. With 8 hours and 5 days, a
     * day is 28800 seconds and a week is 144000; getNumSecondsFrom looks units up by these keys.
     */
    fun getTimePeriods(): HashMap<String, Int> {
        val hoursInDay = UserSettings.workingHoursPerDay()
        val daysInWeek = UserSettings.workingDaysPerWeek()

        val secondsInHour =        3600
        val secondsInDay =  hoursInDay * secondsInHour
        val secondsInWeek = daysInWeek * secondsInDay

        // return a map with the values
        return hashMapOf(
            "w" to secondsInWeek,
            "d" to secondsInDay,
            "h" to secondsInHour,
            "m" to 60,
            "s" to 1
        )
    }

    /*
    * Returns an array of seconds for each time period
    * BASED ON USER PREFERENCES FOR WORKING HOURS
    * */
    private fun getTimePeriodsAsArr(): ArrayList<Int> {
        // Holds the same values as getTimePeriods but as an ordered list, so the division loops
        // can walk from weeks down to seconds.
        val hoursInDay = UserSettings.workingHoursPerDay()
        val daysInWeek = UserSettings.workingDaysPerWeek()

        val secondsInHour =        3600
        val secondsInDay =  hoursInDay * secondsInHour
        val secondsInWeek = daysInWeek * secondsInDay

        // return a list with the values
        return arrayListOf(
               secondsInWeek,
               secondsInDay,
               secondsInHour,
               60,
               1
        )
    }

    private fun getNumberFromString(string: String): Double? {
        // Every character other than a digit or a point is removed before parsing, so "-3h" yields
        // 3 and a token with no digits yields null.
        val regex = Regex("[^0-9.]")
        return regex.replace(string, "").toDoubleOrNull()
    }

    /**
     * Keeps only ASCII letters, so "12min" yields "min", which has no entry in the period map.
     */
    private fun getAlphabeticComponents(string: String): String {
        val regex = Regex("[^A-Za-z]+")
        return regex.replace(string, "")
    }

    /**
     * A token with no digits counts as 0, which getNumSecondsFrom then ignores.
     */
    private fun getTimeValFromString(token: String): Double {
        return getNumberFromString(token) ?: 0.0
    }

    private fun getTimeUnitFromString(token: String): String {
        return getAlphabeticComponents(token)
    }


    /**
     * Converts one count and unit to seconds, or null when the count is not positive or the unit
     * is not a key of getTimePeriods.
     */
    private fun getNumSecondsFrom(unit: String, value: Double): Int? {
        if(value <= 0.0)
            return null

        val timePeriods = getTimePeriods()

        // Fractional results are truncated by toInt, so 0.0003h gives (1.08).toInt() = 1 second.
        return if(unit.isNotEmpty() && timePeriods[unit] != null) (value * timePeriods[unit]!!).toInt() else null
    }



    /*
    * Converts a value in seconds to human format
    * but it gets the first value possible
    * */

    private fun secondsToHumanAsArrGetOneUnit(from: Int, longUnit: Boolean = false): ArrayList<HashMap<String, Int>> {

        // The 8-hour, 5-day table applies here as well, so a "day" is a working day.
        val timePeriodsAsArr = getTimePeriodsAsArr()

        var index = 0
        var valueLeft = from
        val output = ArrayList<HashMap<String, Int>>()
        // The labelled run block lets return@loop leave the forEach after the first unit is found.
        run loop@{
            timePeriodsAsArr.forEach {
                // Integer division truncates toward zero, so a negative input gives a negative
                // count: -7200 gives {h=-2}.
                val conversion = if (it != 0) valueLeft / it else 0

                // Only the largest non-zero unit is reported and the remainder is dropped: 5400
                // gives {h=1}, and 0 gives an empty list.
                if (conversion != 0) {
                    output.add(hashMapOf(getUnit(index, longUnit) to conversion))
                    return@loop
                }

                valueLeft -= conversion * it
                index++
            }
        }

        return output
    }

    /*
    * Public function, converts a value in seconds to human format
    * and returns it as string
    * */
    fun secondsToHumanAsStringGetOneUnit(from: Int): String {
        // Builds a single token such as "1h", or "" when nothing was found.
        return secondsToHumanAsArrGetOneUnit(from).fold("") { acc, pair ->
            var output = acc
            pair.forEach { (key, num) ->
                output += "$num$key"
            }
            output
        }
    }

    /*
    * Converts a value in seconds to human format using 24/7 periods
    * but it gets the first value possible
    * */

    private fun secondsToHumanAsArr247GetOneUnit(from: Int, longUnit: Boolean = false): ArrayList<HashMap<String, Int>> {

        // Uses calendar periods of 24-hour days and 7-day weeks instead of working time, and goes
        // no lower than minutes.
        val timePeriodsAsArr = arrayListOf(
            7 * 24 * 3600,
            24 * 3600,
            3600,
            60
        )

        var index = 0
        var valueLeft = from
        val output = ArrayList<HashMap<String, Int>>()
        run loop@{
            timePeriodsAsArr.forEach {
                // No zero guard is needed because these periods are fixed constants.
                val conversion = valueLeft / it

                // 90000 seconds gives 0 weeks and then {days=1}; inputs whose absolute value is
                // under 60 match no unit and give an empty list.
                if (conversion != 0) {
                    output.add(hashMapOf(getUnit(index, longUnit) to conversion))
                    return@loop
                }

                valueLeft -= conversion * it
                index++
            }
        }

        return output
    }

    /*
    * Public function, converts a value in seconds to human format
    * and returns it as string
    * */
    fun secondsToHumanAsString247GetOneUnitLong(from: Int): String {
        // Turns the single unit into a localized phrase. The sign picks the "ago" or "left"
        // resource, and the long unit key picks the unit resource.
        return secondsToHumanAsArr247GetOneUnit(from, true).fold("") { acc, pair ->
            var output = acc
            pair.forEach { (keyShort, num) ->
                var key = if(keyShort != null) keyShort else ""
                var before = false

                val numString = num.toString()

                // A leading minus marks a time in the past; the minus is then removed so only the
                // size is printed.
                if(numString.contains("-")) {
                    before = true
                }

                val newNumString = numString.replace("-", "")

                // These are resource names looked up by name, not display text.
                val beforeString = if(before)
                    "xxx_ago"
                else
                    "xxx_left"

                val beforeStringFromResources = stringFromResourcesByName(AppDelegate.res, beforeString)
                // If the resource is missing, the raw name is used; it has no format specifier, so
                // the format call below returns it unchanged.
                val beforeTranslated = if (beforeStringFromResources != null) beforeStringFromResources else beforeString

                val keyTranslated = stringFromResourcesByName(AppDelegate.res, key)
                if(keyTranslated != null) key = keyTranslated

                // The count is formatted into the unit resource first, then that result is placed
                // into the ago/left resource. For -7200 this puts "2" into the hours text, which
                // then goes into the ago text.
                val keyUnit = String.format(key, newNumString)
                val finalStr = String.format(beforeTranslated, keyUnit)

                output += finalStr
            }
            output
        }
    }



    /*
    * Get timeline date: relative time if it is today, "Yesterday" if it was yesterday,
    * otherwise a human readable date
    * */
    fun getTimelineDateAsString(date: Date? = null): String {
        // A null date gives an empty string.
        if(date == null)
            return ""
        // Relative text is used only for past times today, the yesterday string only for
        // yesterday; future dates and older dates both use the readable date in the local zone.
        return if(date.isInPast())
            if(date.isToday())
                date.relativeTimeToString()
            else if(date.isYesterday())
                AppDelegate.res.getString(R.string.Yesterday)
            else
                date.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local)
        else
            date.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local)
    }

    /**
     * Returns 1 when the build characteristics property mentions "tablet", 0 when it does not, and
     * -1 when the process call fails in any way.
     */
    @Suppress("DEPRECATION")
    fun isDeviceATablet(): Int {
        var isTablet: Int = 0
        try {
            val process = Runtime.getRuntime().exec("getprop ro.build.characteristics")
            val inputStream = process.inputStream
            val buffer = ByteArray(1024)
            // One read into a 1024-byte buffer; unused bytes stay zero and become NUL characters,
            // which do not affect the contains check.
            inputStream.read(buffer)
            inputStream.close()
            val characteristics = String(buffer, Charsets.UTF_8)
            isTablet = if(characteristics.lowercase().contains("tablet")) 1 else 0
        } catch(exc: Throwable) {
            exc.printStackTrace()
            isTablet = -1
        }
        return isTablet
    }

    /**
     * Turns a hexadecimal code point into its character string, so "41" gives 65, which is "A".
     */
    fun getEmojiByUnicode(reactionCode: String): String {
        // A non-hexadecimal string throws NumberFormatException, and a value beyond the Unicode
        // range throws IllegalArgumentException from Character.toChars.
        val unicodeCode = Integer.parseInt(reactionCode, 16)
        return String(Character.toChars(unicodeCode))
    }



    /**
     * Rounds up to a whole mile: 10 km is 6.21371 miles, which becomes 7.
     */
    fun kiloMetersToMiles(km: Double): Int {
        return ceil(km * 0.621371).toInt()
    }

    /**
     * The result is not rounded: 5 miles gives 8.04672 km.
     */
    fun milesToKilometers(miles: Int): Double {
        return miles * 1.609344
    }

    /**
     * Saves the bitmap as a JPEG in the shared Pictures folder and returns a content Uri for it,
     * or null when there is no bitmap or the save fails.
     */
    fun saveImageAndGerUri(context: Context, bitmap: Bitmap?): Uri? {

        if(bitmap == null)
            return null

        // name the file after the current time
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        var imageUri: Uri? = null

        // From Android 10 onward the file is created through MediaStore instead of a direct file
        // path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val contentValues = ContentValues()
            contentValues.apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // While IS_PENDING is 1, other apps cannot see the item, so the image is not
                // exposed half-written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            // insert can return null, in which case nothing is written and null is returned.
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            if (imageUri != null) {
                val outputStream = resolver.openOutputStream(imageUri)
                // use closes the stream even if compress throws; a null stream skips the write but
                // still clears the pending flag.
                outputStream?.use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                }
                // Clearing the pending flag publishes the image; this step must come after the
                // bytes are written.
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(imageUri, contentValues, null, null)
            }
        } else {
            try {
                // Older versions write directly into the public Pictures directory.
                val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val fileImage = File(directory, fileName)
                val outputStream = FileOutputStream(fileImage)
                // This path compresses at quality 100, while the MediaStore path uses 70.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
                outputStream.close()

                // Scanning registers the new file with the media store so gallery apps can list
                // it.
                MediaScannerConnection.scanFile(context, arrayOf(fileImage.absolutePath), null, null)
                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws.
                imageUri = FileProvider.getUriForFile(context, "net.alvedor.repcamp.fileprovider", fileImage)

            } catch (e: Exception) {
                // Any failure on this path shows an error toast, and imageUri stays null.
                CustomToast.make(context, context.getString(R.string.Oops_some_error_happened), isError = true)
            }
        }
        return imageUri
    }

    /**
     * Decodes the image behind a Uri into a Bitmap, using ImageDecoder on Android 9 and later and
     * the older MediaStore call below that.
     */
    @Throws(IOException::class)
    fun getCapturedImage(contentResolver: ContentResolver, selectedPhotoUri: Uri?): Bitmap? {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (selectedPhotoUri != null) {
                val source = ImageDecoder.createSource(contentResolver, selectedPhotoUri)
                ImageDecoder.decodeBitmap(source)
            } else {
                null
            }
        } else {
            // This branch passes the Uri through even when it is null, unlike the branch above,
            // which returns null.
            MediaStore.Images.Media.getBitmap(contentResolver, selectedPhotoUri)
        }

    }

    /**
     * Explains a denied permission and offers a button that opens this app's system settings page
     * so the user can grant it by hand.
     */
    fun permitManuallyDialog(context: Context, message: String) {
        CustomAlertDialog(context).apply {
            setTitle(context.getString(R.string.Oops))
            setMessage(message)
            cancelButton(context.getString(R.string.Cancel)) { }
            positiveButton(context.getString(R.string.permit_manually)) {
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A "package" URI with the app's own package name makes the settings screen
                    // open on this app.
                    data = Uri.fromParts("package", context.packageName, null)
                }
                context.startActivity(intent)
            }
            show()
        }
    }

    /**
     * Merges two PDFs into mergedFilePath with PDFBox, the work order pages first and the order
     * pages after, and returns the same path; failures surface as IOException from mergeDocuments.
     */
    fun merge(workOrderFile: File, orderFile: File, mergedFilePath: String): String {

        // create a new instance of PDFMergerUtility
        val pdfMerger = PDFMergerUtility()

        // Set the destination file path
        pdfMerger.destinationFileName = mergedFilePath

        // add the source PDF documents to the merger
        pdfMerger.addSource(workOrderFile)
        // Sources are appended in the order they are added, which sets the page order of the
        // result.
        pdfMerger.addSource(orderFile)

        // Merge the PDF documents
        pdfMerger.mergeDocuments(null)

        return mergedFilePath
    }

    /**
     * Picks a random integer from 0 to 999999999 inclusive; values can repeat between calls.
     */
    fun getRandomUID(): Int {
        return (0..999999999).random().absoluteValue
    }

    /**
     * Returns a PNG data URI for the image at path, falling back to the noimage drawable, or ""
     * when no bitmap can be decoded.
     */
    @Throws(IOException::class)
    fun getStrBase64(context: Context, path: String?, scale: Boolean = true): String {

        // The placeholder is decoded first, so a null, empty or missing path still yields an
        // image.
        var imgBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.noimage)

        if(!path.isNullOrEmpty()) {
            val file = File(path)
            // If the file exists but cannot be decoded, decodeFile returns null, and the result is
            // an empty string rather than the placeholder.
            if (file.exists())
                imgBitmap = BitmapFactory.decodeFile(file.absolutePath)
        }

        var strBase64 = ""

        if(imgBitmap != null) {
            val width = 150
            val height = 120

            // With scale set, the image is stretched to exactly 150 by 120 pixels, ignoring its
            // aspect ratio.
            val imgBitmapScaled = if(scale)
                Bitmap.createScaledBitmap(imgBitmap, width, height, false)
            else
                Bitmap.createScaledBitmap(imgBitmap, width.toPixels(context), width.toPixels(context), false)

            val baos = ByteArrayOutputStream()

            imgBitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, baos)

            // The prefix makes the string usable directly as an image source; Base64.DEFAULT
            // inserts line breaks into the encoded part.
            strBase64 = "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)

            baos.close()
        }

        return strBase64
    }

    /**
     * Positions 0 to 4 match the order of the period lists. Short keys ("w" to "s") are also the
     * keys of getTimePeriods, and long keys are resource names looked up by
     * secondsToHumanAsString247GetOneUnitLong; any other position gives "".
     */
    fun getUnit(position: Int, complete: Boolean = false): String {
        return when(position) {
            0 -> if(!complete) "w" else "xxx_weeks"
            1 -> if(!complete) "d" else "xxx_days"
            2 -> if(!complete) "h" else "xxx_hours"
            3 -> if(!complete) "m" else "xxx_minuts"
            4 -> if(!complete) "s" else "xxx_seconds"
            else -> ""
        }
    }

    /**
     * Margins are set only when the view's layout params support them; otherwise the call does
     * nothing.
     */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
            // requestLayout makes the new margins take effect on the next layout pass.
            view.requestLayout()
        }
    }

    /**
     * Shared error and info dialog used by the contact helpers above, with a single OK button that
     * dismisses it.
     */
    fun showAlertDialog(context: Context, title: String, message: String) {
        val alert = CustomAlertDialog(context)
        alert.setTitle(title)
        alert.setMessage(message)
        alert.cancelButton(context.getString(R.string.Ok)) { alert.dismiss() }
        alert.show()
    }

    /**
     * Builds an ISO-8601 UTC instant string from the current local time, with any given fields
     * replaced first. month follows Calendar numbering, where 0 is January.
     */
    fun getDateAsUTC(year: Int? = null, month: Int? = null, dayOfMonth: Int? = null, hourOfDay: Int? = null, minutes: Int? = null): String {
        val c = Calendar.getInstance()
        c.time = Date()
        year?.let {
            c.set(Calendar.YEAR, it)
        }
        month?.let {
            // Fields left null keep their current values, so calling with no arguments converts
            // the current time.
            c.set(Calendar.MONTH, it)
        }
        dayOfMonth?.let {
            c.set(Calendar.DAY_OF_MONTH, it)
        }
        hourOfDay?.let {
            c.set(Calendar.HOUR_OF_DAY, it)
        }
        minutes?.let {
            c.set(Calendar.MINUTE, it)
        }
        // The device's default zone is used to read the local wall-clock time back as an instant.
        val zoneId = ZoneId.of(TimeZone.getDefault().id)
        val formatter = DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern(DateFormat.simpleFormatWithTime.format)
            .toFormatter(Locale.getDefault())
        // The date is printed with simpleFormatWithTime and parsed back with the same pattern, so
        // any detail the pattern leaves out becomes zero. At 14:30 local time in a zone two hours
        // ahead of UTC, the result shows 12:30 followed by Z.
        return LocalDateTime
            .parse(c.time.dateToString(DateFormat.simpleFormatWithTime.format, TimeZoneType.local), formatter)
            .atZone(zoneId)
            .toInstant()
            .toString()
    }

    /**
     * The bounds are exclusive at ±85, so 85.0 and null are both rejected; checkLatitude uses the
     * same rule.
     */
    fun isLatitudeFormatCorrect(latitude: Double?): Boolean {
        return if (latitude != null) {
            (latitude < 85.00 && latitude > -85.00)
        } else {
            false
        }
    }

    /**
     * The bounds are exclusive at ±180, so exactly 180.0 is rejected, as is null.
     */
    fun isLongitudeFormatCorrect(longitude: Double?): Boolean {
        return if (longitude != null) {
            (longitude < 180.00 && longitude > -180.00)
        } else {
            false
        }
    }

    /**
     * Returns the latitude unchanged when it passes the same ±85 exclusive check, and null
     * otherwise; keep this in step with isLatitudeFormatCorrect.
     */
    fun checkLatitude(latitude: Double?): Double? {
        return if (latitude != null) {
            if (latitude < 85.00 && latitude > -85.00) {
                latitude
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns the longitude when it is strictly between -180 and 180, and null otherwise.
     */
    fun checkLongitude(longitude: Double?): Double? {
        return if (longitude != null) {
            if (longitude < 180.00 && longitude > -180.00) {
                longitude
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Shows a remote or local image, falling back to initials text. Exactly one of the two views
     * is left visible: the image on success, the initials on failure or when there is no URL.
     */
    fun setImageOrInitials(
        context: Context,
        url: String?,
        initialsSource: String,
        imageView: ImageView?,
        textView: TextView?,
        fromInternalStorage: Boolean = false
    ) {
        // With fromInternalStorage set, url is treated as a file path, so Picasso reads the file
        // instead of a network address.
        if(url?.isNotEmpty() == true) {
            (if(fromInternalStorage)
                Picasso.with(context).load(File(url))
            else
                Picasso.with(context).load(url))
                .transform(BitmapUtils)
                .into(imageView, object : Callback {
                    // The initials view is hidden only after the image has loaded, so a slow load
                    // keeps whatever the views showed before.
                    override fun onSuccess() {
                        textView?.visibility = View.GONE
                        imageView?.visibility = View.VISIBLE
                    }

                    // On load failure the initials come from initialsSource through getInitials,
                    // and the image view is hidden.
                    override fun onError() {
                        textView?.text = initialsSource.getInitials()
                        textView?.visibility = View.VISIBLE
                        imageView?.visibility = View.GONE
                    }
                })
        } else {
            // A null or empty url skips Picasso entirely and shows the initials straight away.
            textView?.text = initialsSource.getInitials()
            textView?.visibility = View.VISIBLE
            imageView?.visibility = View.GONE
        }
    }
}
