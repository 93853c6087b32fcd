/*
 * Converts an amount of time typed into the input field from one unit to another and shows the
 * result live in a text view. Every edit to the input or to either unit field, and every swap,
 * calls calculate. calculate rereads all three fields and the saved decimal precision, scales the
 * amount through seconds, and formats it. The factors for the two chosen units are kept in fields
 * between calls. Tapping the output switches between a single decimal figure and a split breakdown
 * built by millisecondsToString from years down to microseconds, and a long press copies the shown
 * text.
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
import kotlin.math.floor

class AppletConversionsTime : AppCompatActivity() {
    private var first: Double = 1.0   // fromUnit conversion to seconds
    private var second: Double = 24.0 // toUnit conversion to seconds
    /**
     * True shows one decimal figure in the target unit, false shows the split breakdown. Only a
     * tap on the output flips it.
     */
    private var isDecimal: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the activity is in
        // place before the layout is inflated.
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_time)

        // One adapter is shared by both dropdowns, so they list the same units array. calculate
        // matches the chosen entry by its exact text, such as "ms" or "yr".
        val adapter = ArrayAdapter(this, R.layout.misc_dropdownitem, resources.getStringArray(R.array.units_time))
        val input: EditText = findViewById(R.id.input)
        val fromUnit: AutoCompleteTextView = findViewById(R.id.fromUnit)
        val swapButton: ImageButton = findViewById(R.id.swapButton)
        val toUnit: AutoCompleteTextView = findViewById(R.id.toUnit)
        val outputText: TextView = findViewById(R.id.outputText)

        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)
        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        swapButton.setOnClickListener {
            click(this)

            val temp: String = fromUnit.text.toString()
            // Passing false keeps the dropdown from filtering and popping up. Each setText still
            // fires that field's watcher, so calculate already runs mid-swap. The call below
            // recomputes once both fields hold their new units.
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(temp, false)
            outputText.text = calculate()
        }

        // onTextChanged fires on every keystroke, so the output is recomputed as the user types.
        // The other two callbacks are left empty.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputText.text = calculate()
            }
        })

        fromUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputText.text = calculate()
            }
        })

        toUnit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                outputText.text = calculate()
            }
        })

        // Toggle between decimal and split time notation
        outputText.setOnClickListener {
            click(this)
            isDecimal = !isDecimal
            outputText.text = calculate()
        }

        // Copy output text to clipboard
        outputText.setOnLongClickListener {
            press(this)
            copyToClipboard(this, outputText.text.toString())
            // Returning true consumes the long press, so the tap handler does not also toggle the
            // notation.
            true
        }
    }

    /**
     * Reads the views by id on each call instead of using captured references, so any listener can
     * call it. The returned text is assigned to outputText by the caller.
     */
    fun calculate() : String {
        val sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The setting is read on every call, so a changed precision applies at the next
        // recalculation. The default is 2.
        val decimalPrecision = sharedPref.getInt("decimalPrecision", 2) //number of digits after . in double

        val fromUnitSelectedItem = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnitSelectedItem = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val input: String = findViewById<EditText>(R.id.input).text.toString()
        var unit = ""

        // Text that matches no case leaves first at whatever the previous call set, or at its
        // initial value.
        when (fromUnitSelectedItem) {
            "\u03bcs" -> first = 0.000001
            "ms" -> first = 0.001
            "s" -> first = 1.0
            "m" -> first = 60.0
            "h" -> first = 3600.0
            "d" -> first = 86400.0
            "w" -> first = 604800.0
            "mo" -> first = 2592000.0
            "yr" -> first = 31536000.0
        }

        // If the text matches none of these cases, second keeps its previous value and the unit
        // label stays empty.
        when (toUnitSelectedItem) {
            "\u03bcs" -> {
                second = 0.000001
                unit = getString(R.string.units_microseconds)
            }
            "ms" -> {
                second = 0.001
                unit = getString(R.string.units_milliseconds)
            }
            "s" -> {
                second = 1.0
                unit = getString(R.string.units_seconds)
            }
            "m" -> {
                second = 60.0
                unit = getString(R.string.units_minutes)
            }
            "h" -> {
                second = 3600.0
                unit = getString(R.string.units_hours)
            }
            "d" -> {
                second = 86400.0
                unit = getString(R.string.units_days)
            }
            "w" -> {
                second = 604800.0
                unit = getString(R.string.units_weeks)
            }
            "mo" -> {
                second = 2592000.0
                unit = getString(R.string.units_months)
            }
            "yr" -> {
                second = 31536000.0
                unit = getString(R.string.units_years)
            }
        }

        if (isDecimal) {
            if (input == "" || input == ".") return "0 " + unit

            // Calculate result with decimalPrecision decimal digits
            var r = String.format(Locale.US, "%." + decimalPrecision + "f", input.toDouble() * first / second)

            // Remove trailing zeros and return result
            if (r.endsWith("." + "0".repeat(decimalPrecision))) {
                // Example: 2 h to m gives 2*3600/60 = 120, formatted as "120.00". Dropping
                // precision+1 characters gives "120", then the label is appended.
                r = r.dropLast(decimalPrecision + 1)
                r += " " + unit
            } else if (r.contains(".")) {
                // Example: 90 m to h gives 90*60/3600 = 1.5, formatted as "1.50". Scanning back to
                // the first non-zero character keeps "1.5". The scan always stops at a digit,
                // because an all-zero fraction was handled by the branch above.
                for (i in r.indices.reversed()) {
                    if (r[i] != '0') {
                        r = r.substring(0, i + 1)
                        break
                    }
                }
                return "$r $unit"
            } else return "$r $unit"
            // Only reached from the first branch, where the label was already appended to r.
            return r
        }
        else {
            // The amount times first gives seconds, and dividing by 0.001 gives milliseconds. In
            // split mode the chosen target unit decides nothing but the factors it set.
            return if (input == "" || input == ".") "0 " + unit else millisecondsToString(input.toDouble() * first / 0.001)
        }
    }

    /**
     * Breaks a millisecond count into parts from largest to smallest. Each part is formatted and
     * trimmed like the decimal output, then the non-zero parts are joined. Example: 5,400,000 ms
     * gives 1 hour and 30 minutes, with every other part "0".
     */
    private fun millisecondsToString(startingMs: Double): String {
        var ms = startingMs
        var result = ""
        val years = getString(R.string.units_years)
        val months = getString(R.string.units_months)
        val weeks = getString(R.string.units_weeks)
        val days = getString(R.string.units_days)
        val hours = getString(R.string.units_hours)
        val minutes = getString(R.string.units_minutes)
        val seconds = getString(R.string.units_seconds)
        val milliseconds = getString(R.string.units_milliseconds)
        val microseconds = getString(R.string.units_microseconds)

        val sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val decimalPrecision = sharedPref.getInt("decimalPrecision", 2) //number of digits after . in double

        // Each step floors the quotient by that unit's length in ms, then keeps only the remainder
        // for the next smaller unit. A year here is 365 days, or 31536000000 ms.
        var y = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 31536000000))
        ms %= 31536000000
        // A month here is 2592000000 ms, which is 30 days, as in the decimal notation.
        var mo = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 2592000000))
        ms %= 2592000000
        var w = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 604800000))
        ms %= 604800000
        var d = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 86400000))
        ms %= 86400000
        var h = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 3600000))
        ms %= 3600000
        var m = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 60000))
        ms %= 60000
        var s = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 1000))
        ms %= 1000
        var me = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 1))
        // After the whole milliseconds are removed, the remaining fraction below 1 ms becomes
        // whole microseconds on the next line.
        ms %= 1
        var mi = String.format(Locale.US, "%." + decimalPrecision + "f", floor(ms / 0.001))

        // Every part is an already-floored whole number. With a precision above zero its text
        // always ends in "." plus zeros, so the first branch strips it to a bare integer. With
        // precision 0 the format adds no ".", and neither branch changes the text. The same rule
        // is repeated for each part below.
        if (y.endsWith("." + "0".repeat(decimalPrecision))) {
            y = y.dropLast(decimalPrecision + 1)
        } else if (y.contains(".")) {
            for (i in y.indices.reversed()) {
                if (y[i] != '0') {
                    y = y.substring(0, i + 1)
                    break
                }
            }
        }

        if (mo.endsWith("." + "0".repeat(decimalPrecision))) {
            mo = mo.dropLast(decimalPrecision + 1)
        } else if (mo.contains(".")) {
            for (i in mo.indices.reversed()) {
                if (mo[i] != '0') {
                    mo = mo.substring(0, i + 1)
                    break
                }
            }
        }

        if (w.endsWith("." + "0".repeat(decimalPrecision))) {
            w = w.dropLast(decimalPrecision + 1)
        } else if (w.contains(".")) {
            for (i in w.indices.reversed()) {
                if (w[i] != '0') {
                    w = w.substring(0, i + 1)
                    break
                }
            }
        }

        if (d.endsWith("." + "0".repeat(decimalPrecision))) {
            d = d.dropLast(decimalPrecision + 1)
        } else if (d.contains(".")) {
            for (i in d.indices.reversed()) {
                if (d[i] != '0') {
                    d = d.substring(0, i + 1)
                    break
                }
            }
        }

        if (h.endsWith("." + "0".repeat(decimalPrecision))) {
            h = h.dropLast(decimalPrecision + 1)
        } else if (h.contains(".")) {
            for (i in h.indices.reversed()) {
                if (h[i] != '0') {
                    h = h.substring(0, i + 1)
                    break
                }
            }
        }

        if (m.endsWith("." + "0".repeat(decimalPrecision))) {
            m = m.dropLast(decimalPrecision + 1)
        } else if (m.contains(".")) {
            for (i in m.indices.reversed()) {
                if (m[i] != '0') {
                    m = m.substring(0, i + 1)
                    break
                }
            }
        }

        if (s.endsWith("." + "0".repeat(decimalPrecision))) {
            s = s.dropLast(decimalPrecision + 1)
        } else if (s.contains(".")) {
            for (i in s.indices.reversed()) {
                if (s[i] != '0') {
                    s = s.substring(0, i + 1)
                    break
                }
            }
        }

        if (me.endsWith("." + "0".repeat(decimalPrecision))) {
            me = me.dropLast(decimalPrecision + 1)
        } else if (me.contains(".")) {
            for (i in me.indices.reversed()) {
                if (me[i] != '0') {
                    me = me.substring(0, i + 1)
                    break
                }
            }
        }

        if (mi.endsWith("." + "0".repeat(decimalPrecision))) {
            mi = mi.dropLast(decimalPrecision + 1)
        } else if (mi.contains(".")) {
            for (i in mi.indices.reversed()) {
                if (mi[i] != '0') {
                    mi = mi.substring(0, i + 1)
                    break
                }
            }
        }

        // A part is followed by ", " unless every smaller part is "0". This way the last non-zero
        // part never carries a trailing comma, and zero parts are skipped entirely.
        if (y != "0") {
            if (mo == "0" && w == "0" && d == "0" && h == "0" && m == "0" && s == "0" && me == "0" && mi == "0") result += "$y $years"
            else result += "$y $years, "
        }
        if (mo != "0") {
            if (w == "0" && d == "0" && h == "0" && m == "0" && s == "0" && me == "0" && mi == "0") result += "$mo $months"
            else result += "$mo $months, "
        }
        if (w != "0") {
            if (d == "0" && h == "0" && m == "0" && s == "0" && me == "0" && mi == "0") result += "$w $weeks"
            else result += "$w $weeks, "
        }
        if (d != "0") {
            if (h == "0" && m == "0" && s == "0" && me == "0" && mi == "0") result += "$d $days"
            else result += "$d $days, "
        }
        if (h != "0") {
            if (m == "0" && s == "0" && me == "0" && mi == "0") result += "$h $hours"
            else result += "$h $hours, "
        }
        if (m != "0") {
            if (s == "0" && me == "0" && mi == "0") result += "$m $minutes"
            else result += "$m $minutes, "
        }
        if (s != "0") {
            if (me == "0" && mi == "0") result += "$s $seconds"
            else result += "$s $seconds, "
        }
        if (me != "0") {
            if (mi == "0") result += "$me $milliseconds"
            else result += "$me $milliseconds, "
        }
        if (mi != "0") {
            // As the smallest part, microseconds never need a trailing comma.
            result += "$mi $microseconds"
        }

        // If every part is "0", for example for an input of 0, nothing is appended and the result
        // is an empty string.
        return result
    }
}
