/*
 * Collects extension helpers for navigation, sharing, confirmation dialogs, animated drawables, dp
 * conversion, theme colors, the keyboard and styled snackbar notifications. Each date helper
 * builds a new SimpleDateFormat per call and turns a ParseException into null, an empty string or
 * "Unknown" instead of throwing. The orZero, orFalse and orTrue defaults are what isZero,
 * isPositive and isKeyboardVisible build on.
 */
@file:JvmName("CommonUtilsKt")

package app.common.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.util.PatternsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.core.LoopingAnimationCallback
import app.core.notification.NotificationSnackbar
import com.branelor.meridiantx.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Builds the navigation URI from the coordinates as given, so a null one appears as the text null.
 * The intent is limited to the maps app package; if that app is absent, startActivity throws
 * ActivityNotFoundException and a long toast asks the user to install it.
 */
fun Context.openMapsWithNavigation(
    latitude: String?,
    longitude: String?
) {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=$latitude,$longitude")
            ).apply { setPackage("com.google.android.apps.maps") }
        )
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, getString(R.string.install_maps), Toast.LENGTH_LONG).show()
    }
}

fun ImageView.applyLoopingAnimatedVectorDrawable(@DrawableRes vectorDrawableRes: Int) {
    val animatedVector = AnimatedVectorDrawableCompat.create(context, vectorDrawableRes)
    // create may return null; the callback is then skipped, the image is cleared and the cast
    // below gives null, so nothing is started.
    if (animatedVector != null) {
        animatedVector.registerAnimationCallback(LoopingAnimationCallback(animatedVector, this))
    }
    setImageDrawable(animatedVector)
    (drawable as Animatable?)?.start()
}

/**
 * Parses a yyyy-MM-dd value into a Calendar at midnight of that day in the default time zone. A
 * null receiver is parsed as empty text, which throws ParseException, so it returns null like any
 * unparseable text.
 */
fun String?.parseCalendarDate(): Calendar? {
    try {
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        calendar.time = df.parse(this ?: "") ?: return null
        return calendar
    } catch (e: ParseException) {
        e.printStackTrace()
        return null
    }
}

/**
 * Sends the message as plain text through the system chooser, so the user picks the receiving app
 * each time.
 */
fun Context.createShareTextChooser(message: String?) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, message)
    startActivity(Intent.createChooser(intent, getString(R.string.share_intent_text)))
}

/**
 * Uses the system display density, not a given context's, and truncates: 10 at density 2.625 gives
 * 26.25, which returns 26.
 */
fun Int.dpToPx(): Int {
    val metrics = Resources.getSystem().displayMetrics
    return (this * metrics.density).toInt()
}

/**
 * Returns the app-specific Pictures directory on external storage as a path string; a null
 * directory becomes the text null.
 */
fun Fragment.externalDirectory(): String {
    return requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
}

/**
 * Gives the short month name and day of month, such as Mar 5 in an English locale. Parsing uses
 * Locale.US, but month names come from the default locale; a null or unparseable value gives
 * Unknown.
 */
fun String?.formatShortDate(): String {
    try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = simpleDateFormat.parse(this ?: "")
        val calendar = Calendar.getInstance()
        calendar.time = date ?: return "Unknown"

        val month = DateFormatSymbols().shortMonths[calendar.get(Calendar.MONTH)]
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        return String.format("%s %s", month, day)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "Unknown"
}

/**
 * Parses in the default time zone and builds a 12-hour time with no space before the marker. For
 * example, 13:05 gives 1:05PM and 00:30 gives 12:30AM, because Calendar.HOUR runs from 0 to 11 and
 * 0 is shown as 12. A null or unparseable value gives an empty string.
 */
fun String?.formatTime12Hour(): String {
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd HH:mm",
        Locale.US
    )
    val formattedTime = StringBuilder()
    try {
        val calendar = Calendar.getInstance()
        val date = simpleDateFormat.parse(this ?: "")
        calendar.time = date ?: return formattedTime.toString()
        val hour = if (calendar.get(Calendar.HOUR) == 0) {
            "12"
        } else {
            calendar.get(Calendar.HOUR)
        }
        val minute = if (calendar.get(Calendar.MINUTE) < 10) {
            "0${calendar.get(Calendar.MINUTE)}"
        } else {
            calendar.get(Calendar.MINUTE)
        }
        val timeOfDay = if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            "PM"
        } else {
            "AM"
        }
        formattedTime.append(hour)
            .append(":")
            .append(minute)
            .append(timeOfDay)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formattedTime.toString()
}

fun String.getISO8601FormattedDate(displayYear: Boolean = false): String {
    try {
        // The trailing Z marks UTC, so the time is read in UTC and shown in the device's time zone.
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.getDefault()
        )
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = simpleDateFormat.parse(this)
        val cal = Calendar.getInstance()
        if (date != null) {
            cal.time = date
        }

        // Month, day and year are read in the device's time zone, so a time late in the UTC day
        // can show the next day east of UTC.
        val month = DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)]
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val year = cal.get(Calendar.YEAR)
        val format = if (!displayYear) {
            "%s %s"
        } else {
            "%s %s %s"
        }

        // Without displayYear, the format has two placeholders and String.format ignores the extra
        // year argument, giving for example Mar 5. With displayYear, the year follows after a
        // space.
        return String.format(format, month, day, year)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "Unknown"
}

/**
 * Does the same 12-hour conversion as formatTime12Hour, but from a UTC value shown in local time,
 * with two-digit minutes and a space before the marker. For example, 00:07 on a device set to UTC
 * gives 12:07 AM.
 */
fun String.getISO8601FormattedTime(): String {
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        Locale.getDefault()
    )
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val formattedTime = StringBuilder()
    try {
        val cal = Calendar.getInstance()
        val date = simpleDateFormat.parse(this)
        cal.time = date ?: return formattedTime.toString()
        val hour = if (cal.get(Calendar.HOUR) == 0) {
            "12"
        } else {
            cal.get(Calendar.HOUR)
        }
        val minute = String.format("%02d", cal.get(Calendar.MINUTE))
        val timeOfDay = if (cal.get(Calendar.AM_PM) == Calendar.PM) {
            "PM"
        } else {
            "AM"
        }
        formattedTime.append(hour)
            .append(":")
            .append(minute)
            .append(" ")
            .append(timeOfDay)
    } catch (e: ParseException) {
        // An unparseable value yields an empty string.
    }
    return formattedTime.toString().format()
}

fun String.getISOFormattedDateWithMillisecs(displayYear: Boolean = false): String {
    try {
        val cal = Calendar.getInstance()
        // Read to the second in UTC: SimpleDateFormat would take six fraction digits as
        // milliseconds, so the fraction and its Z that follow are left unparsed.
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault()
        )
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = simpleDateFormat.parse(this)
        if (date != null) {
            cal.time = date
        }

        // Date parts follow the rules of getISO8601FormattedDate, including local time zone
        // conversion and the ignored year when displayYear is false.
        val month = DateFormatSymbols().shortMonths[cal.get(Calendar.MONTH)]
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val year = cal.get(Calendar.YEAR)
        val format = if (!displayYear) {
            "%s %s"
        } else {
            "%s %s %s"
        }

        return String.format(format, month, day, year)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return "Unknown"
}

fun String.getISOFormattedTimeWithMillisecs(): String {
    // Read to the second in UTC, as in the date variant above.
    val simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        Locale.getDefault()
    )
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val formattedTime = StringBuilder()
    try {
        val cal = Calendar.getInstance()
        val date = simpleDateFormat.parse(this)
        cal.time = date ?: return formattedTime.toString()
        // Hour, minute and marker are built as in getISO8601FormattedTime, so a value read as
        // 15:04 local time gives 3:04 PM.
        val hour = if (cal.get(Calendar.HOUR) == 0) {
            "12"
        } else {
            cal.get(Calendar.HOUR)
        }
        val minute = String.format("%02d", cal.get(Calendar.MINUTE))
        val timeOfDay = if (cal.get(Calendar.AM_PM) == Calendar.PM) {
            "PM"
        } else {
            "AM"
        }
        formattedTime.append(hour)
            .append(":")
            .append(minute)
            .append(" ")
            .append(timeOfDay)
    } catch (e: ParseException) {
        // An unparseable value yields an empty string.
    }
    return formattedTime.toString().format()
}

// Returns the last match of the pattern when it matches on its own, else an empty string.
fun String?.extractLastMatch(): String {
    // Scans with the AndroidX WEB_URL pattern; a null receiver is scanned as empty text and yields
    // an empty string.
    val pattern: Pattern = PatternsCompat.WEB_URL
    val matcher = pattern.matcher(this ?: "")
    var lastMatch = ""
    // Each find overwrites lastMatch, so text holding two links keeps the second.
    while (matcher.find()) {
        lastMatch = matcher.group()
    }
    return lastMatch.takeIf { it.isNotEmpty() && pattern.matcher(it).matches() } ?: ""
}

/**
 * Gives the same result as getThemeColor for callers that hold a Context but not as a receiver.
 */
fun resolveColorAttr(context: Context, @AttrRes attrRes: Int): Int = context.getThemeColor(attrRes)

fun Context.getThemeColor(
    @AttrRes attrRes: Int
): Int {
    val typedValue = TypedValue()
    // References are followed because resolveRefs is true, and the raw data is returned; if the
    // theme lacks the attribute, the new TypedValue's data of 0 comes back.
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}

// The argument is not used; the receiver's window token is taken.
fun View.hideKeyboard(view: View? = null) {
    val inputMethodManager: InputMethodManager = context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * A null value counts as zero.
 */
fun Int?.isZero(): Boolean = orZero() == 0

/**
 * Reads IME visibility from the root window insets; a view that is not attached has none, and that
 * null becomes false.
 */
fun View.isKeyboardVisible(): Boolean {
    return ViewCompat.getRootWindowInsets(this)
        ?.isVisible(WindowInsetsCompat.Type.ime())
        .orFalse()
}

/**
 * Null counts as zero, so it is not positive.
 */
fun Int?.isPositive(): Boolean = (this.orZero() > 0)

fun Long?.isPositive(): Boolean = (this.orZero() > 0)

fun Any?.isNull(): Boolean = (this == null)

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.orTrue(): Boolean = this ?: true

/**
 * Compares with equals through !=, so two nulls give false, while null against a value gives true.
 */
infix fun <T> T?.notEqual(value: T?): Boolean = this != value

fun Context.openConfirmationDialog(
    @StringRes title: Int = R.string.title,
    @StringRes message: Int = R.string.message,
    acceptAction: (() -> Unit) = {},
    declineAction: (() -> Unit) = {},
    @StringRes positiveButtonText: Int = R.string.accept_dialog,
    @StringRes negativeButtonText: Int = R.string.decline_dialog
) {
    // The title and button labels are looked up as strings, while message goes to setMessage as a
    // resource id. The default actions do nothing, so tapping either button only closes the
    // dialog.
    MaterialAlertDialogBuilder(this)
        .setTitle(resources.getString(title))
        .setMessage(message)
        .setNegativeButton(resources.getString(negativeButtonText)) { _, _ ->
            declineAction()
        }
        .setPositiveButton(resources.getString(positiveButtonText)) { _, _ ->
            acceptAction()
        }
        .show()
}

fun View.showNotification(
    @StringRes message: Int,
    isErrorNotification: Boolean = false,
    includeActionButton: Boolean = false,
    buttonCallback: () -> Unit = {}
) {
    val text = resources.getString(message)
    // The callback is passed as actionText only when includeActionButton is true, otherwise null
    // is passed.
    val actionText = if (includeActionButton) buttonCallback else null
    val icon = if (isErrorNotification) {
        R.drawable.ic_error
    } else {
        R.drawable.ic_success
    }
    val iconTint = context.getThemeColor(
        if (isErrorNotification) {
            R.attr.colorError
        } else {
            R.attr.colorSuccess
        }
    )
    val textColor = context.getThemeColor(
        if (isErrorNotification) {
            R.attr.colorOnError
        } else {
            R.attr.colorOnSuccess
        }
    )
    // The error flag switches icon, tint and text color together, and the icon tint doubles as the
    // action text color; make may return null, in which case nothing is shown.
    NotificationSnackbar.make(
        view = this,
        text = text,
        actionText = actionText,
        actionTextColor = iconTint,
        iconResource = icon,
        textColor = textColor
    )?.show()
}

/**
 * Behaves like the resource overload above but takes the text directly, skipping the getString
 * lookup.
 */
fun View.showNotification(
    message: String,
    isErrorNotification: Boolean = false,
    includeActionButton: Boolean = false,
    buttonCallback: () -> Unit = {}
) {
    val actionText = if (includeActionButton) buttonCallback else null
    val icon = if (isErrorNotification) {
        R.drawable.ic_error
    } else {
        R.drawable.ic_success
    }
    val iconTint = context.getThemeColor(
        if (isErrorNotification) {
            R.attr.colorError
        } else {
            R.attr.colorSuccess
        }
    )
    val textColor = context.getThemeColor(
        if (isErrorNotification) {
            R.attr.colorOnError
        } else {
            R.attr.colorOnSuccess
        }
    )
    NotificationSnackbar.make(
        view = this,
        text = message,
        actionText = actionText,
        actionTextColor = iconTint,
        iconResource = icon,
        textColor = textColor
    )?.show()
}
