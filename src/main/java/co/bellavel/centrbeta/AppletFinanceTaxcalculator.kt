/*
 * Adds a sales tax to a typed bill and shows both the total and the tax amount. The rate is kept
 * in the settings file under "tax", with 6.25 used when it is unset. The two buttons move the rate
 * in 0.25 steps and save each step at once. When the bill field holds a number, both the buttons
 * and bill edits pass the current rate to calculate.
 */
package co.bellavel.centrbeta

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AppletFinanceTaxcalculator : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        this.theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_finance_taxcalculator)

        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Captured by the listeners below, so each button press and bill edit works on the latest
        // rate.
        var taxRate = prefs.getFloat("tax", 6.25F)
        var taxString = if (taxRate == 0F) getString(R.string.applet_finance_taxCalculator_noTax)
        else "$taxRate%"
        val bill = findViewById<EditText>(R.id.bill)
        val taxText = findViewById<TextView>(R.id.taxText)
        taxText.text = taxString
        val lessTaxButton = findViewById<Button>(R.id.lessTaxButton)
        val moreTaxButton = findViewById<Button>(R.id.moreTaxButton)

        lessTaxButton.setOnClickListener {
            val input = bill.text.toString()
            // The rate stops at zero: 0.25 is exact in binary floating point, so stepping down
            // from a multiple such as 6.25 reaches 0F exactly.
            if (taxRate > 0) {
                this.click()
                lessTaxButton.alpha = 1F
                taxRate -= 0.25F
                taxString = "$taxRate%"
                taxText.text = taxString
                prefs.edit().putFloat("tax", taxRate).apply()
                if (input != "" && input != ".") {
                    this.calculate(input.toFloat(), taxRate)
                }
                // At zero the decrease button is dimmed and the label shows the no-tax text
                // instead of 0.0%.
                if (taxRate == 0F) {
                    lessTaxButton.alpha = 0.5F
                    taxText.text = getString(R.string.applet_finance_taxCalculator_noTax)
                }
            }
        }
        moreTaxButton.setOnClickListener {
            this.click()
            val input = bill.text.toString()
            // Raising the rate makes a decrease possible again, so any dimming is undone.
            lessTaxButton.alpha = 1F
            taxRate += 0.25F
            taxString = "$taxRate%"
            taxText.text = taxString
            prefs.edit().putFloat("tax", taxRate).apply()
            if (input != "" && input != ".") {
                this.calculate(input.toFloat(), taxRate)
            }
        }

        bill.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val input = bill.text.toString()
                if (input != "" && input != ".") {
                    this@AppletFinanceTaxcalculator.calculate(input.toFloat(), taxRate)
                }
            }
        })
    }

    fun calculate(bill: Float, taxRate: Float) {
        val totalText = findViewById<TextView>(R.id.totalText)
        val taxedText = findViewById<TextView>(R.id.taxedText)

        // For a bill of 20 at 6.25: 20 × 6.25 / 100 + 20 = 21.25, and the tax line shows 21.25 -
        // 20 = 1.25.
        val total = taxRate * bill / 100 + bill
        // Both amounts are shown with two decimals after a dollar sign.
        val totalFormatted = "$${String.format("%.2f", total)}"
        val taxedTextStr = "$${String.format("%.2f", total - bill)} ${getString(R.string.applet_finance_taxCalculator_tax)}"

        totalText.text = totalFormatted
        taxedText.text = taxedTextStr
    }
}
