/*
 * Shared helpers that screens call for haptic feedback, a connectivity check, applying the saved
 * theme and its three-colour palette, clipboard copy with a toast, and saving a bitmap as a PNG
 * under Pictures/centr. Haptics, theme and palette all read the same private "settings"
 * SharedPreferences file. The single "theme" string there selects both the style resource applied
 * by theme() and the colours returned by getThemeColor(). saveImage picks a MediaStore
 * pending-entry path on API 29 and above or a direct file write plus MediaStore registration below
 * it, and both paths write through saveImageToStream and start from contentValues().
 */
package co.bellavel.centrbeta

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Short, faint pulse: 25 ms at amplitude 1, the lowest non-zero value of the 1..255 range. The
 * preference is read on every call, so a settings change applies at once. A missing key counts as
 * on.
 */
fun click(context: Context) {
    val isHapticFeedbackOn = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isHapticFeedbackOn", true)
    val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (isHapticFeedbackOn) {
        // Make the Phone Vibrate
        vib.vibrate(
            VibrationEffect.createOneShot(
                25,
                1
            )
        )
    }
}

/**
 * Stronger counterpart of click(): 100 ms at amplitude 255, the maximum, under the same preference
 * gate.
 */
fun press(context: Context) {
    val isHapticFeedbackOn = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isHapticFeedbackOn", true)
    val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (isHapticFeedbackOn) {
        // Make the Phone Vibrate
        vib.vibrate(VibrationEffect.createOneShot(100, 255))
    }
}

/**
 * True only when an active network exists and reports itself connected; no active network gives
 * false. It does not test whether a remote host can be reached.
 */
fun isOnline(context: Context): Boolean {
    val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
    return (networkInfo != null && networkInfo.isConnected)
}

/**
 * The stored name is resolved by exact match against the app's style resources, so a saved value
 * must equal a style name such as the default "centrBeta_standard".
 */
fun theme(context: Context) {
    // Get theme
    val th = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getString("theme", "centrBeta_standard")
    // Set the theme
    context.setTheme(context.resources.getIdentifier(th, "style", context.packageName))
}

/**
 * Returns three colours by position: index 0 is the contrast colour and indexes 1 and 2 are the
 * theme's two main colours. Callers depend on this order. Example: "centrBeta_standard" does not
 * contain "centr_" because the character after "centr" is "B", so it reaches the "centrBeta"
 * branch.
 */
fun getThemeColor(context: Context): List<Int> {
    // Get theme
    val th = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getString("theme", "centrBeta_standard")
    return when {
        // A null name gets the same red, green and blue fallback as an unknown name in the else
        // branch.
        th == null ->
            listOf(
                Color.RED,
                Color.GREEN,
                Color.BLUE
            )

        // Branches are tested in order and match by substring, so the first listed name that th
        // contains decides the colours. The underscore keeps "centrBeta_..." out of this branch.
        th.contains("centr_") ->
            listOf(
                context.getColor(R.color.centr_contrast),
                context.getColor(R.color.centr1),
                context.getColor(R.color.centr2)
            )

        th.contains("centrBeta") ->
            listOf(
                context.getColor(R.color.centrbeta_contrast),
                context.getColor(R.color.centrbeta1),
                context.getColor(R.color.centrbeta2)
            )

        th.contains("materialYou") ->
            listOf(
                context.getColor(R.color.materialyou_contrast),
                context.getColor(R.color.materialyou1),
                context.getColor(R.color.materialyou2)
            )

        th.contains("seaChantilly") ->
            listOf(
                context.getColor(R.color.seachantilly_contrast),
                context.getColor(R.color.seachantilly1),
                context.getColor(R.color.seachantilly2)
            )

        // The match is a plain substring test, so any theme name containing "sand" ends up here
        // unless an earlier branch has already matched it.
        th.contains("sand") ->
            listOf(
                context.getColor(R.color.sand_contrast),
                context.getColor(R.color.sand1),
                context.getColor(R.color.sand2)
            )

        th.contains("primrose") ->
            listOf(
                context.getColor(R.color.primrose_contrast),
                context.getColor(R.color.primrose1),
                context.getColor(R.color.primrose2)
            )

        th.contains("caper") ->
            listOf(
                context.getColor(R.color.caper_contrast),
                context.getColor(R.color.caper1),
                context.getColor(R.color.caper2)
            )

        th.contains("madang") ->
            listOf(
                context.getColor(R.color.madang_contrast),
                context.getColor(R.color.madang1),
                context.getColor(R.color.madang2)
            )

        th.contains("magicMint") ->
            listOf(
                context.getColor(R.color.magicmint_contrast),
                context.getColor(R.color.magicmint1),
                context.getColor(R.color.magicmint2)
            )

        th.contains("blizzardBlue") ->
            listOf(
                context.getColor(R.color.blizzardblue_contrast),
                context.getColor(R.color.blizzardblue1),
                context.getColor(R.color.blizzardblue2)
            )

        th.contains("cornflower") ->
            listOf(
                context.getColor(R.color.cornflower_contrast),
                context.getColor(R.color.cornflower1),
                context.getColor(R.color.cornflower2)
            )

        th.contains("picnicPurple") ->
            listOf(
                context.getColor(R.color.picnicpurple_contrast),
                context.getColor(R.color.picnicpurple1),
                context.getColor(R.color.picnicpurple2)
            )

        th.contains("eastSide") ->
            listOf(
                context.getColor(R.color.eastside_contrast),
                context.getColor(R.color.eastside1),
                context.getColor(R.color.eastside2)
            )

        th.contains("pinkPerfect") ->
            listOf(
                context.getColor(R.color.pinkperfect_contrast),
                context.getColor(R.color.pinkperfect1),
                context.getColor(R.color.pinkperfect2)
            )

        th.contains("kobi") ->
            listOf(
                context.getColor(R.color.kobi_contrast),
                context.getColor(R.color.kobi1),
                context.getColor(R.color.kobi2)
            )

        th.contains("cookiesNCream") ->
            listOf(
                context.getColor(R.color.cookiesncream_contrast),
                context.getColor(R.color.cookiesncream1),
                context.getColor(R.color.cookiesncream2)
            )

        th.contains("scarlet") ->
            listOf(
                context.getColor(R.color.scarlet_contrast),
                context.getColor(R.color.scarlet1),
                context.getColor(R.color.scarlet2)
            )

        th.contains("mangoTango") ->
            listOf(
                context.getColor(R.color.mangotango_contrast),
                context.getColor(R.color.mangotango1),
                context.getColor(R.color.mangotango2)
            )

        th.contains("yellowFellow") ->
            listOf(
                context.getColor(R.color.yellowfellow_contrast),
                context.getColor(R.color.yellowfellow1),
                context.getColor(R.color.yellowfellow2)
            )

        th.contains("chlorophyll") ->
            listOf(
                context.getColor(R.color.chlorophyll_contrast),
                context.getColor(R.color.chlorophyll1),
                context.getColor(R.color.chlorophyll2)
            )

        th.contains("malachite") ->
            listOf(
                context.getColor(R.color.malachite_contrast),
                context.getColor(R.color.malachite1),
                context.getColor(R.color.malachite2)
            )

        th.contains("mizu") ->
            listOf(
                context.getColor(R.color.mizu_contrast),
                context.getColor(R.color.mizu1),
                context.getColor(R.color.mizu2)
            )

        th.contains("azureRadiance") ->
            listOf(
                context.getColor(R.color.azureradiance_contrast),
                context.getColor(R.color.azureradiance1),
                context.getColor(R.color.azureradiance2)
            )

        th.contains("toreaBay") ->
            listOf(
                context.getColor(R.color.toreabay_contrast),
                context.getColor(R.color.toreabay1),
                context.getColor(R.color.toreabay2)
            )

        th.contains("electricViolet") ->
            listOf(
                context.getColor(R.color.electricviolet_contrast),
                context.getColor(R.color.electricviolet1),
                context.getColor(R.color.electricviolet2)
            )

        th.contains("pinkPizzazz") ->
            listOf(
                context.getColor(R.color.pinkpizzazz_contrast),
                context.getColor(R.color.pinkpizzazz1),
                context.getColor(R.color.pinkpizzazz2)
            )

        th.contains("razzmatazz") ->
            listOf(
                context.getColor(R.color.razzmatazz_contrast),
                context.getColor(R.color.razzmatazz1),
                context.getColor(R.color.razzmatazz2)
            )

        // From here on the seasonal themes take their middle colour from a *_vector2 resource
        // instead of a numbered one.
        th.contains("christmas") ->
            listOf(
                context.getColor(R.color.christmas_contrast),
                context.getColor(R.color.christmas_vector2),
                context.getColor(R.color.christmas2)
            )

        th.contains("halloween") ->
            listOf(
                context.getColor(R.color.halloween_contrast),
                context.getColor(R.color.halloween_vector2),
                context.getColor(R.color.halloween2)
            )

        th.contains("love") ->
            listOf(
                context.getColor(R.color.love_contrast),
                context.getColor(R.color.love_vector2),
                context.getColor(R.color.love2)
            )

        th.contains("nature") ->
            listOf(
                context.getColor(R.color.nature_contrast),
                context.getColor(R.color.nature_vector2),
                context.getColor(R.color.nature2)
            )

        th.contains("winter") ->
            listOf(
                context.getColor(R.color.winter_contrast),
                context.getColor(R.color.winter_vector2),
                context.getColor(R.color.winter2)
            )

        th.contains("party") ->
            listOf(
                context.getColor(R.color.party_contrast),
                context.getColor(R.color.party_vector2),
                context.getColor(R.color.party2)
            )
        else ->
            listOf(
                Color.RED,
                Color.GREEN,
                Color.BLUE
            )
    }
}

/**
 * The clip is labelled "text". The toast uses the caller's message, or the shared "copied" string
 * when none is given.
 */
fun copyToClipboard(context: Context, text: CharSequence, message: String = context.getString(R.string.misc_copied)) {
    // Get the clipboard service
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Copy
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    // Notify the user by a toast
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

// The same helpers in the form that the screens call on themselves: this.click(), theme(), ...
@JvmName("clickSelf") fun Context.click() = click(this)
@JvmName("pressSelf") fun Context.press() = press(this)
@JvmName("themeSelf") fun Context.theme() = theme(this)
@JvmName("getThemeColorSelf") fun Context.getThemeColor() = getThemeColor(this)
fun Context.copyToClipboard(text: CharSequence) = copyToClipboard(this, text)

/**
 * Both branches append the current milliseconds to the name, so repeated saves under the same name
 * do not collide. For example, "qr" becomes "qr_<millis>".
 */
fun saveImage(context: Context, bitmap: Bitmap, name: String) {
    // API 29 and above write through a MediaStore entry. Older versions write a real file and
    // register its path afterwards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = contentValues()
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/centr")
        // While IS_PENDING is set, the new entry stays hidden from other apps until the bytes are
        // written and the flag is cleared.
        values.put(MediaStore.Images.Media.IS_PENDING, true)
        // RELATIVE_PATH and IS_PENDING are introduced in API 29.
        val uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values.apply { values.put(MediaStore.Images.Media.DISPLAY_NAME, "${name}_${System.currentTimeMillis()}") })
        // insert returns null when the entry cannot be created. The save then ends with no toast
        // and no further action.
        if (uri != null) {
            // An entry whose bytes could not be written is removed rather than made visible.
            if (!saveImageToStream(
                context,
                bitmap,
                context.contentResolver.openOutputStream(uri)
            )) {
                // This branch also runs when openOutputStream yields null, because
                // saveImageToStream returns false for a null stream without showing any message.
                context.contentResolver.delete(uri, null, null)
                return
            }
            // values still holds every column set earlier, so the update sends all of them again
            // together with the cleared flag.
            values.put(MediaStore.Images.Media.IS_PENDING, false)
            context.contentResolver.update(uri, values, null, null)
        }
    } else {
        val directory =
            File("${Environment.getExternalStorageDirectory()}${File.separator}Pictures${File.separator}centr")
        if (!directory.exists()) {
            // The result of mkdirs is not checked, so a failure only becomes visible when the
            // FileOutputStream below is opened.
            directory.mkdirs()
        }
        // Only this branch adds the ".png" extension. The MediaStore branch relies on the MIME
        // type in contentValues instead.
        val fileName = "${name}_${System.currentTimeMillis()}.png"
        val file = File(directory, fileName)
        // FileOutputStream is constructed here, outside saveImageToStream's try block, so an
        // exception from opening the file propagates out of saveImage.
        if (!saveImageToStream(context, bitmap, FileOutputStream(file))) return
        val values = contentValues()
        // DATA holds the absolute path, which tells MediaStore where the file already written to
        // disk is located.
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }
}

/**
 * A null stream is skipped without a message. An exception is logged and shown in a toast, and the
 * success toast appears only if compress and close both finish. Returns whether they did.
 */
private fun saveImageToStream(context: Context, bitmap: Bitmap, outputStream: OutputStream?): Boolean {
    if (outputStream != null) {
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            // Closing must succeed before the success toast appears and true is returned. Any
            // exception from compress or close skips both.
            outputStream.close()
            Toast.makeText(context, context.getString(R.string.misc_saved), Toast.LENGTH_SHORT).show()
            return true
        } catch (e: Exception) {
            // The stack trace goes to the log, and the user sees a long toast of "Error:" followed
            // by the exception's toString.
            e.printStackTrace()
            Toast.makeText(context, "Error:$e", Toast.LENGTH_LONG).show()
        }
    }
    return false
}

/**
 * A fresh object is built on each call, so every save starts from the same base columns.
 * DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. The two currentTimeMillis calls
 * are separate and can differ slightly.
 */
private fun contentValues() : ContentValues {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
    return values
}
