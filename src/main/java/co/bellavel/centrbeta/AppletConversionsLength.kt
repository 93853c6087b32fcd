/*
 * Converts a length typed by the user between two units chosen from dropdowns and shows the result
 * followed by the unit's name. onCreate binds the amount field, both unit fields and the swap
 * button so that every change calls calculate, and its string is written straight into the output
 * view. calculate maps the from-unit code to meters per unit, multiplies the amount by it and
 * divides by the to-unit's meters per unit. The result is rounded to the precision saved in
 * settings, then trailing zeros are removed.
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

class AppletConversionsLength: AppCompatActivity() {
    /**
     * Meters per from-unit and per to-unit, starting at 1000.0 and 1609.34. calculate replaces a
     * value only when the unit text matches one of its codes, so any other text reuses the factor
     * left by the previous call.
     */
    private var first: Double = 1000.0
    private var second: Double = 1609.34
    override fun onCreate(savedInstanceState: Bundle?) {
        val context: Context = this
        // Called before super.onCreate and before the layout is inflated, so it is in effect when
        // the views are built.
        theme(context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_length)

        val values = resources.getStringArray(R.array.units_length)
        val adapter = ArrayAdapter(this, R.layout.misc_dropdownitem, values)
        val fromUnit: AutoCompleteTextView = findViewById(R.id.fromUnit)
        val toUnit: AutoCompleteTextView = findViewById(R.id.toUnit)
        val input: EditText = findViewById(R.id.input)
        val output: TextView = findViewById(R.id.outputText)
        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)
        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        // Only the unit texts are exchanged. The typed amount stays, so the output becomes the
        // reverse conversion of the same number.
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(context)
            val tempValue = fromUnit.text.toString()
            // The false argument keeps the dropdown list from filtering and opening. The field's
            // watcher still fires here and again on the next line, and the explicit calculate
            // afterwards sets the final output.
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(tempValue, false)
            output.text = calculate()
        }

        // Every edit to the amount recalculates. The watchers on both unit fields below do the
        // same, so the output always follows the latest text in all three fields.
        input.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?){}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                output.text = calculate()
            }
        })
        fromUnit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                output.text = calculate()
            }
        })
        toUnit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                output.text = calculate()
            }
        })
        output.setOnLongClickListener {
            press(context)
            // Copies the output exactly as shown, unit name included.
            copyToClipboard(this, output.text.toString())
            return@setOnLongClickListener true
        }
    }
    fun calculate(): String {
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        // Fetched each time calculate runs, so a precision changed elsewhere applies at the next
        // edit. It falls back to 2 decimals.
        val precision = settings.getInt("decimalPrecision", 2)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val value = findViewById<EditText>(R.id.input).text.toString()
        val text: String

        // Factors are in meters
        when (fromUnit) {
            "m" -> {
                first = 1.0
            }
            "AU" -> {
                first = 149597870700.0
            }
            "dm" -> {
                first = 0.1
            }
            "cm" -> {
                first = 0.01
            }
            "km" -> {
                first = 1000.0
            }
            "μm" -> {
                first = 0.000001
            }
            "nm" -> {
                first = 0.000000001
            }
            "ft" -> {
                first = 0.3048
            }
            "in" -> {
                first = 0.0254
            }
            "mm" -> {
                first = 0.001
            }
            "nmi" -> {
                first = 1852.0
            }
            "pc" -> {
                first = 30856775814671900.0
            }
            "yd" -> {
                first = 0.9144
            }
            "ls" -> {
                first = 299792458.0
            }
            "ly" -> {
                first = 9460730472580800.0
            }
            "mi" -> {
                first = 1609.344
            }
        }
        // An unknown to-unit code gives an empty unit name, and second keeps its earlier value.
        text =  when (toUnit) {
            "m" -> {
                second = 1.0
                getString(R.string.units_meters)
            }
            "AU" -> {
                second = 149597870700.0
                getString(R.string.units_astronomicalUnits)
            }
            "dm" -> {
                second = 0.1
                getString(R.string.units_decimeters)
            }
            "cm" -> {
                second = 0.01
                getString(R.string.units_centimeters)
            }
            "km" -> {
                second = 1000.0
                getString(R.string.units_kilometers)
            }
            "μm" -> {
                second = 0.000001
                getString(R.string.units_micrometers)
            }
            "nm" -> {
                second = 0.000000001
                getString(R.string.units_nanometers)
            }
            "ft" -> {
                second = 0.3048
                getString(R.string.units_feet)
            }
            "in" -> {
                second = 0.0254
                getString(R.string.units_inches)
            }
            "mm" -> {
                second = 0.001
                getString(R.string.units_millimeters)
            }
            "nmi" -> {
                second = 1852.0
                getString(R.string.units_nauticalMiles)
            }
            "pc" -> {
                second = 30856775814671900.0
                getString(R.string.units_parsecs)
            }
            "yd" -> {
                second = 0.9144
                getString(R.string.units_yards)
            }
            "ls" -> {
                second = 299792458.0
                getString(R.string.units_lightSeconds)
            }
            "ly" -> {
                second = 9460730472580800.0
                getString(R.string.units_lightYears)
            }
            "mi" -> {
                second = 1609.344
                getString(R.string.units_miles)
            }
            else -> ""
        }

        // Nothing typed, or only a dot, can't be parsed as a number, so both show 0 with the
        // chosen unit's name.
        if (value == "" || value == ".") return "0 $text"
        else {
            // Example: 3 ft to in is 3 × 0.3048 / 0.0254, which rounds to 36.00 at 2 decimals. %f
            // never uses exponent form, so 1 nm in km (1e-12) rounds to 0.00, while huge results
            // print every integer digit. Locale.US keeps the separator a dot for the checks below.
            var converted: String = String.format(Locale.US, "%.${precision}f", (value.toDouble() * first) / second)
            // All-zero decimals go together with the dot, turning 36.00 into 36. With precision 0
            // the format has no dot, so this branch is skipped and the last one appends the name.
            if (converted.endsWith(".${"0".repeat(precision)}")) {
                converted = converted.dropLast(precision + 1)
                converted += " $text"
                return converted
            }
            // Walks back from the last character past each '0' and cuts after the first other
            // character, so 1.610 at precision 3 becomes 1.61. The all-zero case has already
            // returned, so the dot is never the last character kept.
            return if (converted.contains(".")) {
                var i = converted.lastIndex
                while (i >= 0) {
                    if (converted[i] != '0') {
                        converted = converted.substring(0, i + 1) + " $text"
                        break
                    }
                    i--
                }
                // Only the trimming branch appends the unit name. The while loop always finds the
                // nonzero digit that stops it.
                converted
            } else "$converted $text"
        }
    }
}
