/*
 * Converts a typed mass from one unit to another, both picked from dropdowns, and shows the result
 * followed by the target unit's name. onCreate fills both dropdowns from the same string array. It
 * also attaches listeners, so editing the number, changing either unit or pressing the swap button
 * each call calculate and write its text into the output field. calculate reads the views and the
 * stored decimal precision on every call, converts through the kilogram factors kept in first and
 * second, and trims zeros that add nothing.
 */
package co.bellavel.centrbeta

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class AppletConversionsMass : AppCompatActivity() {
    /**
     * Kilograms per one source unit, starting at 1.0, the kg factor. calculate overwrites it only
     * when fromUnit's text matches a known symbol, so unmatched text reuses the factor from the
     * previous call.
     */
    private var first: Double = 1.0
    /**
     * Kilograms per one target unit, starting at the lb factor. Like first, it keeps its last
     * value when toUnit's text matches no case.
     */
    private var second: Double = 0.45359237

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_mass)
        val units = resources.getStringArray(R.array.units_mass)
        // A single adapter serves both dropdowns, so they offer the same unit list in the same
        // order.
        val adapter = ArrayAdapter(this, R.layout.misc_dropdownitem, units)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit)
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val inputField = findViewById<EditText>(R.id.input)
        val outputField = findViewById<TextView>(R.id.outputText)
        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)
        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(this)
            // The source unit is held aside before it is overwritten. Passing false to setText
            // skips autocomplete filtering. Each setText still fires the unit watchers below, so
            // calculate also runs while both fields briefly show the same unit.
            val buffer = fromUnit.text.toString()
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(buffer, false)
            outputField.setText(calculate())
        }
        inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Recalculates on every keystroke. calculate reads everything it needs from the views,
            // so the watcher ignores its arguments.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputField.setText(calculate())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        fromUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputField.setText(calculate())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        toUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputField.setText(calculate())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        outputField.setOnLongClickListener {
            press(this)
            copyToClipboard(this, outputField.text.toString())
            true
        }
    }

    internal fun calculate(): String {
        // Read on each call, so a changed precision setting applies to the next recalculation. 2
        // is used when nothing is stored.
        val precision = getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("decimalPrecision", 2)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val inputNumber = findViewById<EditText>(R.id.input).text.toString()
        when (fromUnit) {
            "mg" -> first = 0.000001
            "t" -> first = 1000.0
            "\u03bcg" -> first = 0.000000001
            "g" -> first = 0.001
            "kg" -> first = 1.0
            "oz" -> first = 0.028349523125
            "lb" -> first = 0.45359237
            "st" -> first = 907.18474
        }
        // Stays empty when toUnit matches no case, leaving the result with a bare trailing space.
        var unit = ""
        when (toUnit) {
            "mg" -> { second = 0.000001; unit = getString(R.string.units_milligrams) }
            "t" -> { second = 1000.0; unit = getString(R.string.units_tonnes) }
            "\u03bcg" -> { second = 0.000000001; unit = getString(R.string.units_micrograms) }
            "g" -> { second = 0.001; unit = getString(R.string.units_grams) }
            "kg" -> { second = 1.0; unit = getString(R.string.units_kilograms) }
            "oz" -> { second = 0.028349523125; unit = getString(R.string.units_ounces) }
            "lb" -> { second = 0.45359237; unit = getString(R.string.units_pounds) }
            "st" -> { second = 907.18474; unit = getString(R.string.units_shortTons) }
        }
        val outputNumber: String
        if (inputNumber == "" || inputNumber == ".") {
            outputNumber = "0"
        } else {
            // Converts through kilograms: 2 lb to g gives 2 * 0.45359237 / 0.001 = 907.18474, or
            // "907.18" at precision 2. Locale.US keeps the decimal separator a '.' in every
            // locale.
            outputNumber = String.format(Locale.US, "%." + precision + "f", inputNumber.toDouble() * first / second)
        }
        val trailingZeros = "0".repeat(precision)
        // A fractional part made only of zeros is cut along with its point: at precision 2, "3.00"
        // becomes "3". At precision 0 the format prints no point and this test looks for a lone
        // ".", so the number falls through to the later checks.
        if (outputNumber.endsWith(".$trailingZeros")) {
            return outputNumber.dropLast(precision + 1) + " " + unit
        }
        if (outputNumber.contains(".")) {
            // Strip trailing zeros of the fractional part
            var trailingDigitsIndex = 0
            // Scans from the end for the last non-zero character, so "2.50" stops at '5' and gives
            // "2.5". An all-zero fraction was already handled above, so the scan always stops
            // inside or at the end of the fraction.
            for (digitIndex in outputNumber.indices.reversed()) {
                if (outputNumber[digitIndex] != '0') {
                    trailingDigitsIndex = digitIndex
                    break
                }
            }
            return outputNumber.substring(0, trailingDigitsIndex + 1) + " " + unit
        }
        // Reached when the number has no decimal point, such as "0" for empty input or any result
        // at precision 0.
        return "$outputNumber $unit"
    }
}
