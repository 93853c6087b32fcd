package co.bellavel.centrbeta

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives the app as a person does: from the launcher intent, by taps and typing. */
object App {
    val context: Application get() = RuntimeEnvironment.getApplication()

    fun settings() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * This fails when nothing has been copied yet.
     */
    fun clipboard() = context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /** Starts the app as the launcher does; offline unless asked, so that no update check runs. */
    fun start(online: Boolean = false): CategoryHomescreen {
        if (!online) shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // This fails if the manifest declares no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return open(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        // T is checked only at the caller; a mismatch shows up there as a ClassCastException.
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Taps the view and opens the screen that the tap started. */
    fun <T : Activity> Activity.tapTo(id: Int): T {
        tap(id)
        // nextStartedActivity takes the intent off the queue. A tap that starts nothing fails
        // here.
        return open(shadowOf(this).nextStartedActivity)
    }

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // This runs whatever the click posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.longPress(id: Int) = findViewById<View>(id).performLongClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The system's answer to the screen's last permission request. */
    fun Activity.answerPermissions(granted: Boolean) {
        val request = shadowOf(this).lastRequestedPermission
        // The grant comes first, so a permission check inside the callback sees it.
        if (granted) shadowOf(context).grantPermissions(*request.requestedPermissions)
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { if (granted) 0 else -1 })
        // This who string routes the result to onRequestPermissionsResult, not onActivityResult.
        shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and the app's other threads run until the condition holds, for 5 s at most. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        // 100 rounds of 50 ms make 5 s. The sleep lets background threads run, and a timeout
        // returns false without throwing.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * This throws when there is no latest dialog or it is not an AlertDialog.
     */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
