/*
 * Runs a tip calculator screen with a bill amount field, buttons that step the tip percentage and
 * the number of people, and the total and per-person share shown as dollar text. The tip starts
 * from the "tip" value in the "settings" preferences, defaulting to 15, and each tip change is
 * written back there. The people count always restarts at 1. The button handlers and the bill text
 * watcher share the tip and people variables captured in onCreate, and they pass these with the
 * parsed bill to calculate, which redraws both results.
 */
package co.bellavel.centrbeta

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AppletFinanceTipcalculator : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_finance_tipcalculator)
        val sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        // Read once here, then changed by the listeners below through this captured var, so each
        // of them sees the latest tip.
        var tip = sharedPreferences.getInt("tip", 15)
        // A stored tip of 0 shows the no-tip string instead of "0%".
        var tipText = if(tip == 0) getString(R.string.applet_finance_tipCalculator_noTip) else "$tip%"
        var people = 1
        val bill = findViewById<EditText>(R.id.bill)
        val peopleText = findViewById<TextView>(R.id.peopleText)
        val tipTextDisplay = findViewById<TextView>(R.id.tipText)
        val eachText = findViewById<TextView>(R.id.eachText)
        tipTextDisplay.text = tipText
        val lessPeopleButton = findViewById<Button>(R.id.lessPeopleButton)
        val morePeopleButton = findViewById<Button>(R.id.morePeopleButton)
        val lessTipButton = findViewById<Button>(R.id.lessTipButton)
        val moreTipButton = findViewById<Button>(R.id.moreTipButton)
        lessPeopleButton.setOnClickListener{
            val billText = bill.text.toString()
            // One person is the floor, so at 1 a tap does nothing, not even click().
            if(people > 1)
            {
                click()
                // Going from 2 to 1 dims the minus button and hides the per-person line by alpha,
                // because one person's share equals the total.
                if (people == 2)
                {
                    people -= 1
                    peopleText.text = getString(R.string.applet_finance_tipCalculator_onePerson)
                    lessPeopleButton.alpha = .5F
                    eachText.alpha = 0F
                }
                else
                {
                    people -= 1
                    peopleText.text = "$people " + getString(R.string.applet_finance_tipCalculator_people)
                    lessPeopleButton.alpha = 1F
                    eachText.alpha = 1F
                }
                // Empty text or a lone decimal point is skipped, so recalculation waits until the
                // field holds more than that.
                if (billText != "" && billText != ".")
                {
                    calculate(billText.toFloat(), tip, people)
                }
            }
        }
        morePeopleButton.setOnClickListener {
            click()
            val billText = bill.text.toString()
            // Any increase leaves at least 2 people, so the minus button and the per-person line
            // are shown again.
            lessPeopleButton.alpha = 1F
            eachText.alpha = 1F
            people += 1
            peopleText.text = "$people " + getString(R.string.applet_finance_tipCalculator_people)
            if (billText != "" && billText != ".")
            {
                calculate(billText.toFloat(), tip, people)
            }
        }
        lessTipButton.setOnClickListener {
            val billText = bill.text.toString()
            if(tip > 0)
            {
                click()
                lessTipButton.alpha = 1F
                tip -= 1
                tipText = "$tip%"
                tipTextDisplay.text = tipText
                sharedPreferences.edit().putInt("tip", tip).apply()
                if (billText != "" && billText != ".")
                {
                    calculate(billText.toFloat(), tip, people)
                }
                // Checked after recalculating, so reaching 0 still updates the totals before the
                // label becomes the no-tip string and the minus button is dimmed.
                if (tip == 0) {
                    lessTipButton.alpha = .5F
                    tipTextDisplay.text = getString(R.string.applet_finance_tipCalculator_noTip)
                }
            }
        }
        moreTipButton.setOnClickListener {
            click()
            val billText = bill.text.toString()
            lessTipButton.alpha = 1F
            tip += 1
            tipText = "$tip%"
            tipTextDisplay.text = tipText
            sharedPreferences.edit().putInt("tip", tip).apply()
            if (billText != "" && billText != ".") {
                calculate(billText.toFloat(), tip, people)
            }
        }
        bill.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) { }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
                // Reads the whole field, so each edit recomputes with the current tip and people.
                val billText = bill.text.toString()
                if (billText != "" && billText != ".") {
                    calculate(billText.toFloat(), tip, people)
                }
            }
        })
    }
    @SuppressLint("SetTextI18n")
    fun calculate(billFloat: Float, tip:Int, people:Int) {
        val total = findViewById<TextView>(R.id.totalText)
        val eachText = findViewById<TextView>(R.id.eachText)
        val totalFloat = (billFloat + ((tip * billFloat)/100))
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        val totalString= "$" + String.format("%.2f", totalFloat)
        val eachString= "$" + String.format("%.2f", (totalFloat/people)) + " " + getString(R.string.applet_finance_tipCalculator_each)
        total.text = totalString
        eachText.text = eachString
    }
}
