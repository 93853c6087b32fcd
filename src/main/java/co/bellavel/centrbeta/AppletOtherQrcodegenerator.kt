package co.bellavel.centrbeta

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * Generates a 1024x1024 QR code from the text field and saves it on long press, asking for storage
 * permission first.
 */
class AppletOtherQrcodegenerator : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the activity is created with it.
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_other_qrcodegenerator)

        // Initialize variables
        val input = findViewById<EditText>(R.id.input)
        val view = findViewById<ImageView>(R.id.imageView)
        // Shared by the text watcher and the long-press listener; both overwrite it from the field
        // before reading it.
        var userInput: String? = null

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the whole bitmap on every edit.
                userInput = s.toString()
                // An empty field clears the image instead of encoding, so nothing is encoded for
                // empty input. So does a text beyond what a QR code holds, with the error shown.
                if (userInput!!.isNotEmpty()) {
                    val bitmap = try {
                        BarcodeEncoder().encodeBitmap(userInput, BarcodeFormat.QR_CODE, 1024, 1024)
                    } catch (e: WriterException) {
                        Toast.makeText(this@AppletOtherQrcodegenerator, "Error:$e", Toast.LENGTH_SHORT).show()
                        null
                    }
                    view.setImageBitmap(bitmap)
                } else {
                    view.setImageBitmap(null)
                }
            }
        })

        view.setOnLongClickListener {
            // Reads the field again here so the check matches what saveQRCode will encode.
            userInput = input.text.toString()
            if (userInput!!.isNotEmpty()) {
                press(this)

                // Save the image
                saveQRCodeWithPermissionCheck()
                // Consumes the long press only when there was text to save; otherwise returns
                // false.
                return@setOnLongClickListener true
            }
            false
        }
    }

    // Save the image
    fun saveQRCode() {
        // Encodes again from the current field text rather than reusing the shown bitmap. A text
        // too long for a QR code has no image to save; typing it already showed the error.
        val bitmap = try {
            BarcodeEncoder().encodeBitmap(findViewById<EditText>(R.id.input).text.toString(), BarcodeFormat.QR_CODE, 1024, 1024)
        } catch (e: WriterException) {
            return
        }
        saveImage(this, bitmap, "QRcode")
    }

    fun showRationaleForGallery(request: PermissionRequest) {
        // Records that the rationale was shown; onRequestPermissionsResult reads this flag to
        // choose between asking again and sending the user to settings.
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("hasShownGalleryRationale", true).apply()
        // Not cancelable, so the request is always either proceeded or cancelled through a button.
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_whoops)
            .setMessage(R.string.dialog_permissionRationale_message_externalStorage)
            .setPositiveButton(R.string.misc_allow) { _, _ ->
                click(this)
                request.proceed()
            }
            .setNeutralButton(R.string.misc_dontUse) { _, _ ->
                click(this)
                request.cancel()
            }
            .setCancelable(false)
            .show()
    }

    fun onGalleryNeverAskAgain() {
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_hmm)
            .setMessage(R.string.dialog_permissionNeverAskAgain_message_externalStorage)
            .setPositiveButton(R.string.misc_allow) { _, _ ->
                click(this)
                // Opens this app's system settings page, the only place to grant the permission
                // once further prompts are blocked.
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                Toast.makeText(this, R.string.instructions_selectPermissions, Toast.LENGTH_LONG).show()
            }
            .setNeutralButton(R.string.misc_dontUse) { _, _ ->
                click(this)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Handles every request code the same way and checks only the first result, so one granted
     * permission is enough to save.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        // An empty result array is treated as a denial.
        if(grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial that the system gives no rationale for (further prompts blocked) also
            // leads to settings; asking again would only be denied again.
            if (sharedPreferences.getBoolean("hasShownGalleryRationale", false) ||
                !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVEQRCODE)) {
                onGalleryNeverAskAgain()
            } else {
                // Before the rationale has been shown, a denial runs the permission check again,
                // which shows the rationale.
                saveQRCodeWithPermissionCheck()
            }
        } else {
            saveQRCode()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
