/*
 * Tests the unit converters. Each test opens a converter from home through Conversions, may set
 * the from and to units by writing into the dropdown fields, types a number and reads the result
 * line. Results show two decimals by default with trailing zeros dropped. The plural unit name is
 * kept even for 1. A raised precision setting carries over to converters opened later.
 */
package co.bellavel.centrbeta

import android.app.Activity
import android.widget.AutoCompleteTextView
import co.bellavel.centrbeta.App.longPress
import co.bellavel.centrbeta.App.tap
import co.bellavel.centrbeta.App.tapTo
import co.bellavel.centrbeta.App.text
import co.bellavel.centrbeta.App.type
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConversionsTest {
    /** Home, Conversions, the converter's button; then the units and the number, as a person picks them. */
    private fun open(button: Int): Activity = App.start().tapTo<Activity>(R.id.conversionsButton).tapTo(button)

    private fun convert(button: Int, input: String, from: String? = null, to: String? = null): String {
        val screen = open(button)
        // Passing false to setText sets the dropdown text without filtering. The units are set
        // before the number is typed.
        from?.let { screen.findViewById<AutoCompleteTextView>(R.id.fromUnit).setText(it, false) }
        to?.let { screen.findViewById<AutoCompleteTextView>(R.id.toUnit).setText(it, false) }
        screen.type(R.id.input, input)
        return screen.text(R.id.outputText)
    }

    /**
     * For example, 5 km is 3.107 miles, shown as 3.11.
     */
    @Test fun length() = assertEquals("3.11 miles", convert(R.id.lengthButton, "5"))
    @Test fun area() = assertEquals("0.39 square miles", convert(R.id.areaButton, "1"))
    @Test fun volume() = assertEquals("33.81 fluid ounces", convert(R.id.volumeButton, "1"))
    @Test fun mass() = assertEquals("4.41 pounds", convert(R.id.massButton, "2"))
    @Test fun speed() = assertEquals("62.14 miles per hour", convert(R.id.speedButton, "100"))
    /**
     * 100 °C is 212°F.
     */
    @Test fun temperature() = assertEquals("212°F", convert(R.id.temperatureButton, "100"))
    @Test fun time() = assertEquals("1.5 days", convert(R.id.timeButton, "36"))
    @Test fun data() = assertEquals("0.93 gibibytes", convert(R.id.dataButton, "1"))
    /**
     * 4184 J is 1 kcal, and the name stays plural.
     */
    @Test fun energy() = assertEquals("1 kilocalories", convert(R.id.energyButton, "4184"))
    @Test fun pressure() {
        assertEquals("1.01 bars", convert(R.id.pressureButton, "1"))
        // 1 atm is 1.01325 bars, shown as 1.01; 1 MPa is 10 bars.
        assertEquals("10 bars", convert(R.id.pressureButton, "1", from = "MPa"))
    }

    @Test
    fun everyUnitThatTheDropdownsOfferConverts() {
        for (button in listOf(R.id.lengthButton, R.id.areaButton, R.id.volumeButton, R.id.massButton, R.id.speedButton,
                R.id.timeButton, R.id.dataButton, R.id.energyButton, R.id.pressureButton)) {
            // With the same unit in both fields, every output must read 1 followed by a space and
            // a name, or Mach 1.
            val screen = open(button)
            val to = screen.findViewById<AutoCompleteTextView>(R.id.toUnit)
            screen.type(R.id.input, "1")
            for (i in 0 until to.adapter.count) {
                val unit = to.adapter.getItem(i).toString()
                screen.findViewById<AutoCompleteTextView>(R.id.fromUnit).setText(unit, false)
                to.setText(unit, false)
                // The unit is passed as the assertion message, so a failure names the unit.
                assertTrue(unit, screen.text(R.id.outputText).matches(Regex("1 \\D+|Mach 1")))
            }
        }
    }

    @Test
    fun emptyOrLonePointIsZeroAndLongPressCopies() {
        val screen = open(R.id.lengthButton)
        screen.type(R.id.input, ".")
        // A lone point reads as 0.
        assertEquals("0 miles", screen.text(R.id.outputText))
        screen.type(R.id.input, "5")
        screen.longPress(R.id.outputText)
        assertEquals("3.11 miles", App.clipboard())
        // A long press copies the result and shows a Copied toast.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun swapExchangesTheUnits() {
        val screen = open(R.id.lengthButton)
        screen.type(R.id.input, "5")
        screen.tap(R.id.swapButton)
        assertEquals("mi", screen.text(R.id.fromUnit))
        // After the swap, 5 mi is 8.0467 km, shown as 8.05.
        assertEquals("8.05 kilometers", screen.text(R.id.outputText))
    }

    @Test
    fun precisionSettingRoundsAndTrailingZerosGo() {
        val settings = App.start().tapTo<Activity>(R.id.settingsButton)
        settings.tap(R.id.morePrecision)
        settings.tap(R.id.morePrecision)
        // Two taps raise the precision to four decimals: 1 mi is 1.609344 km, shown as 1.6093.
        assertEquals("1.6093 kilometers", convert(R.id.lengthButton, "1", from = "mi", to = "km"))
        assertEquals("1.5 hours", convert(R.id.timeButton, "90", from = "m", to = "h"))
        // 1.5000 and 2.0000 lose their trailing zeros.
        assertEquals("2 hours", convert(R.id.timeButton, "120", from = "m", to = "h"))
    }

    @Test
    fun temperatureWarnsBelowAbsoluteZero() {
        // -300 °C is -508 °F, which is below -273.15 °C, so the note is added.
        assertEquals("-508°F (below absolute zero)", convert(R.id.temperatureButton, "-300"))
        // -273 × 1.8 + 32 gives -459.4, which is above absolute zero, so there is no note.
        assertEquals("-459.4°F", convert(R.id.temperatureButton, "-273"))
        // -1 K is -274.15 °C.
        assertEquals("-274.15°C (below absolute zero)", convert(R.id.temperatureButton, "-1", from = "K", to = "°C"))
    }

    @Test
    fun machIsWrittenBeforeTheNumber() {
        // 2469.6 km/h gives Mach 2, which puts Mach 1 at 1234.8 km/h; an empty input gives Mach 0.
        assertEquals("Mach 2", convert(R.id.speedButton, "2469.6", to = "Ma"))
        assertEquals("Mach 0", convert(R.id.speedButton, "", to = "Ma"))
    }

    @Test
    fun timeReadsTheSameWhereTheLocaleWritesACommaForThePoint() {
        val locale = Locale.getDefault()
        // The default locale is restored in finally so that later tests do not run with a German
        // locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            val screen = open(R.id.timeButton)
            screen.type(R.id.input, "26.5")
            // 26.5 typed with a point is still 26.5 hours: 26.5 / 24 = 1.104 days, shown as 1.1.
            assertEquals("1.1 days", screen.text(R.id.outputText))
            screen.tap(R.id.outputText)
            // A tap switches to split notation: 26.5 h is 1 day, 2 hours and 30 minutes.
            assertEquals("1 days, 2 hours, 30 minutes", screen.text(R.id.outputText))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun timeTapTogglesSplitNotation() {
        val screen = open(R.id.timeButton)
        screen.type(R.id.input, "26.5")
        assertEquals("1.1 days", screen.text(R.id.outputText))
        screen.tap(R.id.outputText)
        assertEquals("1 days, 2 hours, 30 minutes", screen.text(R.id.outputText))
        screen.tap(R.id.outputText)
        // A second tap switches back to the decimal form.
        assertEquals("1.1 days", screen.text(R.id.outputText))
    }
}
