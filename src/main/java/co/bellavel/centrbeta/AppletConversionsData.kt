/*
 * Converts an amount of data between the bit, byte and binary-prefix units in the units_data
 * array, recomputing the output as the user types or changes units. onCreate binds the shared
 * adapter to both unit pickers and attaches a swap button, three text watchers and a long-press
 * copy, and the swap and watchers all route through calculate. calculate maps each unit to its
 * size in megabits, computes input × from factor ÷ to factor, and formats the value to the saved
 * number of decimals with trailing zeros removed. The first and second fields hold the last
 * matched factors between calls.
 */
package co.bellavel.centrbeta

import android.content.Context
import android.content.SharedPreferences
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

class AppletConversionsData : AppCompatActivity() {
    /**
     * Megabit factor of the from unit; it persists between calls, so until a from unit matches,
     * this GB factor is used.
     */
    private var first: Double = 8000.0
    /**
     * Megabit factor of the to unit, persisting the same way; it starts as the GiB factor, so the
     * defaults relate GB to GiB.
     */
    private var second: Double = 8589.934592

    override fun onCreate(savedInstanceState: Bundle?) {
        val context = this
        theme(context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_data)

        val units = resources.getStringArray(R.array.units_data)
        val adapter: ArrayAdapter<String> = ArrayAdapter(context, R.layout.misc_dropdownitem, units)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit)
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val input = findViewById<EditText>(R.id.input)
        val outputText = findViewById<TextView>(R.id.outputText)

        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)

        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        // setText with false skips dropdown filtering; the watchers below still run for each
        // setText before this explicit calculate produces the swapped result.
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(context)
            val tmp = fromUnit.text.toString()
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(tmp, false)
            outputText.text = calculate()
        }

        // Each watcher recalculates in onTextChanged, so input edits and unit picks both refresh
        // the output immediately.
        input.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })
        fromUnit.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })
        toUnit.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })

        // The long press is consumed by returning true once the current output text is passed to
        // copyToClipboard.
        outputText.setOnLongClickListener{
            press(context)
            copyToClipboard(context, outputText.text.toString())
            true
        }

    }

    fun calculate():String{
        val preferences: SharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Fetched on every call, so a new precision setting applies the next time the output is
        // recomputed; the default is 2 decimals.
        val decimalPrecision: Int = preferences.getInt("decimalPrecision", 2)
        var text:String

        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val input = findViewById<EditText>(R.id.input).text.toString()

        // factors are expressed in megabits
        when(fromUnit){
            "b" -> first = 0.000001
            "B" -> first = 0.000008
            "Kb" -> first = 0.001
            "KB" -> first = 0.008
            "Mb" -> first = 1.0
            "MB" -> first = 8.0
            "Gb" -> first = 1000.0
            "GB" -> first = 8000.0
            "Tb" -> first = 1000000.0
            "TB" -> first = 8000000.0
            "Pb" -> first = 1000000000.0
            "PB" -> first = 8000000000.0
            "KiB" -> first = 0.008192
            "MiB" -> first = 8.388608
            "GiB" -> first = 8589.934592
            "TiB" -> first = 8796093.022208
            "PiB" -> first = 9007199254.74099
        }

        // A to text outside these cases keeps the old second factor and leaves the unit label
        // empty.
        when(toUnit){
            "b" -> {
                second = 0.000001
                text = getString(R.string.units_bits)
            }
            "B" -> {
                second = 0.000008
                text = getString(R.string.units_bytes)
            }
            "Kb" -> {
                second = 0.001
                text = getString(R.string.units_kilobits)
            }
            "KB" -> {
                second = 0.008
                text = getString(R.string.units_kilobytes)
            }
            "Mb" -> {
                second = 1.0
                text = getString(R.string.units_megabits)
            }
            "MB" -> {
                second = 8.0
                text = getString(R.string.units_megabytes)
            }
            "Gb" -> {
                second = 1000.0
                text = getString(R.string.units_gigabits)
            }
            "GB" -> {
                second = 8000.0
                text = getString(R.string.units_gigabytes)
            }
            "Tb" -> {
                second = 1000000.0
                text = getString(R.string.units_terabits)
            }
            "TB" -> {
                second = 8000000.0
                text = getString(R.string.units_terabytes)
            }
            "Pb" -> {
                second = 1000000000.0
                text = getString(R.string.units_petabits)
            }
            "PB" -> {
                second = 8000000000.0
                text = getString(R.string.units_petabytes)
            }
            "KiB" -> {
                second = 0.008192
                text = getString(R.string.units_kibibytes)
            }
            "MiB" -> {
                second = 8.388608
                text = getString(R.string.units_mebibytes)
            }
            "GiB" -> {
                second = 8589.934592
                text = getString(R.string.units_gibibytes)
            }
            "TiB" -> {
                second = 8796093.022208
                text = getString(R.string.units_tebibytes)
            }
            "PiB" -> {
                second = 9007199254.74099
                text = getString(R.string.units_pebibytes)
            }
            else -> text = ""
        }

        if (input != "" && input != ".") {
            // Locale.US keeps '.' as the separator that the checks below look for; 1 GB to GiB is
            // 8000 / 8589.934592 ≈ 0.9313, formatted as "0.93" at precision 2.
            var result = String.format(
                Locale.US,
                "%." + decimalPrecision + "f",
                (input.toDouble() * first) / second
            )
            // 1 MB to Mb gives 8.0, formatted "8.00" at precision 2; dropping precision + 1
            // characters removes ".00" and leaves "8".
            text = if (result.endsWith("." + "0".repeat(decimalPrecision))) result.dropLast(decimalPrecision + 1) + " " + text
            else {
                // Precision 0 gives a value with no dot, which needs no trimming.
                if(result.contains(".")) {
                    // strip trailing zeros of the fractional part
                    for (i in result.lastIndex downTo 0){
                        // 4 Kb to KB is 0.004 / 0.008 = 0.5, formatted "0.50" and trimmed to
                        // "0.5"; because an all-zero fraction went to the branch above, the loop
                        // stops on a nonzero digit after the dot.
                        if (result[i] != '0'){
                            result = result.substring(0,i+1)
                            break
                        }
                    }
                    "$result $text"
                }
                else "$result $text"
            }
        }
        else {
            // The label is empty when the to unit did not match, leaving "0 ".
            text = "0 $text"
        }

        return text
    }
}
