/*
 * Drives the chance and finance tools the way a person would and checks what they show. Each
 * helper starts the app afresh offline, taps the category button and then the tool's button, and
 * returns the tool screen. Random results are checked by sampling many taps and testing the set of
 * outcomes or neighbouring pairs. Several checks show that a setting outlives its screen: a second
 * screen in the same test opens with the length, tip or tax the first one left.
 */
package co.bellavel.centrbeta

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import co.bellavel.centrbeta.App.longPress
import co.bellavel.centrbeta.App.tap
import co.bellavel.centrbeta.App.tapTo
import co.bellavel.centrbeta.App.text
import co.bellavel.centrbeta.App.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChanceFinanceTest {
    private fun chance(button: Int): Activity = App.start().tapTo<Activity>(R.id.chanceButton).tapTo(button)
    private fun finance(button: Int): Activity = App.start().tapTo<Activity>(R.id.financeButton).tapTo(button)
    /**
     * The die and the coin are images, so the face is read from contentDescription.
     */
    private fun Activity.face(id: Int) = findViewById<ImageView>(id).contentDescription.toString()

    @Test
    fun dieRollNeverRepeatsAFaceUnlessAllowed() {
        val die = chance(R.id.dieRollButton)
        val repeat = die.findViewById<CheckBox>(R.id.repeatCheckBox)
        // The repeat flag outlives the screen, so it is set off through the box first
        repeat.isChecked = true
        repeat.isChecked = false
        // After 100 rolls all six faces must have appeared, and no two neighbouring rolls may
        // match.
        val faces = (1..100).map { die.tap(R.id.constraintLayout); die.face(R.id.dieIcon) }
        assertEquals((1..6).map { "Rolled a " + listOf("one", "two", "three", "four", "five", "six")[it - 1] }.toSet(), faces.toSet())
        assertTrue(faces.zipWithNext().none { (a, b) -> a == b })
        repeat.isChecked = true
        val allowed = (1..200).map { die.tap(R.id.constraintLayout); die.face(R.id.dieIcon) }
        // With repeats allowed, 200 rolls with no neighbouring pair alike has a chance of
        // (5/6)^199, about 2e-16.
        assertTrue(allowed.zipWithNext().any { (a, b) -> a == b })
    }

    @Test
    fun coinFlipShowsHeadsOrTails() {
        val coin = chance(R.id.coinFlipButton)
        val sides = (1..50).map { coin.tap(R.id.constraintLayout); coin.face(R.id.coinIcon) }.toSet()
        // Missing one side in 50 flips has a chance of 2×(1/2)^50.
        assertEquals(setOf("Heads", "Tails"), sides)
    }

    @Test
    fun randomNumberStaysWithinTheBoundsInEitherOrder() {
        val random = chance(R.id.randomNumberButton)
        // Before any input, the range is 1 to 100.
        assertTrue(random.text(R.id.outputText).toInt() in 1..100)
        random.type(R.id.fromNumber, "9")
        // The bounds are typed high first, 9 then 5, and results must still fall in 5..9.
        random.type(R.id.toNumber, "5")
        repeat(30) {
            random.tap(R.id.outputText)
            assertTrue(random.text(R.id.outputText).toInt() in 5..9)
        }
        random.type(R.id.toNumber, "9")
        // Equal bounds show a message instead of a number.
        assertEquals("Choose two different numbers", random.text(R.id.outputText))
        random.type(R.id.toNumber, "")
        random.type(R.id.fromNumber, "")
        "-5".forEach { random.findViewById<android.widget.EditText>(R.id.fromNumber).append(it.toString()) }
        repeat(30) {
            random.tap(R.id.outputText)
            assertTrue(random.text(R.id.outputText).toInt() in -5..100)
        }
    }

    @Test
    fun randomNumberRepeatsOnlyWhenAllowed() {
        val random = chance(R.id.randomNumberButton)
        random.type(R.id.fromNumber, "1")
        random.type(R.id.toNumber, "2")
        val numbers = (1..20).map { random.tap(R.id.constraintLayout); random.text(R.id.outputText) }
        // With only 1 and 2 possible and repeats off, the outputs must alternate.
        assertTrue(numbers.zipWithNext().none { (a, b) -> a == b })
        random.tap(R.id.repeatCheckBox)
        val allowed = (1..40).map { random.tap(R.id.constraintLayout); random.text(R.id.outputText) }
        // With repeats on, 40 outputs with no neighbouring pair alike would need 39 changes in a
        // row.
        assertTrue(allowed.zipWithNext().any { (a, b) -> a == b })
    }

    @Test
    fun passwordComesFromTheCheckedClassesAndItsLengthIsKept() {
        val generator = chance(R.id.passwordGeneratorButton)
        // The default password length is 12.
        assertEquals(12, generator.text(R.id.outputText).length)
        listOf(R.id.lowercaseCheckbox, R.id.uppercaseCheckbox, R.id.specialCharactersCheckbox).forEach { generator.tap(it) }
        // Seven taps from 12 stop at 6; the last tap hits the limit, and the button is dimmed to
        // alpha 0.5.
        repeat(7) { generator.tap(R.id.lessCharactersButton) }
        assertEquals("6 characters", generator.text(R.id.passwordLengthText))
        assertEquals(0.5f, generator.findViewById<android.view.View>(R.id.lessCharactersButton).alpha)
        // Lowercase, uppercase and special characters are unticked, leaving digits only.
        assertTrue(generator.text(R.id.outputText).matches(Regex("[0-9]{6}")))
        generator.longPress(R.id.outputText)
        assertEquals(generator.text(R.id.outputText), App.clipboard())

        val again = chance(R.id.passwordGeneratorButton)
        // The new screen keeps both the digits-only choice and the length of 6.
        assertTrue(again.text(R.id.outputText).matches(Regex("[0-9]{6}")))
        repeat(125) { again.tap(R.id.moreCharactersButton) }
        // From 6, 122 taps reach 128, and the remaining 3 taps change nothing.
        assertEquals("128 characters", again.text(R.id.passwordLengthText))
        again.tap(R.id.numbersCheckbox)
        // Unticking the last class shows a message instead of a password.
        assertEquals("Select at least one kind of character", again.text(R.id.outputText))
    }

    @Test
    fun passphraseTakesThreeToTenWordsFromTheList() {
        val words = App.context.resources.getStringArray(R.array.wordlist)
        // The word list holds 7776 distinct words.
        assertEquals(7776, words.toSet().size)
        val generator = chance(R.id.passphraseGeneratorButton)
        // The default passphrase is 4 words joined by hyphens.
        assertEquals(4, generator.text(R.id.outputText).split("-").size)
        repeat(3) { generator.tap(R.id.lessWordsButton) }
        assertEquals("3 words", generator.text(R.id.passphraseLengthText))
        repeat(10) { generator.tap(R.id.moreWordsButton) }
        // Three taps from 4 stop at 3, and ten taps from 3 stop at 10.
        assertEquals("10 words", generator.text(R.id.passphraseLengthText))
        val known = words.toSet()
        repeat(2500) {
            generator.tap(R.id.outputText)
            assertTrue(known.containsAll(generator.text(R.id.outputText).split("-")))
        }
        generator.longPress(R.id.outputText)
        assertEquals(generator.text(R.id.outputText), App.clipboard())
        // A newly opened screen keeps the 10-word length.
        assertEquals("10 words", chance(R.id.passphraseGeneratorButton).text(R.id.passphraseLengthText))
    }

    @Test
    fun tipIsAddedSplitAndKept() {
        val tip = finance(R.id.tipCalculatorButton)
        tip.type(R.id.bill, "40")
        // At the default 15%, a bill of 40 plus a tip of 6 gives 46.00.
        assertEquals("$46.00", tip.text(R.id.totalText))
        tip.tap(R.id.morePeopleButton)
        // With two people, 46.00 / 2 gives 23.00 each.
        assertEquals("$23.00 each", tip.text(R.id.eachText))
        tip.tap(R.id.lessPeopleButton)
        tip.tap(R.id.lessPeopleButton)
        // Two taps from 2 stop at 1 person.
        assertEquals("1 person", tip.text(R.id.peopleText))
        tip.tap(R.id.moreTipButton)
        // At 16%, 40 × 1.16 gives 46.40, and a newly opened screen also shows 16%.
        assertEquals("$46.40", tip.text(R.id.totalText))
        assertEquals("16%", finance(R.id.tipCalculatorButton).text(R.id.tipText))
        repeat(20) { tip.tap(R.id.lessTipButton) }
        // Twenty taps from 16% stop at 0%, shown as No tip.
        assertEquals("No tip", tip.text(R.id.tipText))
        assertEquals("$40.00", tip.text(R.id.totalText))
    }

    @Test
    fun taxStepsByQuartersDownToNoTax() {
        val tax = finance(R.id.taxCalculatorButton)
        tax.type(R.id.bill, "40")
        // At the default 6.25%, the tax on 40 is 2.50, for a total of 42.50.
        assertEquals("$42.50", tax.text(R.id.totalText))
        assertEquals("$2.50 tax", tax.text(R.id.taxedText))
        tax.tap(R.id.moreTaxButton)
        // One tap adds 0.25 points.
        assertEquals("6.5%", tax.text(R.id.taxText))
        assertEquals("6.5%", finance(R.id.taxCalculatorButton).text(R.id.taxText))
        // From 6.5%, 26 taps reach 0, and the rest change nothing.
        repeat(30) { tax.tap(R.id.lessTaxButton) }
        assertEquals("No tax", tax.text(R.id.taxText))
        assertEquals("$40.00", tax.text(R.id.totalText))
        assertEquals("No tax", finance(R.id.taxCalculatorButton).text(R.id.taxText))
    }
}
