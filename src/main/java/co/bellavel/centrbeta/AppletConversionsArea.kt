/*
 * Converts an area typed by the user between the units listed in the units_area array and keeps
 * the result line current on every edit. onCreate wires the two unit pickers, the number field, a
 * swap button and a long-press copy on the output, and the swap and the text watchers call
 * calculate, which reads the current view contents itself. calculate turns the input into square
 * meters with the from factor, divides by the to factor, and formats the value with the saved
 * decimal precision. The first and second fields carry the last matched factors from one call to
 * the next.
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

class AppletConversionsArea : AppCompatActivity() {
    /**
     * Square-meter factor of the from unit, kept between calls: a from text that matches no case
     * leaves the previous value, so before any match this km² factor is used.
     */
    private var first: Double = 1000000.0
    /**
     * Square-meter factor of the to unit, kept between calls the same way; it starts as the mi²
     * factor.
     */
    private var second: Double = 2589988.1103

    override fun onCreate(savedInstanceState: Bundle?) {
        val context = this
        theme(context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_area)

        val units = resources.getStringArray(R.array.units_area)
        val adapter: ArrayAdapter<String> = ArrayAdapter(context, R.layout.misc_dropdownitem, units)
        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit)
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val input = findViewById<EditText>(R.id.input)
        val outputText = findViewById<TextView>(R.id.outputText)

        fromUnit.setAdapter(adapter)
        toUnit.setAdapter(adapter)

        fromUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)
        toUnit.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)

        // Both setText calls pass false so the dropdown does not filter or pop up; the text
        // watchers still fire on each one, and the final calculate gives the output for the
        // swapped pair.
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(context)
            val tmp = fromUnit.text.toString()
            fromUnit.setText(toUnit.text.toString(), false)
            toUnit.setText(tmp, false)
            outputText.text = calculate()
        }

        // Only onTextChanged does work, so every keystroke and every unit pick recomputes the
        // whole output string from the views.
        input.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })
        fromUnit.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })
        toUnit.addTextChangedListener(object : TextWatcher{override fun afterTextChanged(s: Editable?){ } ; override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){ } ; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){ outputText.text = calculate() } })

        // Returning true consumes the long press after the shown result text is handed to
        // copyToClipboard.
        outputText.setOnLongClickListener{
            press(context)
            copyToClipboard(context, outputText.text.toString())
            true
        }

    }

    fun calculate():String{
        val preferences: SharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Read on every call, so a changed precision shows at the next recalculation; it falls
        // back to 2 decimals when unset.
        val decimalPrecision: Int = preferences.getInt("decimalPrecision", 2)
        var text:String

        val fromUnit = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val toUnit = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val input = findViewById<EditText>(R.id.input).text.toString()

        // factors are expressed in square meters
        when(fromUnit){
            "m²" -> first = 1.0
            "cm²" -> first = 0.0001
            "mm²" -> first = 0.000001
            "dm²" -> first = 0.01
            "km²" -> first = 1000000.0
            "in²" -> first = 0.00064516
            "ft²" -> first = 0.09290304
            "yd²" -> first = 0.83612736
            "mi²" -> first = 2589988.1103
            "ha" -> first = 10000.0
            "ac" -> first = 4046.8564224
        }

        // Each case sets both the factor and the unit label; an unknown to text leaves second
        // unchanged and gives an empty label.
        when(toUnit){
            "m²" -> {
                second = 1.0
                text = getString(R.string.units_squareMeters)
            }
            "cm²" ->{
                second = 0.0001
                text = getString(R.string.units_squareCentimeters)
            }
            "mm²" -> {
                second = 0.000001
                text = getString(R.string.units_squareMillimeters)
            }
            "dm²" -> {
                second = 0.01
                text = getString(R.string.units_squareDecimeters)
            }
            "km²" -> {
                second = 1000000.0
                text = getString(R.string.units_squareKilometers)
            }
            "in²" -> {
                second = 0.00064516
                text = getString(R.string.units_squareInches)
            }
            "ft²" -> {
                second = 0.09290304
                text = getString(R.string.units_squareFeet)
            }
            "yd²" -> {
                second = 0.83612736
                text = getString(R.string.units_squareYards)
            }
            "mi²" -> {
                second = 2589988.1103
                text = getString(R.string.units_squareMiles)
            }
            "ha" -> {
                second = 10000.0
                text = getString(R.string.units_hectares)
            }
            "ac" -> {
                second = 4046.8564224
                text = getString(R.string.units_acres)
            }
            else -> text = ""
        }

        if (input != "" && input != ".") {
            // Locale.US forces '.' as the decimal separator, which the endsWith and contains
            // checks below rely on; 2 ha to ac is 2 × 10000 / 4046.8564224 ≈ 4.942, shown as
            // "4.94" at precision 2.
            var result = String.format(
                Locale.US,
                "%." + decimalPrecision + "f",
                (input.toDouble() * first) / second
            )
            // 3 km² to m² formats as "3000000.00"; the dot and its zeros are cut, giving
            // "3000000".
            text = if (result.endsWith("." + "0".repeat(decimalPrecision))) result.dropLast(decimalPrecision + 1) + " " + text
            else {
                // At precision 0 the formatted value has no dot, so it is used as is.
                if(result.contains(".")) {
                    // strip trailing zeros of the fractional part
                    for (i in result.lastIndex downTo 0){
                        // 5000 cm² to m² formats as "0.50" and becomes "0.5"; an all-zero fraction
                        // was handled above, so a nonzero digit stops the loop before the dot.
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
            // With no unit matched the label is empty and the output is just "0 ".
            text = "0 $text"
        }

        return text
    }
}
