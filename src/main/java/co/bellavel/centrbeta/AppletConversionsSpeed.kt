/*
 * Runs a speed converter screen that turns the number typed in the input into the unit picked in
 * the "to" list and shows the result with a unit label. Each unit's factor is its speed in km/h.
 * The value is multiplied by the "from" factor and divided by the "to" factor. Any edit to the
 * input or to either unit list, and each press of the swap button, calls calculate(), which
 * returns the text for the output view. A long press on the output copies its text.
 */
package co.bellavel.centrbeta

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

class AppletConversionsSpeed : AppCompatActivity() {
    /**
     * These hold the km/h factors of the "from" and "to" units. They are fields and are not reset,
     * so a unit name that matches no case in calculate() keeps the factor set by an earlier call.
     */
    private var first = 1.0; private var second = 1.609344

    override fun onCreate(savedInstanceState: Bundle?) {
        val context = this; theme(context); super.onCreate(savedInstanceState); setContentView(R.layout.applet_conversions_speed)
        val adapt = ArrayAdapter(context, R.layout.misc_dropdownitem, resources.getStringArray(R.array.units_speed))
        val uF = findViewById<AutoCompleteTextView>(R.id.fromUnit); val uT = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val input = findViewById<EditText>(R.id.input); val output = findViewById<TextView>(R.id.outputText); uF.setAdapter(adapt); uT.setAdapter(adapt)
        uF.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight); uT.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            // Passing false to setText stops the dropdown from filtering. The unit watchers below
            // still fire during the swap, and the last line then recalculates once both names are
            // in place.
            click(context); val oldFrom = uF.text.toString(); uF.setText(uT.text.toString(), false); uT.setText(oldFrom, false); output.text = calculate() }
        // The input and both unit fields each have a watcher that rewrites the output on every
        // change, so the result always follows the current text.
        input.addTextChangedListener(object : TextWatcher { override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { output.text = calculate() } })
        uF.addTextChangedListener(object : TextWatcher { override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { output.text = calculate() } })
        uT.addTextChangedListener(object : TextWatcher { override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { output.text = calculate() } })
        output.setOnLongClickListener { press(context); copyToClipboard(context, output.text.toString()); true }
    }

    /**
     * The number of decimals comes from the "decimalPrecision" setting and defaults to 2. The unit
     * names are read from the views on every call instead of being cached.
     */
    fun calculate(): String {
        var units = ""
        val accuracy = getSharedPreferences("settings", MODE_PRIVATE).getInt("decimalPrecision", 2)
        val uF = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val uT = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val input = findViewById<EditText>(R.id.input).text.toString()
        when (uF) {
            "c"     -> { first = 1.0792528487999E9 }
            "Ma"    -> { first = 1234.8 }
            "kn"    -> { first = 1.852 }
            "m/s"   -> { first = 3.6 }
            "mph"   -> { first = 1.609344 }
            "ft/s"  -> { first = 1.09728 }
            "km/h"  -> { first = 1.0 }
        }
        // Only the "to" unit sets the label. If its name matches no case, units stays empty and
        // the label is left out.
        when (uT) {
            "c"     -> { second = 1.0792528487999E9; units = getString(R.string.units_c) }
            "Ma"    -> { second = 1234.8; units = getString(R.string.units_mach) }
            "kn"    -> { second = 1.852; units = getString(R.string.units_knots) }
            "m/s"   -> { second = 3.6; units = getString(R.string.units_metersPerSecond) }
            "mph"   -> { second = 1.609344; units = getString(R.string.units_milesPerHour) }
            "ft/s"  -> { second = 1.09728; units = getString(R.string.units_feetPerSecond) }
            "km/h"  -> { second = 1.0; units = getString(R.string.units_kilometersPerHour) }
        }
        // Mach is detected by comparing the chosen factor with 1234.8, because only that branch
        // puts the label before the number.
        if (second != 1234.8) {
            if (input == "" || input == ".") return "0 $units"
            // For example, 10 m/s to km/h gives 10 * 3.6 / 1.0, which formats as "36.00" at 2
            // decimals and then drops ".00" to become "36".
            val output = String.format(Locale.US, "%." + accuracy + "f", (input.toDouble() * first) / second)
            return if (output.endsWith("." + "0".repeat(accuracy))) { "${output.dropLast(accuracy + 1)} $units" }
            else { if (output.contains(".")) { var newOutput = ""
                for (i in output.length-1 downTo 0) { if (output[i] == '0') { continue } else { newOutput = output.substring(0, i+1); break } }; "$newOutput $units" } else { "$output $units" } }
        } else {
            // Mach is written before the number
            if (input == "" || input == ".") return "$units 0"
            val output = String.format(Locale.US, "%." + accuracy + "f", (input.toDouble() * first) / second)
            return if (output.endsWith("." + "0".repeat(accuracy))) { "$units ${output.dropLast(accuracy + 1)}" }
            else { if (output.contains(".")) { var newOutput = ""
                for (i in output.length-1 downTo 0) { if (output[i] == '0') { continue } else { newOutput = output.substring(0, i+1); break } }; "$units $newOutput" } else { "$units $output" } }
        }
    }
}
