/*
 * Keeps one colour in sync across a hex field, an RGB field, a preview card and a three-slider
 * dialog, all writing the top-level color and the r, g, b locals. Each field reacts only while it
 * has focus, so text written into one field by another does not feed back. A long press on the
 * card saves a 1024 by 1024 square of the colour as an image, after a storage permission check.
 * That check, the rationale and settings dialogs and the result handler are linked by the
 * "hasShownGalleryRationale" preference.
 */
package co.bellavel.centrbeta

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.material.slider.Slider

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

/**
 * Shared by every listener and by saveColor; 0 means nothing has been picked yet. Parsed colours
 * are opaque, so black becomes 0xFF000000 and still counts as picked.
 */
var color: Int = 0

@RuntimePermissions
@Suppress("deprecation")
class AppletOtherColorpicker : AppCompatActivity() {

    @RequiresApi(Build.VERSION_CODES.O)
    public override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.applet_other_colorpicker)

        val rgb = findViewById<EditText>(R.id.RGB)
        val hex = findViewById<EditText>(R.id.HEX)
        val colorCard = findViewById<CardView>(R.id.cardView)
        // Captured and rewritten by all the watchers and slider listeners, so they always hold the
        // last component values written by any of them.
        var r : Int = 0
        var g : Int = 0
        var b : Int = 0

        hex.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val hexText : String = s.toString()

                val hexLength = hexText.length

                // Only 6 or 7 characters are accepted, such as "ff8800" or "#ff8800"; 8-digit ARGB
                // text is ignored. The focus check skips text set by the RGB watcher or the
                // sliders.
                if (6 <= hexLength && hexLength < 8 && hex.hasFocus()) {
                    // parseColor needs the leading '#'. A 7-character text without one, such as
                    // "1234567", becomes "#1234567", which parseColor rejects, and the colour
                    // stays as it was.
                    val hexWithHash = when(hexText.startsWith("#")) {
                        false -> "#".plus(hexText)
                        else -> hexText
                    }
                    try {
                        color = Color.parseColor(hexWithHash)
                        r = Color.red(color)
                        g = Color.green(color)
                        b = Color.blue(color)
                        // The RGB field has no focus here, so its own watcher ignores this text.
                        rgb.setText("$r, $g, $b")
                        colorCard.setCardBackgroundColor(color)
                    } catch (e: Exception) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        rgb.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                val rgbText : String = s.toString()
                val rgbLength = rgbText.length
                // The bounds run from "0, 0, 0" (7 characters) to "255, 255, 255" (13).
                if (7 <= rgbLength && rgbLength < 14 && rgb.hasFocus() && rgbText.contains(", ")) {
                    try {
                        // Fewer than three parts or a part that is not a number throws and is
                        // swallowed. Parts beyond the third are ignored, so "1, 2, 3, 4" gives (1,
                        // 2, 3).
                        val rgbParts = rgbText.split(", ")
                        r = rgbParts[0].toInt()
                        g = rgbParts[1].toInt()
                        b = rgbParts[2].toInt()
                        // Components above 255 are clamped and written back. Negative values are
                        // left alone like other text that is no colour.
                        if (r < 0 || g < 0 || b < 0) return
                        // setText runs this watcher again at once while the field still has focus.
                        // The nested call re-parses the clamped text and rewrites the shared r, g,
                        // b. For "300, 300, 0", the outer call clamps r, the nested call clamps g,
                        // and on return the outer call already sees g as 255.
                        if (r > 255) {
                            r = 255
                            rgb.setText("$r, $g, $b")
                        }
                        if (g > 255) {
                            g = 255
                            rgb.setText("$r, $g, $b")
                        }
                        if (b > 255) {
                            b = 255
                            rgb.setText("$r, $g, $b")
                        }
                        // Lowercase, two digits each. For example (255, 136, 0) gives "#ff8800".
                        // The hex field has no focus, so its watcher does not re-parse this.
                        val rgbHex = String.format("#%02x%02x%02x", r, g, b)
                        hex.setText(rgbHex)
                        color = Color.parseColor(rgbHex)
                        colorCard.setCardBackgroundColor(color)
                    } catch (e: Exception) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        colorCard.setOnLongClickListener {
            // Returning false leaves the long press unconsumed when no colour has been picked.
            if (color != 0) {
                press(this)
                saveColorWithPermissionCheck()
                return@setOnLongClickListener true
            }
            else {
                return@setOnLongClickListener false
            }
        }

        colorCard.setOnClickListener {
            click(this)
            val builder = AlertDialog.Builder(this, R.style.AlertDialogCentr)
            val inflater = this.layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_colorpicker, null)
            val sliderR = view.findViewById<Slider>(R.id.sliderR)
            val sliderG = view.findViewById<Slider>(R.id.sliderG)
            val sliderB = view.findViewById<Slider>(R.id.sliderB)
            val card = view.findViewById<CardView>(R.id.cardView)

            // The sliders are set before their listeners are attached, so opening the dialog does
            // not rewrite the fields. Slider floats are later truncated with toInt.
            card.setCardBackgroundColor(color)
            sliderR.value = Color.red(color).toFloat()
            sliderG.value = Color.green(color).toFloat()
            sliderB.value = Color.blue(color).toFloat()

            // Each of the three listeners reads all sliders, so moving any one of them rebuilds
            // the full colour. The dialog card, the main card and both fields update live as a
            // slider moves.
            sliderR.addOnChangeListener { _, _, _ ->
                r = sliderR.value.toInt()
                g = sliderG.value.toInt()
                b = sliderB.value.toInt()
                val finalHex = String.format("#%02x%02x%02x", r, g, b)
                val finalRGB = "$r, $g, $b"
                hex.setText(finalHex)
                rgb.setText(finalRGB)
                color = Color.parseColor(finalHex)
                card.setCardBackgroundColor(color)
                colorCard.setCardBackgroundColor(color)
            }
            sliderG.addOnChangeListener { _, _, _ ->
                r = sliderR.value.toInt()
                g = sliderG.value.toInt()
                b = sliderB.value.toInt()
                val finalHex = String.format("#%02x%02x%02x", r, g, b)
                val finalRGB = "$r, $g, $b"
                hex.setText(finalHex)
                rgb.setText(finalRGB)
                color = Color.parseColor(finalHex)
                card.setCardBackgroundColor(color)
                colorCard.setCardBackgroundColor(color)
            }
            sliderB.addOnChangeListener { _, _, _ ->
                r = sliderR.value.toInt()
                g = sliderG.value.toInt()
                b = sliderB.value.toInt()
                val finalHex = String.format("#%02x%02x%02x", r, g, b)
                val finalRGB = "$r, $g, $b"
                hex.setText(finalHex)
                rgb.setText(finalRGB)
                color = Color.parseColor(finalHex)
                card.setCardBackgroundColor(color)
                colorCard.setCardBackgroundColor(color)
            }

            // The button only plays the click; the colour has already been applied while sliding.
            builder.setPositiveButton(getString(R.string.misc_done),
                { _: DialogInterface, _: Int ->
                    click(this)
                })
            builder.setView(view)
            builder.show()

        }
    }


    /**
     * Runs only from the permission check or the grant branch of onRequestPermissionsResult.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun saveColor() {
        // Dropping alpha gives a six-digit uppercase name, for example 0xFFFF8800 becomes
        // "Color-FF8800".
        val rgbColor = color and 0x00FFFFFF
        val hexColor = String.format("%06X", rgbColor)
        val bitmap = Bitmap.createBitmap(1024,1024,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()

        paint.color = color

        canvas.drawRect(0f, 0f, 1024f, 1024f, paint)

        saveImage(this, bitmap, "Color-$hexColor")
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleForGallery(request: PermissionRequest) {
        // Once set, this flag is not cleared here, so every later denial goes to the settings
        // dialog.
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("hasShownGalleryRationale", true).apply()
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_whoops)
            .setMessage(R.string.dialog_permissionRationale_message_externalStorage)
            .setPositiveButton(R.string.misc_allow
            ) { _, _ ->
                click(this)
                // proceed asks the system for the permissions, and the answer arrives in
                // onRequestPermissionsResult.
                request.proceed()
            }
            .setNeutralButton(R.string.misc_dontUse
            ) { _, _ ->
                click(this)
                request.cancel()
            }
            .setCancelable(false)
            .show()
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onGalleryNeverAskAgain() {
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_hmm)
            .setMessage(R.string.dialog_permissionNeverAskAgain_message_externalStorage)
            .setPositiveButton(R.string.misc_allow
            ) { _, _ ->
                click(this)
                // Opens this app's details page in system settings, where the user can grant
                // storage access by hand.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                Toast.makeText(this@AppletOtherColorpicker, R.string.instructions_selectPermissions, Toast.LENGTH_LONG).show()
            }
            .setNeutralButton(R.string.misc_dontUse
            ) { _, _ ->
                click(this)
            }
            .setCancelable(false)
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val settings = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Only the first result, the read permission by the order of PERMISSION_SAVECOLOR, decides
        // the outcome. requestCode is not compared.
        if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            saveColor()
        } else if (settings.getBoolean("hasShownGalleryRationale", false) ||
            !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVECOLOR)) {
            // After the rationale, or when the system advises none (further prompts blocked), a
            // denial leads to the settings dialog; asking again would only be denied again.
            onGalleryNeverAskAgain()
        } else {
            // Before any rationale, a denial re-runs the check, which shows the rationale.
            saveColorWithPermissionCheck()
        }
        // The superclass still receives every result, after the branches above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
