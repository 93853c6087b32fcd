/*
 * Shows the credits screen, in which each tappable entry opens a dialog describing a library, icon
 * set, font, translation or thanks, usually with a button that opens a link. onCreate first builds
 * a confetti burst tinted from the theme colours, then defines three local helpers that build the
 * dialogs and wire entries to them, and finally attaches a click listener to each entry. Each
 * listener and dialog button calls click() before acting. The "you" entry in the others section
 * also plays the confetti each time it is tapped.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.util.concurrent.TimeUnit

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.xml.KonfettiView

class AppletSettingsCreditsandthanks : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // theme() runs before super.onCreate and setContentView, so any theme it sets is already
        // in place when the layout is inflated.
        this.theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_settings_creditsandthanks)
        val themeColor  = this.getThemeColor()
        // Formats the colour as hex and keeps only the last six digits, which drops the alpha
        // byte. For example, 0xFF3366CC gives "FF3366CC", then "3366CC", then 3368652. A value
        // with fewer than six hex digits is kept whole.
        val red = "%X".format(themeColor[0]).takeLast(6).toInt(16)
        val green = "%X".format(themeColor[1]).takeLast(6).toInt(16)
        val blue = "%X".format(themeColor[2]).takeLast(6).toInt(16)
        val color = listOf(red,green,blue)
        // Emits up to 200 particles over 250 ms from the centre of the view. The particles scatter
        // in every direction at speeds between 0 and 10 and use only the three theme-derived
        // colours.
        val party = Party(
            speed = 0f,
            maxSpeed = 10f,
            damping = 1f,
            spread = 360,
            colors = color,
            emitter = Emitter(duration = 250, TimeUnit.MILLISECONDS).max(200),
            position = Position.Relative(0.5, 0.5))
        // Looked up once here so that the othersYou listener below can capture it and start the
        // party.
        val konfettiView = findViewById<KonfettiView>(R.id.konfettiView)

        // Title / Message / URL
        fun moreInfo(title: String, message: String, url: String) {
            // The positive button opens the URL with an ACTION_VIEW intent, and the neutral button
            // only plays the click before the dialog is dismissed.
            AlertDialog.Builder(this, R.style.AlertDialogCentr)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.misc_open) { _, _ ->
                    this.click()
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)))
                }
                .setNeutralButton(R.string.misc_close) { _, _ ->
                    this.click() }
                .show()
        }

        // Used for entries that have no link, so the dialog offers only a close button.
        fun moreInfoNoURL(title: String, message: String) {
            AlertDialog.Builder(this, R.style.AlertDialogCentr)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.misc_close) { _, _ ->
                    this.click() }
                .show()
        }
        // XML ID / Title ("Category - Name") / Body / URL
        fun detectClick(id: Int, title: String, message: String, url: String) {
            // The title is split on " - " and element 1 is used, so every title passed in must
            // contain that separator. For example, "Libraries - Name" becomes "Name", and with
            // more separators only the second segment is shown.
            findViewById<TextView>(id).setOnClickListener { this.click() ; moreInfo(title.split(" - ")[1], message, url) }

        }

        // Libraries Section
            detectClick(R.id.dsk,
                getString(R.string.credits_libraries_dsk),
                getString(R.string.credits_libraries_dsk_message),
                getString(R.string.credits_libraries_dsk_url))
        detectClick(R.id.jazae,
            getString(R.string.credits_libraries_jazae),
            getString(R.string.credits_libraries_jazae_message),
            getString(R.string.credits_libraries_jazae_url))
        detectClick(R.id.maezvc,
            getString(R.string.credits_libraries_maezvc),
            getString(R.string.credits_libraries_maezvc_message),
            getString(R.string.credits_libraries_maezvc_url))
        detectClick(R.id.skyipd,
            getString(R.string.credits_libraries_skyipd),
            getString(R.string.credits_libraries_skyipd_message),
            getString(R.string.credits_libraries_skyipd_url))
        detectClick(R.id.ybcs,
            getString(R.string.credits_libraries_ybcs),
            getString(R.string.credits_libraries_ybcs_message),
            getString(R.string.credits_libraries_ybcs_url))

        // Icons and Fonts Section
        detectClick(R.id.gmi,
            getString(R.string.credits_iconsFonts_gmi),
            getString(R.string.credits_iconsFonts_gmi_message),
            getString(R.string.credits_iconsFonts_gmi_url))
        detectClick(R.id.gms,
            getString(R.string.credits_iconsFonts_gms),
            getString(R.string.credits_iconsFonts_gms_message),
            getString(R.string.credits_iconsFonts_gms_url))
        detectClick(R.id.gn,
            getString(R.string.credits_iconsFonts_gn),
            getString(R.string.credits_iconsFonts_gn_message),
            getString(R.string.credits_iconsFonts_gn_url))
        detectClick(R.id.svgr,
            getString(R.string.credits_iconsFonts_svgr),
            getString(R.string.credits_iconsFonts_svgr_message),
            getString(R.string.credits_iconsFonts_svgr_url))

        // Translations Section
        findViewById<TextView>(R.id.translationsYou).setOnClickListener {
            this.click()
            // This title has no " - " separator, so it bypasses detectClick and only has its
            // parentheses removed, turning "(X)" into "X".
            moreInfo(getString(R.string.credits_translations_you).replace("(","").replace(")",""),
                getString(R.string.credits_translations_you_message),
                getString(R.string.credits_translations_you_url))
        }

        // Others Section
        findViewById<TextView>(R.id.friends).setOnClickListener {
            this.click()
            moreInfoNoURL(getString(R.string.credits_others_friends),
                getString(R.string.credits_others_friends_message))
        }
        findViewById<TextView>(R.id.othersYou).setOnClickListener {
            this.click()
            // Builds its own dialog instead of calling moreInfo because the positive button is
            // labelled misc_helpOut rather than misc_open.
            AlertDialog.Builder(this, R.style.AlertDialogCentr)
                .setTitle(getString(R.string.credits_others_you))
                .setMessage(getString(R.string.credits_others_you_message))
                .setPositiveButton(R.string.misc_helpOut) { _, _ ->
                    this.click()
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.credits_others_you_url))))
                }
                .setNeutralButton(R.string.misc_close) { _, _ ->
                    this.click() }
                .show()
            // Runs right after show(), so the confetti plays behind the open dialog and restarts
            // on every tap.
            konfettiView.start(party)
        }

    }
}
