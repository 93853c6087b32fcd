/*
 * Converts a typed volume between two units picked from drop-downs and shows the result followed
 * by the target unit's name. onCreate connects the input field, both unit pickers and the swap
 * button so that each change reruns calculate. calculate reads the current view texts itself and
 * maps each unit symbol to its liters-per-unit factor. It then formats input × source factor ÷
 * target factor to the saved decimal precision. The two factor fields persist between calls, so a
 * symbol calculate does not list keeps the factor from the previous call. A long press on the
 * result passes its text to copyToClipboard.
 */
package co.bellavel.centrbeta

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import android.os.Bundle

class AppletConversionsVolume : AppCompatActivity() {
    /**
     * Liters per one source unit; starts at 1.0, the factor for L, and is replaced by calculate
     * only when the source symbol matches one of its cases.
     */
    private var first = 1.0
    /**
     * Liters per one target unit; starts at the oz factor and, like first, is replaced only when
     * calculate matches the target symbol.
     */
    private var second = 0.0295735

    override fun onCreate(savedInstanceState: Bundle?) {
        this.theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_volume)
        // One symbol array backs both pickers, so its entries must match the symbols calculate
        // switches on, such as L or gal, or the factors are not updated.
        val units = this.resources.getStringArray(R.array.units_volume)
        val unitAdapter =
            ArrayAdapter(this, R.layout.misc_dropdownitem, units)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit)
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val input = findViewById<EditText>(R.id.input)
        val output = findViewById<TextView>(R.id.outputText)
        val swapButton = findViewById<ImageButton>(R.id.swapButton)

        fromUnit.setAdapter(unitAdapter)
        toUnit.setAdapter(unitAdapter)
        fromUnit.dropDownHeight =
            this.resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight =
            this.resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        // Exchanges the two picker texts; the false argument of setText turns off filtering of the
        // drop-down, and the final calculate runs once both texts are in place.
        swapButton.setOnClickListener {
            this.click()
            val text = fromUnit.text.toString()
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(text, false)
            output.text = this.calculate()
        }

        // Each of the three watchers recomputes on every text change, so the result follows the
        // input and both units without a convert button.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                output.text = this@AppletConversionsVolume.calculate()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        fromUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                output.text = this@AppletConversionsVolume.calculate()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        toUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                output.text = this@AppletConversionsVolume.calculate()
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        output.setOnLongClickListener {
            this.press()
            this.copyToClipboard(output.text.toString())
            return@setOnLongClickListener true
        }
    }

    // Factors are liters per unit
    fun calculate(): String {
        // Precision comes from the settings file and defaults to 2 decimal places.
        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val decimalPrecision = prefs.getInt("decimalPrecision", 2)

        // Views are looked up again on each call rather than passed in, so any listener can call
        // calculate without arguments.
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit)
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val from = fromUnit.text.toString()
        val to = toUnit.text.toString()
        val input = findViewById<EditText>(R.id.input)
        val inputText = input.text.toString()

        when (from) {
            "L" -> first = 1.0
            "mL" -> first = 0.001
            "m\u00b3" -> first = 1000.0
            "oz" -> first = 0.0295735 // US
            "pt" -> first = 0.473176 // US
            "qt" -> first = 0.946353 // US
            "bbl" -> first = 158.987
            "cm\u00b3" -> first = 0.001
            "cup" -> first = 0.236588 // US
            "ft\u00b3" -> first = 28.31685
            "gal" -> first = 3.78541 // US
            "in\u00b3" -> first = 0.01638706
            "tsp" -> first = 0.00492892 //US
            "tbsp" -> first = 0.0147868 //US
        }

        // Holds the unit name appended to the result; it stays empty when the target symbol is not
        // one of the cases below.
        var toLiters = ""
        when (to) {
            "L" -> {
                second = 1.0
                toLiters = getString(R.string.units_liters)
            }
            "mL" -> {
                second = 0.001
                toLiters = getString(R.string.units_milliliters)
            }
            "m\u00b3" -> {
                second = 1000.0
                toLiters = getString(R.string.units_cubicMeters)
            }
            "oz" -> {
                second = 0.0295735 // US
                toLiters = getString(R.string.units_flounces)
            }
            "pt" -> {
                second = 0.473176 // US
                toLiters = getString(R.string.units_pints)
            }
            "qt" -> {
                second = 0.946353 // US
                toLiters = getString(R.string.units_quarts)
            }
            "bbl" -> {
                second = 158.987
                toLiters = getString(R.string.units_barrels)
            }
            "cm\u00b3" -> {
                second = 0.001
                toLiters = getString(R.string.units_cubicCentimeters)
            }
            "cup" -> {
                second = 0.236588 // US
                toLiters = getString(R.string.units_cups)
            }
            "ft\u00b3" -> {
                second = 28.31685
                toLiters = getString(R.string.units_cubicFeet)
            }
            "gal" -> {
                second = 3.78541 // US
                toLiters = getString(R.string.units_gallons)
            }
            "in\u00b3" -> {
                second = 0.01638706
                toLiters = getString(R.string.units_cubicInches)
            }
            "tsp" -> {
                second = 0.00492892 // US
                toLiters = getString(R.string.units_teaspoons)
            }
            "tbsp" -> {
                second = 0.0147868 // US
                toLiters = getString(R.string.units_tablespoons)
            }
        }

        var output: String
        // An empty field or a lone point is shown as zero of the target unit instead of being
        // parsed.
        if (inputText != "" && inputText != ".") {
            // Converts through liters: for 2 gal to L, 2 × 3.78541 / 1.0 = 7.57082, which formats
            // to 7.57 at precision 2.
            val result = inputText.toDouble() * first / second
            // Locale.US fixes the decimal separator to a point, which the suffix check and the
            // trimming below rely on.
            output = String.format(Locale.US, "%." + decimalPrecision + "f", result)
            // A result with only zeros after the point loses them together with the point: 1000.00
            // becomes 1000.
            if (output.endsWith("." + "0".repeat(decimalPrecision))) {
                output =
                    output.dropLast(decimalPrecision + 1) + " " + toLiters
            } else {
                // Otherwise trailing zeros are cut from the right, so 7.50 becomes 7.5; the loop
                // stops at the first non-zero character, which is a digit after the point because
                // the all-zero case was handled above.
                if (output.contains(".")) {
                    for (i in output.indices.reversed()) {
                        if (output[i] != '0') {
                            output = output.substring(0, i + 1)
                            break
                        }
                    }
                }
                output += " $toLiters"
            }
        } else {
            output = "0 $toLiters"
        }
        return output
    }
}
