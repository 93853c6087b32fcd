/*
 * Robolectric tests for the settings screen and the screens it opens: haptics, decimal precision,
 * the theme chooser, credits, changelog and feedback mails. Theme tests go through relaunchWith,
 * which picks a palette, confirms it and opens the relaunch intent, then read the stored theme
 * name and the resolved colorPrimary of the screen that opens. Stored values are read back through
 * App.settings(), and links and mails are checked as the intents the screens start.
 */
package co.bellavel.centrbeta

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Vibrator
import android.util.TypedValue
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import co.bellavel.centrbeta.App.dialog
import co.bellavel.centrbeta.App.message
import co.bellavel.centrbeta.App.press
import co.bellavel.centrbeta.App.tap
import co.bellavel.centrbeta.App.tapTo
import co.bellavel.centrbeta.App.text
import java.time.Duration
import nl.dionsegijn.konfetti.xml.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun settings(): Activity = App.start().tapTo(R.id.settingsButton)
    /**
     * The theme chooser is opened from a fresh settings screen, so every call starts from the home
     * screen again.
     */
    private fun chooser(): Activity = settings().tapTo(R.id.themeButton)
    /**
     * Resolves colorPrimary from the activity's own theme, which shows whether the chosen palette
     * was applied.
     */
    private fun primary(activity: Activity) =
        TypedValue().also { activity.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, it, true) }.data

    /** Picks the palette (and taps the background image switch), presses Done (first cancelling once) and Relaunch; returns the screen that the relaunch opens. */
    private fun Activity.relaunchWith(palette: Int, tapSwitch: Boolean = false, cancelFirst: Boolean = false): Activity {
        tap(palette)
        if (tapSwitch) tap(R.id.backgroundImageSwitch)
        // Done is pressed and its dialog dismissed once, to show the choice survives a cancel.
        if (cancelFirst) tap(R.id.doneButton).also { dialog().press(BUTTON_NEUTRAL) }
        tap(R.id.doneButton)
        dialog().press(BUTTON_POSITIVE)
        val relaunch = shadowOf(this).nextStartedActivity
        // The relaunch must clear the task, so no screen from the old theme is left behind.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return App.open(relaunch)
    }

    @Test
    fun hapticsVibrateOnlyWhileOn() {
        // The shadow vibrator records whether it is vibrating and for how long.
        val vibrator = shadowOf(App.context.getSystemService(Vibrator::class.java))
        val home = App.start()
        home.findViewById<View>(R.id.chanceButton).performClick()
        // A tap with haptics on vibrates for 25 ms.
        assertEquals(listOf(true, 25L), listOf(vibrator.isVibrating, vibrator.milliseconds))
        home.tapTo<Activity>(R.id.settingsButton).tap(R.id.hapticsSwitch)
        // The switch writes the setting at once, so turning it off is seen in the stored value.
        assertFalse(App.settings().getBoolean("isHapticFeedbackOn", true))
        // Idling lets the first 25 ms vibration run out, so the last check can only be met by a
        // new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        home.findViewById<View>(R.id.chanceButton).performClick()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun precisionStepsBetweenTwoAndEight() {
        val settings = settings()
        // From the default of 2, six taps reach 8; further taps leave it at 8, and the button dims
        // to half alpha.
        repeat(8) { settings.tap(R.id.morePrecision) }
        assertEquals("8", settings.text(R.id.precisionNumber))
        assertEquals(8, App.settings().getInt("decimalPrecision", 2))
        assertEquals(0.5f, settings.findViewById<View>(R.id.morePrecision).alpha)
        // Eight taps back hit the lower end of 2, where the other button dims.
        repeat(8) { settings.tap(R.id.lessPrecision) }
        assertEquals("2", settings.text(R.id.precisionNumber))
        assertEquals(0.5f, settings.findViewById<View>(R.id.lessPrecision).alpha)
        assertEquals("centrBeta 3.1", settings.text(R.id.versionText))
    }

    @Test
    fun chooserSelectsTheStoredPaletteAndTheRelaunchAppliesTheNewOne() {
        val chooser = chooser()
        val selector = chooser.findViewById<View>(R.id.defaultSelector)
        assertEquals(View.VISIBLE, selector.visibility)
        // With nothing stored, the default row's selector is shown and anchored to the centrBeta
        // palette.
        assertEquals(R.id.centrBeta, (selector.layoutParams as ConstraintLayout.LayoutParams).startToStart)
        val home = chooser.relaunchWith(R.id.sand, cancelFirst = true)
        // Saving stores the palette name with a suffix; with the switch untouched the suffix is
        // _standard.
        assertEquals("sand_standard", App.settings().getString("theme", null))
        assertTrue(home is CategoryHomescreen)
        assertEquals(App.context.getColor(R.color.sand1), primary(home))
        val screen = home.tapTo<Activity>(R.id.chanceButton)
        assertEquals(App.context.getColor(R.color.sand1), primary(screen))
        // Screens opened after the relaunch use the palette too: colorPrimary is sand1 and the
        // window background is sand2.
        assertEquals(App.context.getColor(R.color.sand2), (screen.window.decorView.background as ColorDrawable).color)

        val again = home.tapTo<Activity>(R.id.settingsButton).tapTo<Activity>(R.id.themeButton)
        // The chooser opened again moves the selector to the stored palette's row and hides the
        // default one.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.pastelSelector).visibility)
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.defaultSelector).visibility)
        again.relaunchWith(R.id.kobi, tapSwitch = true)
        // With the background image switch tapped, the test expects the suffix _highcontrast.
        assertEquals("kobi_highcontrast", App.settings().getString("theme", null))
    }

    @Test
    fun seasonalPalettesForceTheImageOnAndMaterialYouForcesItOff() {
        val chooser = chooser()
        val switch = chooser.findViewById<SwitchCompat>(R.id.backgroundImageSwitch)
        chooser.tap(R.id.christmas)
        // A seasonal palette turns the image switch on and locks it.
        assertTrue(switch.isChecked && !switch.isEnabled)
        chooser.tap(R.id.backgroundImageContainer)
        // Tapping the locked switch's container explains the lock with a toast rather than
        // changing anything.
        assertEquals("This theme decides the background image itself.", ShadowToast.getTextOfLatestToast())
        chooser.tap(R.id.materialYou)
        // Material You turns the switch off and locks it, which stores _highcontrast.
        assertFalse(switch.isChecked || switch.isEnabled)
        chooser.relaunchWith(R.id.materialYou)
        assertEquals("materialYou_highcontrast", App.settings().getString("theme", null))
        chooser().relaunchWith(R.id.halloween)
        assertEquals("halloween_standard", App.settings().getString("theme", null))
    }

    @Test
    fun everyPaletteOfTheChooserApplies() {
        val rows = listOf(R.id.defaultConstraintLayout, R.id.pastelConstraintLayout, R.id.neonConstraintLayout, R.id.funConstraintLayout)
        val chooser = chooser()
        // Every button in the four palette rows counts as a palette; other children are filtered
        // out.
        val palettes = rows.flatMap { row -> chooser.findViewById<ConstraintLayout>(row).let { l -> (0 until l.childCount).map { l.getChildAt(it) } } }
            .filterIsInstance<Button>().map { it.id }
        assertEquals(33, palettes.size)
        for (palette in palettes) {
            val home = chooser().relaunchWith(palette)
            val name = App.settings().getString("theme", null)!!
            // The stored name begins with the palette button's resource entry name and an
            // underscore.
            assertTrue(name, name.startsWith(App.context.resources.getResourceEntryName(palette) + "_"))
            // The relaunched screen's colorPrimary must equal element 1 of what getThemeColor
            // gives for it.
            assertEquals(name, getThemeColor(home)[1], primary(home))
        }
    }

    @Test
    fun creditsOpenTheirLinksAndTheLastStartsConfettiInThePaletteColours() {
        val credits = settings().tapTo<Activity>(R.id.creditsAndThanksButton)
        // Each credit opens a dialog with a message whose positive button opens its link.
        for (entry in listOf(R.id.dsk, R.id.jazae, R.id.maezvc, R.id.skyipd, R.id.ybcs, R.id.gmi, R.id.gms, R.id.gn, R.id.svgr, R.id.translationsYou)) {
            credits.tap(entry)
            assertFalse(dialog().message().isEmpty())
            dialog().press(BUTTON_POSITIVE)
            assertEquals(Intent.ACTION_VIEW, shadowOf(credits).nextStartedActivity.action)
        }
        credits.tap(R.id.dsk)
        assertEquals("Konfetti", dialog().findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        credits.tap(R.id.othersYou)
        // The last credit starts one confetti system, whose colours are read back.
        val confetti = credits.findViewById<KonfettiView>(R.id.konfettiView).getActiveSystems().single().party.colors
        // The masking drops the alpha byte from each palette colour, leaving only RGB.
        val palette = listOf(R.color.centrbeta_contrast, R.color.centrbeta1, R.color.centrbeta2).map { App.context.getColor(it) and 0xFFFFFF }
        assertEquals(palette, confetti)
        dialog().press(BUTTON_POSITIVE)
        assertEquals(App.context.getString(R.string.credits_others_you_url), shadowOf(credits).nextStartedActivity.dataString)
    }

    @Test
    fun changelogShowsTheVersionAndOpensTheOlderOnes() {
        val changelog = settings().tapTo<Activity>(R.id.changelogButton)
        assertEquals("centrBeta 3.1", changelog.text(R.id.versionText))
        changelog.tap(R.id.v13)
        assertEquals("https://vendor.example/app/versions/", shadowOf(changelog).nextStartedActivity.dataString)
    }

    @Test
    fun bugReportAndSuggestionAreMailsWithTheDeviceAndSupportOpensItsPage() {
        val settings = settings()
        settings.tap(R.id.bugReportButton)
        // The bug report is sent through a chooser, and the mail is its EXTRA_INTENT.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Bug report - centrBeta 3.1", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body carries device details, including the SDK level the test runs on.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("sdkVersion: 35"))
        // The mailto selector limits the chooser to mail apps.
        assertEquals("mailto", mail.selector!!.data!!.scheme)
        settings.tap(R.id.featureSuggestButton)
        val suggestion = shadowOf(settings).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Feature suggestion - centrBeta 3.1", suggestion.getStringExtra(Intent.EXTRA_SUBJECT))
        settings.tap(R.id.supportTheDevButton)
        assertEquals(App.context.getString(R.string.credits_others_you_url), shadowOf(settings).nextStartedActivity.dataString)
    }
}
