/*
 * Converts a typed pressure between units chosen in two dropdowns, using the same flow as the mass
 * converter with a factor table based on atmospheres. onCreate loads the unit list and wires the
 * input field and both unit fields so any edit recomputes the output. It also swaps the units on
 * the swap button and hands the output text to copyToClipboard on a long press. calculate maps
 * each unit symbol to its size in standard atmospheres, stored in first and second. It multiplies
 * the input by one, divides by the other, then drops zeros that add nothing after the decimal
 * point.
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

class AppletConversionsPressure : AppCompatActivity() {
    /**
     * Size of the source unit in atmospheres, starting at 1.0, the atm factor. It is reassigned
     * only when fromUnit's text matches a case, so unmatched text reuses the previous factor.
     */
    private var first: Double = 1.0
    /**
     * Factor of the target unit in atmospheres; it starts as "bar", the layout's target unit, and
     * is replaced whenever toUnit matches a unit.
     */
    private var second: Double = 0.986923266716

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_pressure)
        val units = resources.getStringArray(R.array.units_pressure)
        // The same adapter backs both dropdowns, giving them one shared unit list.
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
            // Saves the source unit before it is overwritten. Each setText fires the unit
            // watchers, so calculate runs with both fields momentarily equal, before the final
            // call below shows the swapped result.
            val buffer = fromUnit.text.toString()
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(buffer, false)
            outputField.setText(calculate())
        }
        inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Any change to the number recomputes the output. The watcher arguments are unused
            // because calculate reads the views directly.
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
        // Fetched on every call, so a changed precision takes effect on the next edit. The default
        // is 2.
        val precision = getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("decimalPrecision", 2)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val inputNumber = findViewById<EditText>(R.id.input).text.toString()
        // Each factor is atmospheres per one of that unit, for example 1 bar = 0.986923266716 atm,
        // so input * first gives atmospheres.
        when (fromUnit) {
            "MPa" -> first = 9.8692326671601
            "at" -> first = 0.967841105354
            "bar" -> first = 0.986923266716
            "inHg" -> first = 0.033421057653271
            "kPa" -> first = 0.0098692326671601
            "Pa" -> first = 0.0000098692326671601
            "mbar" -> first = 0.000986923266716
            "mmHg" -> first = 0.0013157896611399
            "psi" -> first = 0.068044237
            "atm" -> first = 1.0
        }
        // Stays empty if toUnit matches no case, so the output ends in a bare space.
        var unit = ""
        when (toUnit) {
            "MPa" -> { second = 9.8692326671601; unit = getString(R.string.units_megapascals) }
            "at" -> { second = 0.967841105354; unit = getString(R.string.units_technicalAtmospheres) }
            "bar" -> { second = 0.986923266716; unit = getString(R.string.units_bars) }
            "inHg" -> { second = 0.033421057653271; unit = getString(R.string.units_inchesOfMercury) }
            "kPa" -> { second = 0.0098692326671601; unit = getString(R.string.units_kilopascals) }
            "Pa" -> { second = 0.0000098692326671601; unit = getString(R.string.units_pascals) }
            "mbar" -> { second = 0.000986923266716; unit = getString(R.string.units_millibars) }
            "mmHg" -> { second = 0.0013157896611399; unit = getString(R.string.units_millimetersOfMercury) }
            "psi" -> { second = 0.068044237; unit = getString(R.string.units_psi) }
            "atm" -> { second = 1.0; unit = getString(R.string.units_standardAtmospheres) }
        }
        val outputNumber: String
        if (inputNumber == "" || inputNumber == ".") {
            outputNumber = "0"
        } else {
            // 1 bar to kPa: 1 * 0.986923266716 / 0.0098692326671601 ≈ 100, formatted "100.00" at
            // precision 2 and reduced to "100" below. Locale.US keeps '.' as the decimal
            // separator, which the trimming checks rely on.
            outputNumber = String.format(Locale.US, "%." + precision + "f", inputNumber.toDouble() * first / second)
        }
        val trailingZeros = "0".repeat(precision)
        // Drops an all-zero fraction together with its point, so "100.00" becomes "100". At
        // precision 0 there is no point to find.
        if (outputNumber.endsWith(".$trailingZeros")) {
            return outputNumber.dropLast(precision + 1) + " " + unit
        }
        if (outputNumber.contains(".")) {
            // Strip trailing zeros of the fractional part
            var trailingDigitsIndex = 0
            // Walks back to the last non-zero character: "14.70" keeps "14.7". The check above
            // guarantees that some fractional digit is non-zero.
            for (digitIndex in outputNumber.indices.reversed()) {
                if (outputNumber[digitIndex] != '0') {
                    trailingDigitsIndex = digitIndex
                    break
                }
            }
            return outputNumber.substring(0, trailingDigitsIndex + 1) + " " + unit
        }
        // No decimal point: either the "0" for empty input or a result formatted at precision 0.
        return "$outputNumber $unit"
    }
}
