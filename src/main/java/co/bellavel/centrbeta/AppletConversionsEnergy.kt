/*
 * Converts an energy amount typed by the user between two units picked from dropdowns and shows
 * the result with the unit's name. onCreate wires the amount field, both unit fields and the swap
 * button so that any change reruns calculate, whose string goes straight into the output view.
 * calculate turns the amount into joules with the from-unit factor, divides by the to-unit factor,
 * rounds to the saved precision and strips trailing zeros.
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

class AppletConversionsEnergy: AppCompatActivity() {
    /**
     * Joules per from-unit and per to-unit. calculate overwrites each one only when the unit text
     * matches a listed code, so unmatched text keeps the factor from the previous call.
     */
    private var first: Double = 1.0
    private var second: Double = 4184.0
    override fun onCreate(savedInstanceState: Bundle?) {
        val context: Context = this
        // Runs before super.onCreate and setContentView, so it takes effect before any view of the
        // layout is created.
        theme(context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_energy)

        val values = resources.getStringArray(R.array.units_energy)
        val adapter = ArrayAdapter(this, R.layout.misc_dropdownitem, values)
        val fromUnit: AutoCompleteTextView = findViewById(R.id.fromUnit)
        val toUnit: AutoCompleteTextView = findViewById(R.id.toUnit)
        val input: EditText = findViewById(R.id.input)
        val output: TextView = findViewById(R.id.outputText)
        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)
        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(context)
            val tempValue = fromUnit.text.toString()
            // Passing false stops the dropdown from filtering and popping up. Each setText still
            // fires that field's watcher, so calculate also runs on the half-swapped state before
            // the call below gives the settled result.
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(tempValue, false)
            output.text = calculate()
        }

        // Recomputes on every keystroke. The two unit watchers do the same, so any edit refreshes
        // the output.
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
            copyToClipboard(this, output.text.toString())
            // Returning true marks the long press as handled.
            return@setOnLongClickListener true
        }
    }
    fun calculate(): String {
        // Read on every call, so a changed precision shows at the next recompute. The default is 2
        // decimals.
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        val precision = settings.getInt("decimalPrecision", 2)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val value = findViewById<EditText>(R.id.input).text.toString()
        val text: String

        // Factors are in joules
        when (fromUnit) {
            "J" -> {
                first = 1.0
            }
            "Wh" -> {
                first = 3600.0
            }
            "kJ" -> {
                first = 1000.0
            }
            "MWh" -> {
                first = 3600000000.0
            }
            "cal" -> {
                first = 4.184
            }
            "kWh" -> {
                first = 3600000.0
            }
            "ftlb" -> {
                first = 1.3558179483314003
            }
            "kcal" -> {
                first = 4184.0
            }
        }
        // For example, 2 kcal to kJ gives 2 × 4184 / 1000 = 8.368, shown as 8.37 at precision 2.
        text = when (toUnit) {
            "J" -> {
                second = 1.0
                getString(R.string.units_joules)
            }
            "Wh" -> {
                second = 3600.0
                getString(R.string.units_wattHours)
            }
            "kJ" -> {
                second = 1000.0
                getString(R.string.units_kilojoules)
            }
            "MWh" -> {
                second = 3600000000.0
                getString(R.string.units_megawattHours)
            }
            "cal" -> {
                second = 4.184
                getString(R.string.units_calories)
            }
            "kWh" -> {
                second = 3600000.0
                getString(R.string.units_kilowattHours)
            }
            "ftlb" -> {
                second = 1.3558179483314003
                getString(R.string.units_footPounds)
            }
            "kcal" -> {
                second = 4184.0
                getString(R.string.units_kilocalories)
            }
            else -> ""
        }

        // An empty field or a lone dot can't be parsed as a number, so both show zero with the
        // target unit's name.
        if (value == "" || value == ".") return "0 $text"
        else {
            // Locale.US keeps the decimal separator a dot, which the zero-stripping checks below
            // rely on.
            var converted: String = String.format(Locale.US, "%.${precision}f", (value.toDouble() * first) / second)
            // If every decimal is zero, the decimals and the dot are dropped: 1 kWh to kJ formats
            // as 3600.00 and becomes 3600. At precision 0 there is no dot, so this never matches.
            if (converted.endsWith(".${"0".repeat(precision)}")) {
                converted = converted.dropLast(precision + 1)
                converted += " $text"
                return converted
            }
            // Scans back from the end to the last non-zero character and cuts there, so 0.50
            // becomes 0.5. The all-zero case is handled above, so the cut lands on a decimal
            // digit, never on the dot.
            return if (converted.contains(".")) {
                var i = converted.lastIndex
                while (i >= 0) {
                    if (converted[i] != '0') {
                        converted = converted.substring(0, i + 1) + " $text"
                        break
                    }
                    i--
                }
                converted
            } else "$converted $text"
        }
    }
}
