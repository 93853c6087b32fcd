/*
 * Robolectric tests for the four tools of the other category: the QR scanner, the QR generator,
 * the colour picker and the time-remaining calculator. Each test opens the home screen, then the
 * category, then one tool, using the App helpers to tap, type and answer dialogs. Gallery input is
 * faked by catching the scanner's ACTION_PICK request and returning a content URI whose bytes are
 * registered on the shadow content resolver. Saves are caught by registering an output stream on
 * the media-store URI. Native graphics mode is needed because the tests really encode and decode
 * PNGs and read pixels.
 */
package co.bellavel.centrbeta

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.ContactsContract
import android.provider.MediaStore
import android.os.Looper
import android.provider.Settings
import android.view.TextureView
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import co.bellavel.centrbeta.App.answerPermissions
import co.bellavel.centrbeta.App.dialog
import co.bellavel.centrbeta.App.longPress
import co.bellavel.centrbeta.App.message
import co.bellavel.centrbeta.App.press
import co.bellavel.centrbeta.App.tap
import co.bellavel.centrbeta.App.tapTo
import co.bellavel.centrbeta.App.text
import co.bellavel.centrbeta.App.type
import com.google.android.material.slider.Slider
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.camera.CameraManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OtherTest {
    /**
     * Granted before the scanner opens or before a save, so the gallery and media-store paths are
     * not stopped by a permission request; the camera permission is left out.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Pre-incremented in pick, so the first URI ends in /1 and each later pick within a test gets
     * its own URI and its own registered stream.
     */
    private var picked = 0

    /**
     * Goes home, opens the other category, then taps the given tool button and returns that tool's
     * activity.
     */
    private fun other(button: Int): Activity = App.start().tapTo<Activity>(R.id.otherButton).tapTo(button)
    /**
     * PNG is lossless, so the quality of 100 has no effect; the result is what the gallery stream
     * serves.
     */
    private fun png(bitmap: Bitmap) = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    /**
     * A 400 by 400 QR code of the text, as PNG bytes ready for pick.
     */
    private fun qr(text: String) = png(BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400))

    /** The gallery hands the scanner a file, as the picker does with request 110. */
    private fun pick(scanner: Activity, bytes: ByteArray) {
        scanner.tap(R.id.uploadImageButton)
        // Reading the next started activity for result consumes it, so a later pick sees its own
        // request and not this one.
        val request = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        val uri = Uri.parse("content://media/external/images/media/${++picked}")
        // Whatever the scanner opens at this URI reads exactly these bytes.
        shadowOf(scanner.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // Answers the recorded request with RESULT_OK and the URI, as a gallery would.
        shadowOf(scanner).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Only the storage permissions are granted, so the camera permission is still asked for when
     * the scanner opens.
     */
    private fun scanner(): Activity {
        shadowOf(App.context).grantPermissions(*storage)
        return other(R.id.qrCodeScannerButton)
    }

    /** The media store takes the saved picture; returns what was written. */
    private fun mediaStore(activity: Activity) = ByteArrayOutputStream().also {
        // The test expects the save to go to row 1 of the external images URI; anything written
        // there is collected in the returned stream.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), it)
    }

    @Test
    fun scannerReadsAQrCodeFromTheGallery() {
        val scanner = scanner()
        pick(scanner, qr("hello world"))
        // Plain text is shown as the dialog message, and the positive button copies it to the
        // clipboard.
        assertEquals("hello world", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        assertEquals("hello world", App.clipboard())
    }

    @Test
    fun pictureWithoutACodeOrNoPictureAtAll() {
        val scanner = scanner()
        // A white 200 by 200 picture decodes fine but holds no code, which gives the no-code
        // message.
        pick(scanner, png(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }))
        assertEquals("No QR code was found in this picture.", dialog().message())
        dialog().press(BUTTON_NEUTRAL)
        // Bytes that are not an image give a different message than a picture with no code.
        pick(scanner, "not a picture".toByteArray())
        assertEquals("The chosen file is not a picture.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // The positive button of the not-a-picture dialog opens the gallery picker again.
        assertEquals(Intent.ACTION_PICK, shadowOf(scanner).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun eachKindOfResultGetsItsDialogAndAction() {
        val scanner = scanner()
        // For a web link, the positive button opens the URL.
        pick(scanner, qr("https://www.example.com/page"))
        dialog().press(BUTTON_POSITIVE)
        assertEquals(Uri.parse("https://www.example.com/page"), shadowOf(scanner).nextStartedActivity.data)
        pick(scanner, qr("https://www.example.com/page"))
        assertEquals("example.com", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The negative button copies the link instead of opening it.
        dialog().press(BUTTON_NEGATIVE)
        assertEquals("https://www.example.com/page", App.clipboard())

        // A wa.me link names the number from its path, and the positive button opens the link
        // itself.
        pick(scanner, qr("https://wa.me/15550100?text=hi"))
        assertEquals("15550100 can be sent a WhatsApp message.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        assertEquals(Uri.parse("https://wa.me/15550100?text=hi"), shadowOf(scanner).nextStartedActivity.data)

        // A vCard becomes an ACTION_INSERT contact intent with its name, phone and e-mail as
        // insert extras.
        pick(scanner, qr("BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nFN:Jane Doe\nTEL;TYPE=CELL:+15550100\nEMAIL;TYPE=HOME:jane@example.com\nEND:VCARD"))
        assertEquals("Jane Doe can be added to your contacts.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        val contact = shadowOf(scanner).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, contact.action)
        assertEquals("Jane Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("+15550100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("jane@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
        // A phone given as a URI, addresses with parts left out, and a birthday beside the work address
        pick(scanner, qr("BEGIN:VCARD\nVERSION:4.0\nFN:Jo Roe\nTEL;TYPE=home;VALUE=uri:tel:+15550111\nADR;TYPE=home:;;1 Main St;Springfield;;;\n" +
            "ADR;TYPE=work:;;2 Mill Rd;;;;\nBDAY:19900305\nEND:VCARD"))
        dialog().press(BUTTON_POSITIVE)
        val card = shadowOf(scanner).nextStartedActivity
        // The phone given as a tel: URI reaches the intent as the bare number, in the secondary
        // phone extra.
        assertEquals("+15550111", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE))
        val rows = card.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, ContentValues::class.java)!!
        // Each address becomes a structured postal row, in card order, carrying only its street,
        // even when city and other parts are empty.
        assertEquals(listOf("1 Main St", "2 Mill Rd"), rows.mapNotNull { it.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.STREET) })
        // The compact birthday 19900305 becomes a birthday event row with the start date written
        // as March 05, 1990.
        assertTrue(rows.any { it.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE) == "March 05, 1990" &&
            it.getAsInteger(ContactsContract.CommonDataKinds.Event.TYPE) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY })

        pick(scanner, qr("WIFI:T:WPA;S:home;P:secret;;"))
        assertEquals("SSID: home\nPassword: secret", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // For a Wi-Fi code the positive button copies the password and opens the system Wi-Fi
        // picker.
        assertEquals("secret", App.clipboard())
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(scanner).nextStartedActivity.action)

        pick(scanner, qr("MATMSG:TO:bob@example.com;SUB:Hi;BODY:Hello there;;"))
        assertEquals("bob@example.com can be sent an e-mail.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // The mail is sent through a chooser, so the e-mail intent is read from the chooser's
        // EXTRA_INTENT.
        val mail = shadowOf(scanner).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        pick(scanner, qr("TEL:+15550100"))
        assertEquals("+15550100 can be called.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // Intents have no value equality, so the dial intent is compared through its string form.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100")).toString(), shadowOf(scanner).nextStartedActivity.toString())

        pick(scanner, qr("SMSTO:+15550100:Hello"))
        assertEquals("+15550100 can be sent a text message.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        val sms = shadowOf(scanner).nextStartedActivity
        assertEquals(Uri.parse("sms:+15550100"), sms.data)
        // The message text of an SMSTO code travels in the sms_body extra, apart from the sms:
        // URI.
        assertEquals("Hello", sms.getStringExtra("sms_body"))
    }

    @Test
    fun scannerDecodesWhatTheCameraSeesAndWorksFlashAndCameraSwitch() {
        // Two cameras, back with id 0 and front with id 1, so the switch button has a second
        // camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(App.context).grantPermissions(Manifest.permission.CAMERA)
        val scanner = other(R.id.qrCodeScannerButton)
        // The device: the preview surface comes up, and the camera sees a QR code in the middle of its frame
        val preview = scanner.findViewById<ViewGroup>(R.id.scannerView).getChildAt(0) as BarcodeView
        val texture = preview.getChildAt(0) as TextureView
        // Robolectric creates no real surface, so a texture is handed to the view and its listener
        // is told it is ready at 320 by 470.
        SurfaceTexture(0).let { texture.setSurfaceTexture(it); texture.surfaceTextureListener!!.onSurfaceTextureAvailable(it, 320, 470) }
        assertTrue(App.waitUntil { preview.isPreviewActive })
        // The camera manager is reached through a private method of the camera instance to get the
        // Android camera whose shadow can feed frames.
        val manager = preview.cameraInstance.javaClass.getDeclaredMethod("getCameraManager").apply { isAccessible = true }
        val camera = (manager.invoke(preview.cameraInstance) as CameraManager).camera
        val code = BarcodeEncoder().encodeBitmap("seen by the camera", BarcodeFormat.QR_CODE, 100, 100)
        // An NV21 frame is 640 times 480 luminance bytes plus half as many chroma bytes, 460800 in
        // all; -1 is byte 0xFF, so the frame starts white.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        // Only the luminance plane is drawn: black code pixels become 0, placed at x 270 and y
        // 190, which centres the 100 by 100 code since (640-100)/2 is 270 and (480-100)/2 is 190.
        for (y in 0 until 100) for (x in 0 until 100) if (code.getPixel(x, y) == Color.BLACK) frame[(190 + y) * 640 + 270 + x] = 0
        // The frame is fed again on each poll until a decoded result shows a dialog.
        assertTrue(App.waitUntil { shadowOf(camera).invokePreviewCallback(frame); ShadowDialog.getLatestDialog() != null })
        assertEquals("seen by the camera", dialog().message())

        scanner.tap(R.id.flashButton)
        assertTrue(App.waitUntil { camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_ON })
        scanner.tap(R.id.cameraSwitchButton)
        // Idling the main looper lets the switch close the back camera and reopen the other one
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(App.waitUntil { ShadowCamera.getLastOpenedCameraId() == 1 })
    }

    @Test
    fun deniedCameraShowsTheRationaleThenNeverAskAgain() {
        val scanner = other(R.id.qrCodeScannerButton)
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).lastRequestedPermission.requestedPermissions.single())
        // A cancelled request brings no names and no results, and changes nothing
        shadowOf(scanner).internalCallDispatchActivityResult("@android:requestPermissions:", 3, Activity.RESULT_OK, null)
        assertNull(ShadowDialog.getLatestDialog())
        // Denied with no rationale advised (prompts blocked): the settings dialog at once, not another request
        scanner.answerPermissions(granted = false)
        assertEquals("Camera access is turned off for this app. Allow it in the app's settings to scan codes.", dialog().message())
        dialog().press(BUTTON_NEUTRAL)
        shadowOf(App.context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // With a rationale advised, a denial shows the rationale, and its positive button asks
        // again.
        scanner.answerPermissions(granted = false)
        assertEquals("The scanner needs the camera to read QR codes.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // Denied again right after the rationale, the settings dialog follows, and its positive
        // button opens the app details settings.
        scanner.answerPermissions(granted = false)
        assertEquals("Camera access is turned off for this app. Allow it in the app's settings to scan codes.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scanner).nextStartedActivity.action)
    }

    @Test
    fun generatorMakesACodeThatTheScannerReadsAndSavesIt() {
        val generator = other(R.id.qrCodeGeneratorButton)
        // 8000 characters are too many for a QR code, so encoding fails with a WriterException
        // toast and the image holds no bitmap.
        generator.type(R.id.input, "x".repeat(8000))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:com.google.zxing.WriterException"))
        assertNull((generator.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap)
        generator.type(R.id.input, "made here")
        val code = (generator.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap
        generator.longPress(R.id.imageView)
        // A long press to save asks for storage; a denial with no rationale gives the
        // never-ask-again dialog.
        generator.answerPermissions(granted = false)
        assertEquals(App.context.getString(R.string.dialog_permissionNeverAskAgain_message_externalStorage), dialog().message())
        dialog().press(BUTTON_NEUTRAL)
        shadowOf(App.context).grantPermissions(*storage)
        val saved = mediaStore(generator)
        generator.longPress(R.id.imageView)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // Once allowed, the code is saved as a PNG 1024 pixels wide, whatever size is on screen.
        assertEquals(1024, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).width)
        // Empty input clears the image rather than encoding an empty code.
        generator.type(R.id.input, "")
        assertNull((generator.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap)

        // The code shown on screen goes through the gallery path of a fresh scanner and decodes to
        // the same text.
        pick(scanner(), png(code))
        assertEquals("made here", dialog().message())
    }

    @Test
    fun colourFieldsFollowEachOtherAndTheColourIsSaved() {
        val picker = other(R.id.colorPickerButton)
        val hex = picker.findViewById<EditText>(R.id.HEX)
        val rgb = picker.findViewById<EditText>(R.id.RGB)
        // Focus decides which field drives the other, so each field is focused before it is
        // edited.
        hex.requestFocus()
        hex.setText("ff8800")
        assertEquals("255, 136, 0", rgb.text.toString())
        rgb.requestFocus()
        // 300 is out of range and clamped to 255, and the hex field follows as ff0014, since 20 is
        // hex 14.
        rgb.setText("300, 0, 20")
        assertEquals("255, 0, 20", rgb.text.toString())
        assertEquals("#ff0014", hex.text.toString())
        assertEquals(Color.parseColor("#ff0014"), picker.findViewById<CardView>(R.id.cardView).cardBackgroundColor.defaultColor)

        picker.tap(R.id.cardView)
        // Tapping the card opens a slider dialog; moving green to 128 (hex 80) updates both fields
        // live.
        dialog().findViewById<Slider>(R.id.sliderG)!!.value = 128f
        assertEquals("#ff8014", hex.text.toString())
        assertEquals("255, 128, 20", rgb.text.toString())
        dialog().press(BUTTON_POSITIVE)

        picker.longPress(R.id.cardView)
        picker.answerPermissions(granted = false)
        assertEquals(App.context.getString(R.string.dialog_permissionNeverAskAgain_message_externalStorage), dialog().message())
        dialog().press(BUTTON_NEUTRAL)
        shadowOf(App.context).grantPermissions(*storage)
        val saved = mediaStore(picker)
        picker.longPress(R.id.cardView)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val png = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        // The saved picture is 1024 by 1024 and filled with the chosen colour, checked at its
        // centre.
        assertEquals(listOf(1024, 1024, Color.parseColor("#ff8014")), listOf(png.width, png.height, png.getPixel(512, 512)))
    }

    @Test
    fun timeRemainingCarriesAndHasTwoEnds() {
        val time = other(R.id.timeRemainingButton)
        val slider = time.findViewById<Slider>(R.id.slider)
        // With no progress on the slider there is nothing to project, so a prompt is shown.
        time.type(R.id.minutes, "60")
        assertEquals("Drag the slider to how much is done", time.text(R.id.outputText))
        slider.value = 25f
        // 60 minutes spent for 25% done means 60 times 75/25, or 180 minutes, still to go: 3
        // hours.
        assertEquals("03h 00m", time.text(R.id.outputText))
        time.type(R.id.hours, "50")
        // 50 hours carries into 2 days and 2 hours.
        assertEquals(listOf("2", "2"), listOf(time.text(R.id.days), time.text(R.id.hours)))
        time.type(R.id.minutes, "135")
        // 135 minutes carries into 2 hours and 15 minutes, so the hours become 4.
        assertEquals(listOf("2", "4", "15"), listOf(time.text(R.id.days), time.text(R.id.hours), time.text(R.id.minutes)))
        // 2 days 4 hours 15 minutes is 3135 minutes; three times that is 9405 minutes, which is 6
        // days 12 hours 45 minutes.
        assertEquals("06d 12h 45m", time.text(R.id.outputText))
        slider.value = 100f
        assertEquals("Done", time.text(R.id.outputText))
    }
}
