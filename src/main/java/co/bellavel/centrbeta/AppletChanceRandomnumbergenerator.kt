/*
 * Shows a random whole number between two bounds that the user types. The result is redrawn on a
 * background tap, on a tap of the output and after every edit of either bound, and a long press
 * copies the shown text. generate reads both fields on each call: a blank field falls back to 1 or
 * 100, and a field that does not parse as an Int leaves the old result on screen. pastNumber
 * remembers the last shown value, so that with the repeat box unticked the same number never
 * appears twice in a row.
 */
package co.bellavel.centrbeta

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Both values are overwritten by each generate call from the input fields.
 */
var fromNumber = 1
var toNumber = 100
/**
 * Starting at -1 means the first draw is rejected only if it is -1.
 */
private var pastNumber = -1

class AppletChanceRandomnumbergenerator : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_chance_randomnumbergenerator)

        // This runs before any listener is attached and uses the fields' initial contents.
        generate()

        val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)
        constraintLayout.setOnClickListener {
            click(this)

            generate()
        }

        // This local shadows the top-level fromNumber and holds the input view, not the number.
        val fromNumber = findViewById<TextView>(R.id.fromNumber)
        fromNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // This fires after every keystroke, so partial input such as "-" reaches generate,
                // which then returns early.
                override fun afterTextChanged(s: Editable?) {
                    generate()
                }
            }
        )

        val toNumber = findViewById<TextView>(R.id.toNumber)
        toNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                generate()
            }
        }
        )

        val outputText = findViewById<TextView>(R.id.outputText)
        outputText.setOnLongClickListener {
            press(this)
            copyToClipboard(this, outputText.text.toString())
            true
        }
        outputText.setOnClickListener {
            click(this)

            generate()
        }
    }

    private fun generate() {
        val outputText = findViewById<TextView>(R.id.outputText)

        fromNumber =
            if (findViewById<EditText>(R.id.fromNumber).text.toString() == "") {
                1
            } else {
                // Until a bound is a whole number (a lone minus sign, a value beyond Int range) the
                // number on screen stays.
                findViewById<EditText>(R.id.fromNumber).text.toString().toIntOrNull() ?: return
            }
        toNumber =
            if (findViewById<EditText>(R.id.toNumber).text.toString() == "") {
                100
            } else {
                findViewById<EditText>(R.id.toNumber).text.toString().toIntOrNull() ?: return
            }

        // Equal bounds show an error instead of a one-value range. This also guarantees that a
        // range has at least two values, so the no-repeat redraw below can always end.
        if (fromNumber != toNumber) {
            // The bounds may come in either order; from 10 and to 3 both give 3..10, inclusive at
            // both ends.
            val range =
                if (fromNumber < toNumber) {
                    (fromNumber..toNumber)
                } else {
                    (toNumber..fromNumber)
                }

            val result = range.random()

            // The result is shown if repeats are allowed or it differs from the last one;
            // otherwise the function recurses and draws again.
            if (findViewById<CheckBox>(R.id.repeatCheckBox).isChecked || result != pastNumber) {
                pastNumber = result
                outputText.text = result.toString()

                return
            }

            // Repeats are not allowed, so roll again
            generate()
        } else {
            outputText.text = this.getString(R.string.error_selectDifferentNumbers)
        }
    }
}
