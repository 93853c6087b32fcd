/*
 * Scans QR and other barcodes, either live from the camera or from an image picked in the gallery,
 * and turns the decoded text into an action dialog. Both paths end in scanResult: the camera's
 * decode callback posts the text to the UI thread, and onActivityResult decodes the picked bitmap
 * with ZXing before calling it. scanResult chooses a dialog by the text's prefix (web link, vCard,
 * Wi-Fi, MATMSG email, TEL, SMSTO) and falls back to a plain-text dialog when no prefix matches or
 * parsing throws. Each dialog that scanResult or fallbackDialog opens restarts the preview from
 * its close button, so scanning resumes after a result. Camera and storage access go through
 * PermissionsDispatcher, and rationale flags kept in the "settings" preferences steer
 * onRequestPermissionsResult toward a settings dialog after a repeated denial.
 */
package co.bellavel.centrbeta

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

import ezvcard.Ezvcard
import ezvcard.VCard

import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AppletOtherQrcodescanner : AppCompatActivity() {

    /**
     * Assigned once in onCreate before any listener can fire; onPause, onResume and every dialog
     * button read it, and reading a lateinit before that assignment throws.
     */
    private lateinit var codeScanner: CodeScanner

    /**
     * Builds the scanner screen and wires its controls. Two local flags, startingBackCamera and
     * startingFlashOn, are captured by the listeners and shared by the camera switch, the flash
     * button and the animation callbacks, so their values persist across clicks for as long as the
     * activity lives.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Theme
        theme(this)

        // Create view
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_other_qrcodescanner)



        // Get buttons ready
        val cameraSwitchButton = findViewById<ImageButton>(R.id.cameraSwitchButton)
        val flashButton = findViewById<ImageButton>(R.id.flashButton)
        val uploadImageButton = findViewById<ImageButton>(R.id.uploadImageButton)
        // scannerView hosts the preview and its mask, whose colour both the switch handler and the
        // flash handler change.
        val scannerView = findViewById<CodeScannerView>(R.id.scannerView)



        // Load animations
        val rotateCounterclockwiseSmoothout = AnimationUtils.loadAnimation(this, R.anim.rotate_counterclockwise_smoothout)
        // Both rotations end by switching the camera; the switch button alternates between them,
        // so the icon turns back and forth on successive presses.
        val rotateClockwiseSmoothout = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise_smoothout)



        // Create needen variables
        var startingBackCamera = false
        // startingBackCamera starts false and picks which rotation plays next; startingFlashOn
        // starts true and means that the next flash press turns the flash on.
        var startingFlashOn = true

        // Set behaviour for camera switch button
        rotateClockwiseSmoothout.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            // The camera changes only when the rotation finishes, so the icon turns before the
            // preview jumps. The flag is read first and then flipped: false sets camera -2 and
            // makes the flag true, and the next animation end sets -1 and makes it false again.
            override fun onAnimationEnd(animation: Animation) {
                codeScanner.camera = if (startingBackCamera) -1 else -2
                startingBackCamera = !startingBackCamera
            }
        })
        rotateCounterclockwiseSmoothout.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            // Same action as the clockwise listener, so the camera alternates whichever rotation
            // played; only the direction of the icon's turn differs.
            override fun onAnimationEnd(animation: Animation) {
                codeScanner.camera = if (startingBackCamera) -1 else -2
                startingBackCamera = !startingBackCamera
            }
        })

        // Set up code scanner
        codeScanner = CodeScanner(this, scannerView)
        // Decoded results arrive through this callback and are posted to the UI thread, because
        // scanResult builds dialogs and touches views.
        codeScanner.decodeCallback = DecodeCallback {
            runOnUiThread {
                scanResult(it.text)
            }
        }

        // Request permissions and start code scanner
        startScanningWithPermissionCheck()

        // Set behaviour for camera switch button
        cameraSwitchButton.setOnClickListener {
            click(this)
            // The direction comes from the flag before the animation's end flips it: false plays
            // clockwise, true plays counterclockwise.
            cameraSwitchButton.startAnimation(if (!startingBackCamera) rotateClockwiseSmoothout else rotateCounterclockwiseSmoothout)
            // The mask colour reads the flag values from before the switch: if startingFlashOn or
            // startingBackCamera is true it turns black, and only when both are false does it turn
            // white.
            scannerView.setMaskColor(getColor(if (startingFlashOn || startingBackCamera) R.color.black_semitranslucent else R.color.white_semitranslucent))
            // Flash is reapplied from the flag after a switch. startingFlashOn true means the
            // flash button has not been pressed yet or last turned the flash off, so this sets it
            // false; false sets it true.
            codeScanner.isFlashEnabled = !startingFlashOn
        }

        // Set behaviour for flash enable button
        flashButton.setOnClickListener {
            click(this)

            // startingFlashOn true means this press turns the flash on and shows the on icon, and
            // false turns it off. The flag flips only at the end, after the mask colour has read
            // its old value.
            if (startingFlashOn) {
                codeScanner.isFlashEnabled = true
                flashButton.setImageResource(R.drawable.icon_flashlight_on)
            } else {
                codeScanner.isFlashEnabled = false
                flashButton.setImageResource(R.drawable.icon_flashlight_off)
            }

            // The mask turns white only when the flash is being turned on (flag true) while
            // startingBackCamera is true; every other case gives black.
            scannerView.setMaskColor(getColor(if (startingFlashOn && startingBackCamera) R.color.white_semitranslucent else R.color.black_semitranslucent))
            startingFlashOn = !startingFlashOn

        }

        // Set behaviour for upload image button
        uploadImageButton.setOnClickListener {
            click(this)
            // Storage access is checked first; the picker itself opens in scanQRfromGallery.
            scanQRfromGalleryWithPermissionCheck()
        }

        // Set code scanner on tap

        scannerView.setOnClickListener {
            click(this)
            // Tapping the preview asks for camera access again if it is not held and restarts the
            // preview once it is.
            startScanningWithPermissionCheck()
        }

    }



    // Pause and resume

    override fun onPause() {
        // The camera is released before the activity pauses, so it is not held while the activity
        // is in the background; onResume starts the preview again.
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one after onCreate, and again after any
        // app opened from a result dialog returns here.
        codeScanner.startPreview()
    }



    // When we got selected image from gallery
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the gallery picker's result. The chosen item is decoded into a bitmap, its
        // pixels are fed to ZXing, and the text goes to scanResult. An item that is not an image
        // and an image with no readable code each get a retry dialog that reopens the picker; a
        // failure to open or read the item shows its exception in a toast.
        super.onActivityResult(requestCode, resultCode, data)

        // 110 is the request code that scanQRfromGallery and both retry buttons pass to
        // startActivityForResult. A result without a data URI, as when nothing was picked, is
        // ignored.
        if (requestCode == 110 && data != null && data.data != null) {

            // Get image
            val imageUri = data.data
            try {
                // Any exception from opening the URI lands in the outer catch as a toast. A null
                // stream makes decodeStream return null, which leads to the not-an-image dialog.
                // The stream is closed as soon as the bitmap is decoded.
                val inputStream: InputStream? = contentResolver.openInputStream(imageUri!!)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()

                // Ensure image is not null
                if (bitmap == null) {
                    // decodeStream returns null when the data can't be decoded as an image. The
                    // dialog can't be dismissed by tapping outside, so the user must choose Retry
                    // or Close.
                    AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(R.string.dialog_notAnImage_title)
                        .setMessage(R.string.dialog_notAnImage_message)
                        .setPositiveButton(R.string.misc_retry) { _, _ ->
                            click(this)
                            // Retry opens the same picker with request code 110, so its result
                            // returns to this method.
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(intent, 110)
                        }
                        .setNeutralButton(R.string.misc_close) { _, _ ->
                            click(this)
                        }
                        .setCancelable(false)
                        .show()
                    // Returning here skips the decode, since there is no bitmap to read.
                    return
                }

                // Decode QR code from bitmap
                val width = bitmap.width
                val height = bitmap.height
                // One ARGB int per pixel; for example, a 1000 x 800 image needs 800000 ints, about
                // 3.2 MB.
                val pixels = IntArray(width * height)
                // Stride equals the width, so rows are packed back to back in the array.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                // The bitmap is not needed once its pixels are copied, so its memory is freed
                // before decoding starts.
                bitmap.recycle()
                // RGBLuminanceSource turns each ARGB pixel into a grey level, and HybridBinarizer
                // thresholds those levels into black and white for the reader.
                val source: RGBLuminanceSource = RGBLuminanceSource(width, height, pixels)
                val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
                // With no hints set, MultiFormatReader tries each barcode format it supports, so
                // codes other than QR can decode here too.
                val multiFormatReader = MultiFormatReader()
                try {

                    // Try to decode QR code and if successful, process the result
                    val result: String = multiFormatReader.decode(binaryBitmap).toString()
                    // The Result's string form is passed on as the scanned text, and scanResult
                    // opens the dialog that matches it.
                    scanResult(result)

                } catch (e: NotFoundException) {

                    // Otherwise, show failure dialog
                    AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(R.string.dialog_notAQRCode_title)
                        .setMessage(R.string.dialog_notAQRCode_message)
                        .setPositiveButton(R.string.misc_retry) { _, _ ->
                            click(this)
                            // Same retry as in the not-an-image dialog: the picker reopens and its
                            // result comes back here.
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            startActivityForResult(intent, 110)
                        }
                        .setNeutralButton(R.string.misc_close) { _, _ ->
                            click(this)
                        }
                        .setCancelable(false)
                        .show()
                }

            } catch (e: Exception) {
                // A picked item that can't be opened or read
                Toast.makeText(this, "Error:$e", Toast.LENGTH_LONG).show()
            }

        }

    }

    // Process QR scan result
    private fun scanResult(text: String) {


        // Click feedback
        click(this)



        // Web link
        if (text.startsWith("http://", ignoreCase = true) ||
            text.startsWith("https://", ignoreCase = true) ||
            text.startsWith("www.", ignoreCase = true)) {

            try {

                // WhatApp QR code
                if (text.startsWith("https://wa.me/", ignoreCase = true) && !text.contains("qr", ignoreCase = true)) {

                    // Once the wa.me prefix is removed, a remainder of "123?text=hi" splits at
                    // "?text=" and keeps "123". A link with nothing after the prefix leaves an
                    // empty string, which selects the generic dialog below.
                    var number: String? = ""
                    try {
                        number = text
                            .replaceFirst("https://wa.me/", "", ignoreCase = true)
                            .split("?text=", ignoreCase = true)[0]
                    } catch (_: Exception) {}


                    // A number that was found goes into the message; otherwise the generic wording
                    // is shown. Both dialogs open the original link unchanged from their positive
                    // button.
                    if (!number.isNullOrEmpty()) {
                        AlertDialog.Builder(this, R.style.AlertDialogCentr)
                            .setTitle(R.string.dialog_QRScanner_whatsApp_title)
                            .setMessage("$number ${getString(R.string.dialog_QRScanner_whatsApp_sendThemMessage)}")
                            .setPositiveButton(R.string.dialog_QRScanner_whatsApp_positiveButton) { _, _ ->
                                click(this)
                                // Opening the link pauses this activity, so the preview is
                                // released, and onResume restarts it when the user comes back.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
                            }
                            .setNeutralButton(R.string.misc_close) { _, _ ->
                                click(this)
                                // Close restarts the preview so that the next code can be scanned.
                                codeScanner.startPreview()
                            }
                            .setCancelable(false)
                            .show()

                    } else {
                        AlertDialog.Builder(this, R.style.AlertDialogCentr)
                            .setTitle(R.string.dialog_QRScanner_whatsApp_title)
                            .setMessage(R.string.dialog_QRScanner_whatsApp_sendSomeoneMessage)
                            .setPositiveButton(R.string.dialog_QRScanner_whatsApp_positiveButton) { _, _ ->
                                click(this)
                                // Same action as the numbered dialog: the full scanned link is
                                // opened.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
                            }
                            .setNeutralButton(R.string.misc_close) { _, _ ->
                                click(this)
                                codeScanner.startPreview()
                            }
                            .setCancelable(false)
                            .show()
                    }


                } else {

                    // A link that starts with "www." gets a scheme, so that it parses and opens.
                    val link = if (text.startsWith("www.", ignoreCase = true)) "http://$text" else text
                    // URL throws MalformedURLException for a link it can't parse, which sends the
                    // text to fallbackDialog.
                    val url = URL(link)
                    var domain = url.host
                    if (domain.startsWith("www.", ignoreCase = true)) {
                        domain = domain.removePrefix("www.")
                    }

                    AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(domain)
                        .setMessage(text)
                        .setPositiveButton(R.string.misc_open) { _, _ ->
                            click(this)
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        }
                        .setNegativeButton(R.string.misc_copy) { _, _ ->
                            click(this)
                            copyToClipboard(this, text)
                            // Copying stays on this screen, so the preview is restarted here.
                            codeScanner.startPreview()
                        }
                        .setNeutralButton(R.string.misc_close) { _, _ ->
                            click(this)
                            codeScanner.startPreview()
                        }
                        .setCancelable(false)
                        .show()
                }

            } catch (_: Exception) {
                // Reached from URL parsing or any dialog step above that throws, so the text is
                // still shown.
                fallbackDialog(text)
            }

        // vCard
        } else if (text.startsWith("BEGIN:VCARD", ignoreCase = true)) {

            // The text is parsed with ez-vcard, the prompt names the person, and the positive
            // button passes the parsed card to saveContact. Parse errors and text that holds no
            // card go to fallbackDialog.
            try {

                // first() throws when the text holds no card, and only the first card is used when
                // it holds several.
                val parsedVcard = Ezvcard.parse(text).first()

                // A card with no FN property makes formattedName null, so this line throws and the
                // text ends in the plain-text dialog; an FN whose value is null shows "this
                // person" instead.
                var userName = parsedVcard.formattedName.value
                if (userName == null) userName = "this person"

                AlertDialog.Builder(this, R.style.AlertDialogCentr)
                    .setTitle(R.string.dialog_QRScanner_vCard_title)
                    .setMessage("$userName ${getString(R.string.dialog_QRScanner_vCard_message)}")
                    .setPositiveButton(R.string.dialog_QRScanner_vCard_positiveButton) { _, _ ->
                        click(this)
                        // saveContact opens the contacts editor, so the preview restarts through
                        // onResume on return rather than here.
                        saveContact(parsedVcard)
                    }
                    .setNeutralButton(R.string.misc_close) { _, _ ->
                        click(this)
                        codeScanner.startPreview()
                    }
                    .setCancelable(false)
                    .show()

            } catch (_: Exception) {
                // Any parse or dialog failure shows the raw vCard text instead.
                fallbackDialog(text)
            }

        // WiFi network
        } else if (text.startsWith("WIFI:", ignoreCase = true)) {

                // Fields are cut out by plain splitting. For "WIFI:T:WPA;S:net;P:pw;;" the part
                // after the first "S:" is "net;P:pw;;", and up to the next ";" that gives SSID
                // "net"; "P:" likewise gives "pw". When a field is absent there is no second
                // piece, the index throws, and the localized unknown string is used instead.
                try {
                    var ssid: String
                    try {
                        ssid = text.split("S:", ignoreCase = true)[1].split(";", ignoreCase = true)[0]
                    } catch (_: Exception) {
                        ssid = getString(R.string.misc_unknown)
                    }

                    var password: String
                    try {
                        password = text.split("P:", ignoreCase = true)[1].split(";", ignoreCase = true)[0]
                    } catch (_: Exception) {
                        password = getString(R.string.misc_unknown)
                    }

                    AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(R.string.dialog_QRScanner_wifi_title)
                        .setMessage("SSID: $ssid\nPassword: $password")
                        .setPositiveButton(R.string.misc_connect) { _, _ ->
                            click(this)
                            // Connect copies the password with a toast and opens the system Wi-Fi
                            // picker; the network is not joined from here. When the password was
                            // absent, the unknown string is what gets copied.
                            copyToClipboard(this, password, getString(R.string.toast_passwordCopied))
                            startActivity(Intent(WifiManager.ACTION_PICK_WIFI_NETWORK))
                        }
                        .setNeutralButton(R.string.misc_close) { _, _ ->
                            click(this)
                            codeScanner.startPreview()
                        }
                        .setCancelable(false)
                        .show()

                } catch (_: Exception) {
                    // Reached if building or showing the dialog throws.
                    fallbackDialog(text)
                }

        // Email
        } else if (text.startsWith("MATMSG:", ignoreCase = true)) {

            // TO, SUB and BODY are cut out the same way as the Wi-Fi fields, each ending at the
            // next ";" and falling back to "" when it is missing. For "MATMSG:TO:x;SUB:s;BODY:b;;"
            // that gives to "x", subject "s" and body "b".
            try {
                // Keeps what follows the first "MATMSG:"; the startsWith check above ensures that
                // this piece exists.
                val matmsg = text.split("MATMSG:", ignoreCase = true)[1]

                var to: String
                try {
                    to = matmsg.split("TO:", ignoreCase = true)[1].split(";", ignoreCase = true)[0]
                } catch (_: Exception) {to = ""}

                var subject: String
                try {
                    subject = matmsg.split("SUB:", ignoreCase = true)[1].split(";", ignoreCase = true)[0]
                } catch (_: Exception) {subject = ""}

                var message: String
                try {
                    message = matmsg.split("BODY:", ignoreCase = true)[1].split(";", ignoreCase = true)[0]
                } catch (_: Exception) {message = ""}

                AlertDialog.Builder(this, R.style.AlertDialogCentr)
                    .setTitle(R.string.dialog_QRScanner_sendEmail_title)
                    .setMessage("$to ${getString(R.string.dialog_QRScanner_sendEmail_message)}")
                    .setPositiveButton(R.string.misc_send) { _, _ ->
                        click(this)
                        // The mailto selector limits resolution to apps that handle email, while
                        // the ACTION_SEND extras carry recipient, subject and body to the app
                        // chosen. Uri.encode keeps spaces and symbols in the fields from breaking
                        // the mailto URI.
                        val selectorIntent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:" + Uri.encode(to) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message)))

                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message)
                        emailIntent.selector = selectorIntent

                        // The chooser lets the user pick among the matching email apps each time.
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.misc_send)))
                    }
                    .setNeutralButton(R.string.misc_close) { _, _ ->
                        click(this)
                        // Close resumes scanning; Send leaves that to onResume.
                        codeScanner.startPreview()
                    }
                    .setCancelable(false)
                    .show()

            } catch (_: Exception) {
                fallbackDialog(text)
            }

        // Phone call
        } else if (text.startsWith("TEL:", ignoreCase = true)) {

            // The check is on "TEL:" and the split on "tel:"; ignoreCase makes both match either
            // case, so "TEL:123" yields "123". A text with nothing after the prefix gives an empty
            // number.
            try {
                val tel = text.split("tel:", ignoreCase = true)[1]
                AlertDialog.Builder(this, R.style.AlertDialogCentr)
                    .setTitle(R.string.dialog_QRScanner_call_title)
                    .setMessage("$tel ${getString(R.string.dialog_QRScanner_call_message)}")
                    .setPositiveButton(R.string.misc_call) { _, _ ->
                        click(this)
                        // ACTION_DIAL only fills the number into the dialer and places no call, so
                        // no call permission is needed.
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
                        startActivity(callIntent)
                    }
                    .setNeutralButton(R.string.misc_close) { _, _ ->
                        click(this)
                        codeScanner.startPreview()
                    }
                    .setCancelable(false)
                    .show()

            } catch (_: Exception) {
                // Reached if building or showing the dialog throws.
                fallbackDialog(text)
            }

        // Text message
        } else if (text.startsWith("SMSTO:", ignoreCase = true)) {

            try {
                // For example, "SMSTO:123:hello" gives number "123" and body "hello". The body is
                // all that follows the number's ":", and a missing body becomes "".
                val smsto = text.split("SMSTO:", ignoreCase = true)[1].split(":", ignoreCase = true)[0]

                var body: String
                try {
                    // limit = 2 keeps any further ":" inside the body, so "SMSTO:1:a:b" gives body
                    // "a:b" rather than "a".
                    body = text.split("SMSTO:", ignoreCase = true)[1].split(":", ignoreCase = true, limit = 2)[1]
                } catch (_: Exception) {body = ""}

                AlertDialog.Builder(this, R.style.AlertDialogCentr)
                    .setTitle(R.string.dialog_QRScanner_sendSMS_title)
                    .setMessage("$smsto ${getString(R.string.dialog_QRScanner_sendSMS_message)}")
                    .setPositiveButton(R.string.misc_send) { _, _ ->
                        click(this)
                        // The number goes into the sms: URI and the body into the "sms_body"
                        // extra, from which the messaging app prefills its text.
                        val smsIntent = Intent(Intent.ACTION_VIEW)
                        smsIntent.data = Uri.parse("sms:$smsto")
                        smsIntent.putExtra("sms_body", body)

                        startActivity(smsIntent)
                    }
                    .setNeutralButton(R.string.misc_close) { _, _ ->
                        click(this)
                        codeScanner.startPreview()
                    }
                    .setCancelable(false)
                    .show()

            } catch (_: Exception) {
                // Reached if building or showing the dialog throws.
                fallbackDialog(text)
            }

        // Plain text
        } else fallbackDialog(text)

    }

    // Fallback dialog if text doesn't fit into any other category
    private fun fallbackDialog(text: String) {
        // Shows text that matched no prefix or failed to parse, with Copy and Close. The dialog
        // can't be dismissed any other way and both buttons restart the preview, so scanning
        // resumes through one of them.
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.dialog_QRScanner_text_title)
            .setMessage(text)
            .setPositiveButton(R.string.misc_copy) { _, _ ->
                click(this)
                copyToClipboard(this, text)
                codeScanner.startPreview()
            }
            .setNeutralButton(R.string.misc_close) { _, _ ->
                click(this)
                codeScanner.startPreview()
            }
            .setCancelable(false)
            .show()
    }



    // When user wants to start code scanner
    @NeedsPermission(Manifest.permission.CAMERA)
    fun startScanning() {

        // Runs only once camera access is held, called either from
        // startScanningWithPermissionCheck or from the granted branch of
        // onRequestPermissionsResult.
        codeScanner.startPreview()

    }



    // In case we need to ask user for permission again by explaining to them what they need to do
    @OnShowRationale(Manifest.permission.CAMERA)
    fun showRationaleForCamera(request: PermissionRequest) {

        // Remember that the rationale was shown
        getSharedPreferences("settings", MODE_PRIVATE)
            .edit()
            .putBoolean("hasShownCameraRationale", true)
            .apply()

        // Show the reason
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_whoops)
            .setMessage(R.string.dialog_permissionRationale_message_camera)
            .setPositiveButton(R.string.misc_allow) {_, _ ->
                click(this)
                // Shown when the system advises a rationale for the camera. The flag saved just
                // before makes a later denial in onRequestPermissionsResult go to the settings
                // dialog. Allow repeats the system prompt through request.proceed, and Don't use
                // cancels without prompting.
                request.proceed()
            }
            .setNeutralButton(R.string.misc_dontUse) {_, _ ->
                click(this)
                request.cancel()
            }
            .setCancelable(false)
            .show()

    }

    /**
     * Sends the user to this app's system settings page, where camera access can be turned on by
     * hand, with a toast on what to select. Called by PermissionsDispatcher when prompts are
     * blocked, and by onRequestPermissionsResult after a denial that follows the rationale.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        // Alert dialog
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_hmm)
            .setMessage(R.string.dialog_permissionNeverAskAgain_message_camera)
            .setPositiveButton(R.string.misc_allow) {_, _ ->
                click(this)
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                Toast.makeText(this, R.string.instructions_selectPermissions, Toast.LENGTH_LONG).show()
            }
            .setNeutralButton(R.string.misc_dontUse) {_, _ ->
                click(this)
            }
            .setCancelable(false)
            .show()

    }



    // When user wants to select image from the gallery
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun scanQRfromGallery() {

        // Open gallery
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        // Opens the system image picker over external images; the result returns to
        // onActivityResult under request code 110.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(photoPickerIntent, 110)

    }



    // In case we need to ask user for permission again by explaining to them what they need to do
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showRationaleForGallery(request: PermissionRequest) {

        // Remember that the rationale was shown
        getSharedPreferences("settings", MODE_PRIVATE)
            .edit()
            .putBoolean("hasShownGalleryRationale", true)
            .apply()

        // Show the reason
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_whoops)
            .setMessage(R.string.dialog_permissionRationale_message_externalStorage)
            .setPositiveButton(R.string.misc_allow) {_, _ ->
                click(this)
                // Same pattern as the camera rationale, with its own preference flag so that the
                // two permissions are tracked apart.
                request.proceed()
            }
            .setNeutralButton(R.string.misc_dontUse) {_, _ ->
                click(this)
                request.cancel()
            }
            .setCancelable(false)
            .show()

    }

    /**
     * Also called from onRequestPermissionsResult when either storage permission is denied after
     * its rationale has been shown or prompts are blocked.
     */
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onGalleryNeverAskAgain() {
        // Alert dialog
        AlertDialog.Builder(this, R.style.AlertDialogCentr)
            .setTitle(R.string.misc_hmm)
            .setMessage(R.string.dialog_permissionNeverAskAgain_message_externalStorage)
            .setPositiveButton(R.string.misc_allow) {_, _ ->
                click(this)
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                Toast.makeText(this, R.string.instructions_selectPermissions, Toast.LENGTH_LONG).show()
            }
            .setNeutralButton(R.string.misc_dontUse) {_, _ ->
                click(this)
            }
            .setCancelable(false)
            .show()

    }



    // After user responds to permission request
    @SuppressLint("SetTextI18n")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        // Decides the outcome from the first permission and the first result only; for the storage
        // pair the first permission listed is the one compared. Trace for the camera: on a first
        // denial no flag is stored and a rationale is advised, so the check re-runs and shows the
        // rationale, which stores the flag; a second denial then finds the flag and opens the
        // settings dialog. A grant calls the @NeedsPermission method directly.
        val mPrefs = getSharedPreferences("settings", MODE_PRIVATE)

        // If the permission request was cancelled, or if it didn't go as planned
        if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {

            // A cancelled request has no permission names, and nothing is done.
            when (permissions.firstOrNull()) {

                // If we were asking for camera permission
                Manifest.permission.CAMERA -> {

                    // If we have already asked for permission multiple times, or the system blocks
                    // further prompts (it advises no rationale)
                    if (mPrefs.getBoolean("hasShownCameraRationale", false) ||
                        !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTSCANNING)) {

                        // Once the rationale has been shown, a further denial leads to the
                        // settings dialog. Otherwise the check runs again and shows the rationale.
                        onCameraNeverAskAgain()

                        // If we haven't asked the user for permission yet
                    } else startScanningWithPermissionCheck()

                }

                // If we were asking for gallery permission
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> {

                    // If we have already asked for permission multiple times, or the system blocks
                    // further prompts
                    if (mPrefs.getBoolean("hasShownGalleryRationale", false) ||
                        !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCANQRFROMGALLERY)) {

                        // Gallery denials follow the same path as the camera ones, using
                        // hasShownGalleryRationale.
                        onGalleryNeverAskAgain()

                        // If we haven't asked the user for permission yet
                    } else scanQRfromGalleryWithPermissionCheck()

                }

            }

            // If we got the permission
        } else {
            // grantResults is not empty here and has one entry per requested permission, so
            // permissions[0] exists.
            when (permissions[0]) {

                // When allowing camera access
                Manifest.permission.CAMERA -> {

                    // If something is wrong with camera, show error toast
                    codeScanner.errorCallback = ErrorCallback {
                        // Camera errors are shown in a long toast, and runOnUiThread keeps the
                        // toast on the main thread whichever thread reports the error.
                        runOnUiThread {
                            Toast.makeText(this, "Camera error: $it", Toast.LENGTH_LONG).show()
                        }
                    }
                    // Called directly rather than through the check, since access was just
                    // granted.
                    startScanning()

                }

                // When allowing gallery access
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                    // Opens the picker at once, now that storage access is granted.
                    scanQRfromGallery()
                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }



    // Save contact

    private fun saveContact(vcard: VCard) {

        // Parse vCard data and call contact Intent

        // Parsing first name, last name, full name
        val firstName = vcard.structuredName?.given ?: ""
        // Copies the card's fields into an ACTION_INSERT intent and opens the contacts editor with
        // it, so the user reviews and saves the contact there. Missing fields become "", and the
        // helper methods below each take the first entry whose type list mentions home, work or
        // cell. Fields with an Insert key go in as extras, and the rest go in as ContentValues
        // rows in the DATA list.
        val lastName = vcard.structuredName?.family ?: ""
        // The formatted name becomes NAME, while the structured parts feed the separate given and
        // family extras.
        val nickName = vcard.formattedName?.value ?: ""

        // Parsing prefixes & suffixes
        val prefixName = vcard.structuredName?.prefixes?.firstOrNull() ?: ""
        // Only the first prefix, suffix and nickname are kept when the card lists several.
        val suffixName = vcard.structuredName?.suffixes?.firstOrNull() ?: ""
        val nick = vcard.nickname?.values?.firstOrNull() ?: ""

        // Parsing email type adresses
        val emailAdressHome = homeEmail(vcard)
        val emailAdressWork = workEmail(vcard)

        // Parsing phone numbers
        val phoneNoCell = cellPhone(vcard)
        val phoneNoHome = homePhone(vcard)
        val phoneNoWork = workPhone(vcard)

        // Parsing other contact methods & work data
        val IMHandle = vcard.impps.firstOrNull()?.handle ?: ""
        // Handle and protocol both come from the first IMPP entry, so they describe the same
        // account.
        val IMHandleType = vcard.impps.firstOrNull()?.protocol ?: ""
        val company = vcard.organization?.values?.firstOrNull() ?: ""
        val jobtitle = vcard.titles.firstOrNull()?.value ?: ""
        val notes = vcard.notes.firstOrNull()?.value ?: ""

        // Parsing home address
        val addressStreetHome = homeAddressStreetName(vcard)
        val addressCityHome = homeLocality(vcard)
        val addressProvinceHome = homeRegion(vcard)
        val addressZipHome = homePostalCode(vcard)
        val addressCountryHome = homeCountry(vcard)

        // Parsing work address
        val addressStreetWork = workAddressStreetName(vcard)
        val addressCityWork = workLocality(vcard)
        val addressProvinceWork = workRegion(vcard)
        val addressZipWork = workPostalCode(vcard)
        val addressCountryWork = workCountry(vcard)

        // Other data
        val website = vcard.urls.firstOrNull()?.value ?: ""
        // Dates are written as full English month name, two-digit day and four-digit year in
        // Locale.US, whatever the device locale; a card whose date property has no date value
        // gives "".
        val birthday = vcard.birthday?.date?.let { SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(it) } ?: ""
        val anniversary = vcard.anniversary?.date?.let { SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(it) } ?: ""

        // Intent
        val contactIntent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        // Setting type clears the data URI given to the constructor, so the intent is matched by
        // the raw-contact type alone.
        contactIntent.type = ContactsContract.RawContacts.CONTENT_TYPE

        // Insert Full Name, First Name, Prefix, Last Name, Suffix
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, nickName)
        contactIntent.putExtra(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
        contactIntent.putExtra(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
        contactIntent.putExtra(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefixName)
        contactIntent.putExtra(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffixName)
        // The nickname, website, addresses and dates go in as data rows, one for each, since their
        // fields share column names (data1, data4, ...) and would overwrite each other as extras.
        val nickRow = ContentValues()
        nickRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
        nickRow.put(ContactsContract.CommonDataKinds.Nickname.NAME, nick)

        // Insert Email adresses
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAdressHome)
        // Home email fills the primary slot and work email the secondary one; each slot carries
        // its type so the editor can label it.
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
        contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailAdressWork)
        contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)

        // Insert phone numbers
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNoCell)
        // The three phone slots are filled in the order cell, home, work, and each gets its
        // matching type.
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
        contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNoHome)
        contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
        contactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneNoWork)
        contactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)

        // Insert other contact methods & work data
        contactIntent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, IMHandle)
        contactIntent.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, IMHandleType)
        contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company)
        contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobtitle)
        val websiteRow = ContentValues()
        websiteRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
        websiteRow.put(ContactsContract.CommonDataKinds.Website.URL, website)
        contactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, notes)

        // Insert home address
        val homeAddressRow = ContentValues()
        homeAddressRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressStreetHome)
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressCityHome)
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressProvinceHome)
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressZipHome)
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressCountryHome)
        // TYPE tells the home row apart from the work row, which has the same MIME type.
        homeAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)

        // Birthday
        val birthdayRow = ContentValues()
        birthdayRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
        birthdayRow.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday)
        // The event type marks this date row as the birthday; the anniversary row below differs
        // only in type and date.
        birthdayRow.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)

        // Insert work address
        contactIntent.type = ContactsContract.RawContacts.CONTENT_TYPE
        val workAddressRow = ContentValues()
        workAddressRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressStreetWork)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressCityWork)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressProvinceWork)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressZipWork)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressCountryWork)
        workAddressRow.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)

        // Anniversary
        val anniversaryRow = ContentValues()
        anniversaryRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
        anniversaryRow.put(ContactsContract.CommonDataKinds.Event.START_DATE, anniversary)
        anniversaryRow.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)

        // All six rows are attached even when their values are empty strings; saveContact does no
        // filtering.
        contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, arrayListOf(nickRow, websiteRow, homeAddressRow, birthdayRow, workAddressRow, anniversaryRow))

        // Launch from intent
        startActivity(contactIntent)

        // Logs
        Log.d("VCARD", "Given Name: $firstName")
        // The extracted fields are written to the debug log under the tag VCARD after the editor
        // has been launched.
        Log.d("VCARD", "Family Name: $lastName")
        Log.d("VCARD", "Full Name: $nickName")
        Log.d("VCARD", "Prefix: $prefixName")
        Log.d("VCARD", "Suffix: $suffixName")
        Log.d("VCARD", "Home Email: $emailAdressHome")
        Log.d("VCARD", "Work Email: $emailAdressWork")
        Log.d("VCARD", "Cell Phone: $phoneNoCell")
        Log.d("VCARD", "Home Phone: $phoneNoHome")
        Log.d("VCARD", "Work Phone: $phoneNoWork")
        Log.d("VCARD", "IM Handle: $IMHandle")
        Log.d("VCARD", "IM Protocol: $IMHandleType")
        Log.d("VCARD", "Organization: $company")
        Log.d("VCARD", "Job Title: $jobtitle")
        Log.d("VCARD", "Website: $website")
        Log.d("VCARD", "Notes: $notes")
        Log.d("VCARD", "Home Address Street Name: $addressStreetHome")
        Log.d("VCARD", "Home Locality: $addressCityHome")
        Log.d("VCARD", "Home Region: $addressProvinceHome")
        Log.d("VCARD", "Home Postal Code: $addressZipHome")
        Log.d("VCARD", "Home Country: $addressCountryHome")
        Log.d("VCARD", "Work Address Street Name: $addressStreetWork")
        Log.d("VCARD", "Birthday: $birthday")
        Log.d("VCARD", "Anniversary: $anniversary")

    }

    // Home Email
    private fun homeEmail(vcard: VCard): String {
        // Returns the value of the first email whose type list, in its text form, contains "home"
        // in any case; with no match it returns "". The test is on text, so any type name
        // containing the word also matches.
        val emails = vcard.emails
        for (e in emails) {
            val typesHome = e.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return e.value.toString()
            }
        }
        return ""
    }

    // Work Email
    private fun workEmail(vcard: VCard): String {
        // Same search as homeEmail, matching "work".
        val emails = vcard.emails
        for (e in emails) {
            val typesWork = e.types.toString()
            if (typesWork.contains("work", ignoreCase = true)) {
                return e.value.toString()
            }
        }
        return ""
    }

    // Phone Cell
    private fun cellPhone(vcard: VCard): String {
        // Takes the first number typed "cell"; its text form is preferred, then the number held in
        // a tel URI, and otherwise "".
        val telephone = vcard.telephoneNumbers
        for (phone in telephone) {
            if (phone.types.toString().contains("cell", ignoreCase = true)) return phone.text ?: phone.uri?.number ?: ""
        }
        return ""
    }

    // Phone Home
    private fun homePhone(vcard: VCard): String {
        // Same search as cellPhone, matching "home".
        val telephone = vcard.telephoneNumbers
        for (phone in telephone) {
            if (phone.types.toString().contains("home", ignoreCase = true)) return phone.text ?: phone.uri?.number ?: ""
        }
        return ""
    }

    // Phone Work
    private fun workPhone(vcard: VCard): String {
        // Same search as cellPhone, matching "work".
        val telephone = vcard.telephoneNumbers
        for (phone in telephone) {
            if (phone.types.toString().contains("work", ignoreCase = true)) return phone.text ?: phone.uri?.number ?: ""
        }
        return ""
    }

    // Home Address Street
    private fun homeAddressStreetName(vcard: VCard): String {
        // Each address helper rescans the address list and reads one field from the first address
        // whose types mention home, so all the home fields come from the same address; a missing
        // field gives "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesHome = a.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return a.streetAddress ?: ""
            }
        }
        return ""
    }

    // Home Locality
    private fun homeLocality(vcard: VCard): String {
        // Locality of the first home-typed address, or "".
        val addresses = vcard.addresses
        for (a in addresses) {
            val typesHome = a.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return a.locality ?: ""
            }
        }
        return ""
    }

    // Home Region
    private fun homeRegion(vcard: VCard): String {
        // Region of the first home-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesHome = a.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return a.region ?: ""
            }
        }
        return ""
    }

    // Home Postal Code
    private fun homePostalCode(vcard: VCard): String {
        // Postal code of the first home-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesHome = a.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return a.postalCode ?: ""
            }
        }
        return ""
    }

    // Home Country
    private fun homeCountry(vcard: VCard): String {
        // Country of the first home-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesHome = a.types.toString()
            if (typesHome.contains("home", ignoreCase = true)) {
                return a.country ?: ""
            }
        }
        return ""
    }

    // Work Address Street
    private fun workAddressStreetName(vcard: VCard): String {
        // The work helpers match "WORK"; with ignoreCase this behaves the same as the lowercase
        // checks above, and all of them read from the same first work-typed address.
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesWork = a.types.toString()
            if (typesWork.contains("WORK", ignoreCase = true)) {
                return a.streetAddress ?: ""
            }
        }
        return ""
    }

    // Work Locality
    private fun workLocality(vcard: VCard): String {
        // Locality of the first work-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesWork = a.types.toString()
            if (typesWork.contains("WORK", ignoreCase = true)) {
                return a.locality ?: ""
            }
        }
        return ""
    }

    // Work Region
    private fun workRegion(vcard: VCard): String {
        // Region of the first work-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesWork = a.types.toString()
            if (typesWork.contains("WORK", ignoreCase = true)) {
                return a.region ?: ""
            }
        }
        return ""
    }

    // Work Postal Code
    private fun workPostalCode(vcard: VCard): String {
        // Postal code of the first work-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesWork = a.types.toString()
            if (typesWork.contains("WORK", ignoreCase = true)) {
                return a.postalCode ?: ""
            }
        }
        return ""
    }

    // Work Country
    private fun workCountry(vcard: VCard): String {
        // Country of the first work-typed address, or "".
        val addresses = vcard.addresses

        for (a in addresses) {
            val typesWork = a.types.toString()
            if (typesWork.contains("WORK", ignoreCase = true)) {
                return a.country ?: ""
            }
        }
        return ""
    }

}
