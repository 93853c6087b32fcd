/*
 * Builds the settings screen and keeps a haptics toggle and a decimal precision counter in the
 * private "settings" preferences file. On start, onCreate applies the theme, inflates the layout,
 * and calls loadSettings to copy the stored values into the views. It then attaches click
 * listeners. Some open other screens or a web link. The two mail buttons compose a bug report or
 * feature request with device details. The precision buttons step the stored value within 2..8,
 * dimming whichever button has reached its end.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

@Suppress("DEPRECATION")
class CategorySettings : AppCompatActivity() {
    /**
     * theme(this) runs before super.onCreate and setContentView, so whatever it does happens
     * before any view is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_settings)

        // Must follow setContentView, because loadSettings looks views up by id and they do not
        // exist until the layout is set.
        loadSettings()

        // Same file name and keys as loadSettings, so the listeners below read and write the
        // values that screen shows.
        val sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)

        val hapticsSwitch = findViewById<SwitchCompat>(R.id.hapticsSwitch)
        val themeButton = findViewById<ImageButton>(R.id.themeButton)
        val lessPrecision = findViewById<ImageButton>(R.id.lessPrecision)
        val morePrecision = findViewById<ImageButton>(R.id.morePrecision)
        val precisionNumber = findViewById<TextView>(R.id.precisionNumber)
        val versionTextView = findViewById<TextView>(R.id.versionText)

        val appName = getString(R.string.app_name)
        // Fixed text, reused both in the on-screen version label and in both mail subjects.
        val versionName = "3.1"
        versionTextView.text = "$appName $versionName"

        findViewById<Button>(R.id.supportTheDevButton).setOnClickListener {
            click(this)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.credits_others_you_url)))
            startActivity(intent)
        }
        findViewById<Button>(R.id.creditsAndThanksButton).setOnClickListener {
            click(this)
            val intent = Intent(this, AppletSettingsCreditsandthanks::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.bugReportButton).setOnClickListener {
            click(this)
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val version = Build.VERSION.RELEASE
            val versionSDK = Build.VERSION.SDK_INT
            // Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31 (S), so older
            // devices report "unknown" instead.
            val socManufacturer: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MANUFACTURER
            } else { "unknown" }
            val socModel: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MODEL
            } else { "unknown" }
            // Six "key: value" lines, for example "sdkVersion: 34", placed above the user's text
            // in the mail body.
            val deviceInfo = "manufacturer: $manufacturer\n" +
                "model: $model\n" +
                "release: $version\n" +
                "sdkVersion: $versionSDK\n" +
                "SOC manufacturer: $socManufacturer\n" +
                "SOC model: $socModel"
            val subject = getString(R.string.mail_bugReport_title) + " - " + appName + " " + versionName
            // The device block and the localized prompt are each followed by a dashed separator.
            val body = deviceInfo + "\n\n---------------\n\n" + getString(R.string.mail_bugReport_body) + "\n\n---------------\n\n"
            // The mailto selector limits the chooser to email apps
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
            // Recipient, subject and body are each percent-encoded, so the newlines and spaces in
            // the body survive inside the mailto query.
            selectorIntent.data = Uri.parse("mailto:"
                + Uri.encode(getString(R.string.mail_recipient))
                + "?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body))
            // The same recipient, subject and body are also set as ACTION_SEND extras, so an app
            // that ignores the mailto query still gets them.
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.mail_recipient)))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            emailIntent.selector = selectorIntent
            startActivity(Intent.createChooser(emailIntent, getString(R.string.misc_send)))
        }
        // Same mail flow as the bug report; only the subject and body string resources differ.
        findViewById<Button>(R.id.featureSuggestButton).setOnClickListener {
            click(this)
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val version = Build.VERSION.RELEASE
            val versionSDK = Build.VERSION.SDK_INT
            val socManufacturer: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MANUFACTURER
            } else { "unknown" }
            val socModel: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MODEL
            } else { "unknown" }
            val deviceInfo = "manufacturer: $manufacturer\n" +
                "model: $model\n" +
                "release: $version\n" +
                "sdkVersion: $versionSDK\n" +
                "SOC manufacturer: $socManufacturer\n" +
                "SOC model: $socModel"
            val subject = getString(R.string.mail_featureRequest_title) + " - " + appName + " " + versionName
            val body = deviceInfo + "\n\n---------------\n\n" + getString(R.string.mail_featureRequest_body) + "\n\n---------------\n\n"
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
            selectorIntent.data = Uri.parse("mailto:"
                + Uri.encode(getString(R.string.mail_recipient))
                + "?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body))
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.mail_recipient)))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            emailIntent.selector = selectorIntent
            startActivity(Intent.createChooser(emailIntent, getString(R.string.misc_send)))
        }
        findViewById<Button>(R.id.changelogButton).setOnClickListener {
            click(this)
            val intent = Intent(this, AppletSettingsChangelog::class.java)
            startActivity(intent)
        }
        hapticsSwitch.setOnClickListener {
            // The switch state is saved on every click, and the write happens before click(this)
            // runs.
            sharedPreferences.edit().putBoolean("isHapticFeedbackOn", hapticsSwitch.isChecked).apply()
            click(this)
        }
        themeButton.setOnClickListener {
            click(this)
            val intent = Intent(this, AppletSettingsTheme::class.java)
            startActivity(intent)
        }
        lessPrecision.setOnClickListener {
            // Lowers the stored precision by one, with 2 as the floor. For example, a stored 3
            // becomes 2: the label shows "2", the button dims, and 2 is saved. A tap at 2 changes
            // nothing except dimming the button again.
            var i = sharedPreferences.getInt("decimalPrecision", 2)
            if (i <= 2) {
                // Alpha only dims the button; it stays clickable, so this branch is what enforces
                // the limit.
                lessPrecision.alpha = 0.5f
            } else {
                click(this)
                lessPrecision.alpha = 1.0f
                i--
                precisionNumber.text = i.toString()
                if (i == 2) {
                    lessPrecision.alpha = 0.5f
                }
                sharedPreferences.edit().putInt("decimalPrecision", i).apply()
            }
            // Runs on every tap, even one at the floor, because after a decrease, or none, the
            // value is always below 8.
            morePrecision.alpha = 1.0f
        }
        morePrecision.setOnClickListener {
            // Mirror of the decrease button with 8 as the ceiling. A stored 7 becomes 8, the label
            // shows "8", and the increase button dims.
            var i = sharedPreferences.getInt("decimalPrecision", 2)
            if (i >= 8) {
                morePrecision.alpha = 0.5f
            } else {
                click(this)
                morePrecision.alpha = 1.0f
                i++
                precisionNumber.text = i.toString()
                if (i == 8) {
                    morePrecision.alpha = 0.5f
                }
                sharedPreferences.edit().putInt("decimalPrecision", i).apply()
            }
            lessPrecision.alpha = 1.0f
        }
    }

    /**
     * Reads the default of 2 for precision and true for haptics when nothing is stored yet. It
     * only dims a button whose limit is already reached; both buttons start at full alpha from the
     * layout.
     */
    private fun loadSettings() {
        val sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        val i = sharedPreferences.getInt("decimalPrecision", 2)
        findViewById<SwitchCompat>(R.id.hapticsSwitch).isChecked = sharedPreferences.getBoolean("isHapticFeedbackOn", true)
        findViewById<TextView>(R.id.precisionNumber).text = i.toString()

        // Only an exact 2 or 8 dims a button, which matches the range that the click listeners
        // keep.
        if (i == 2) {
            findViewById<ImageButton>(R.id.lessPrecision).alpha = 0.5f
        }
        if (i == 8) {
            findViewById<ImageButton>(R.id.morePrecision).alpha = 0.5f
        }
    }
}
