package co.bellavel.centrbeta

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.net.HttpURLConnection
import java.net.URL

/**
 * Start screen listing the categories. When online, it also checks for a newer beta build.
 */
class CategoryHomescreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_homescreen)

        // The version check runs only when isOnline reports a connection. A Thread can be started
        // once, so this relies on onCreate running once per activity instance.
        if(isOnline(this)){checkIfNewestVersion.start()}

        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            click()
            val intent = Intent(this, CategorySettings::class.java)
            startActivity(intent)
        }

        val conversionsButton = findViewById<Button>(R.id.conversionsButton)
        conversionsButton.setOnClickListener {
            click()
            val intent = Intent(this, CategoryConversions::class.java)
            startActivity(intent)
        }

        val financeButton = findViewById<Button>(R.id.financeButton)
        financeButton.setOnClickListener {
            click()
            val intent = Intent(this, CategoryFinance::class.java)
            startActivity(intent)
        }

        val chanceButton = findViewById<Button>(R.id.chanceButton)
        chanceButton.setOnClickListener {
            click()
            val intent = Intent(this, CategoryChance::class.java)
            startActivity(intent)
        }

        val otherButton = findViewById<Button>(R.id.otherButton)
        otherButton.setOnClickListener {
            click()
            val intent = Intent(this, CategoryOther::class.java)
            startActivity(intent)
        }
    }

    // Where the update files live; the system property "updateServer" points the check at another server
    private val updateServer = System.getProperty("updateServer", "https://updates.example/centr")

    // Fetches the latest published beta version and its description, and offers the download when it is newer
    private val checkIfNewestVersion = Thread {
        // Both requests run on the worker thread, because network calls on the main thread are
        // rejected by Android.
        val url = URL("$updateServer/versions/latestbeta.txt")
        // The description file is chosen by the locale string resource, so each translation needs
        // a matching file on the server.
        val updMessageURL = URL("$updateServer/new-version-description/beta-" + getString(R.string.locale) + ".txt")
        val connection = url.openConnection() as HttpURLConnection
        val messageConnection = updMessageURL.openConnection() as HttpURLConnection
        try {
            // Both bodies are read in full before any UI work. If either read fails, no dialog is
            // shown.
            // The fetched text, less a closing newline, must parse as an integer, here on the
            // worker thread, so that a parse failure falls through to the catch and shows the
            // error toast.
            val latestBetaVersion = connection.inputStream.bufferedReader().readText().trim().toInt()
            val updMessage = messageConnection.inputStream.bufferedReader().readText()
            runOnUiThread {
                // A build number above 14 counts as newer than this one.
                if (latestBetaVersion > 14) {
                    // Dialogs must be built on the UI thread, so this runs inside runOnUiThread.
                    AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(R.string.dialog_newUpdate_title)
                        .setMessage(updMessage)
                        .setPositiveButton(R.string.misc_download) { _, _ ->
                            val downloadIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("$updateServer/versions/")
                            )
                            // The download button opens the versions page in whatever app handles
                            // ACTION_VIEW for that URI.
                            startActivity(downloadIntent)
                            click()
                        }
                        .setNeutralButton(R.string.misc_close) { _, _ ->
                            click()
                        }
                        .setCancelable(false)
                        .show()
                }
            }

        } catch (e: Exception) {
            // Any failure here is reported in a long toast with the exception text. This covers
            // connection errors, read errors and number-parse errors.
            runOnUiThread {
                Toast.makeText(this, "Error:$e", Toast.LENGTH_LONG).show()
            }
        } finally {
            // Runs whether the check succeeded or failed, releasing both connections.
            connection.disconnect()
            messageConnection.disconnect()
        }
    }
}
