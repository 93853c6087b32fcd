/*
 * Runs a temperature converter screen between °C, °F and K. The setup matches the speed screen:
 * edits to the input or to either unit list, and the swap button, recalculate the output text, and
 * a long press copies it. calculate() handles each from/to pair with its own formula and formats
 * the result to the "decimalPrecision" setting. outputText() then trims trailing zeros and
 * attaches the unit label. A note is added when the input is below absolute zero for the "from"
 * unit.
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

class AppletConversionsTemperature : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val context = this; theme(context); super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_conversions_temperature)
        val adapt = ArrayAdapter(context, R.layout.misc_dropdownitem, resources.getStringArray(R.array.units_temperature))
        val uF = findViewById<AutoCompleteTextView>(R.id.fromUnit); val uT = findViewById<AutoCompleteTextView>(R.id.toUnit)
        val input = findViewById<EditText>(R.id.input); val output = findViewById<TextView>(R.id.outputText); uF.setAdapter(adapt); uT.setAdapter(adapt)
        // The dropdown height is only lowered to the dimension value, never raised. Both lists are
        // set from the "from" list's current height.
        if (uF.dropDownHeight > resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight)) { uF.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight); uT.dropDownHeight = resources.getDimensionPixelSize(R.dimen.conversions_dropDownHeight) }
        findViewById<ImageButton>(R.id.swapButton).setOnClickListener {
            click(context); val oldFrom = uF.text.toString(); uF.setText(uT.text.toString(), false); uT.setText(oldFrom, false); output.text = calculate() }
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

    fun calculate(): String {
        val accuracy = getSharedPreferences("settings", MODE_PRIVATE).getInt("decimalPrecision", 2)
        val uF = findViewById<AutoCompleteTextView>(R.id.fromUnit).text.toString()
        val uT = findViewById<AutoCompleteTextView>(R.id.toUnit).text.toString()
        val input = findViewById<EditText>(R.id.input).text.toString()
        val c = getString(R.string.units_celsius)
        val f = getString(R.string.units_fahrenheit)
        val k = getString(R.string.units_kelvin)
        return if (input in setOf("", ".", "-", "-.")) {
            // A "from" name that matches none of the three units gives an empty result.
            when (uF) { "°C" -> "0$c"
                        "°F" -> "0$f"
                        "K"  -> "0$k"
                            else -> "" }
        } else {
            var output = ""
            // When both units are the same, the input text is echoed without formatting, so "5."
            // stays "5." and no precision is applied.
            if (uF == "°C") { when (uT) { "°C" -> { output = "$input$c"; if (input.toDouble() < -273.15) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                           "°F" -> { val result = String.format(Locale.US, "%." + accuracy + "f", input.toDouble() * 1.8 + 32); output = outputText(result, accuracy, f)
                                                     if (input.toDouble() < -273.15) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                           "K"  -> { val result = String.format(Locale.US, "%." + accuracy + "f", input.toDouble() + 273.15); output = outputText(result, accuracy, k)
                                                     if (input.toDouble() < -273.15) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } } } }
            if (uF == "°F") { when (uT) { "°C" -> { val result = String.format(Locale.US, "%." + accuracy + "f", (input.toDouble() - 32) / 1.8); output = outputText(result, accuracy, c)
                                                     // The absolute zero limit depends on the "from"
                                                     // scale: -273.15 for °C, -459.67 for °F and 0 for K.
                                                     if (input.toDouble() < -459.67) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                           "°F" -> { output = "$input$f"; if (input.toDouble() < -459.67) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                           "K"  -> { val format = "%." + accuracy + "f"; output = outputText(String.format(Locale.US, format, (input.toDouble() + 459.67) * 5 / 9), accuracy, k)
                                                     if (input.toDouble() < -459.67) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } } } }
            if (uF == "K") { when (uT) { "°C" -> { val result = String.format(Locale.US, "%." + accuracy + "f", input.toDouble() - 273.15); output = outputText(result, accuracy, c)
                                                   if (input.toDouble() < 0) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                         "°F" -> { val result = String.format(Locale.US, "%." + accuracy + "f", input.toDouble() * 9 / 5 - 459.67); output = outputText(result, accuracy, f)
                                                   if (input.toDouble() < 0) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } }
                                         "K"  -> { output = "$input$k"; if (input.toDouble() < 0) { output = "$output ${getString(R.string.error_underAbsoluteZero)}" } } } }
            // If the "to" name matches no case, output is still the empty string it started as.
            output
        }
    }
    /**
     * This returns the formatted number with trailing zeros removed, followed directly by the unit
     * label with no space. "36.00" at precision 2 becomes "36", "1.50" becomes "1.5", and any text
     * without a "." is kept as it is. The first check needs exactly precisionPreference zeros
     * after the point.
     */
    fun outputText(calculation: String, precisionPreference: Int, unit: String): String {
        return if (calculation.endsWith("." + "0".repeat(precisionPreference))) { "${calculation.dropLast(precisionPreference + 1)}$unit" }
        else { if (calculation.contains(".")) { var newOutput = ""
            for (i in calculation.length-1 downTo 0) { if (calculation[i] == '0') { continue } else { newOutput = calculation.substring(0, i+1); break } };"$newOutput$unit" } else { "$calculation$unit" } }
    }
}
