/*
 * Generates a random password from the character sets the user ticks, at a length the user steps
 * between 6 and 128. onCreate reads the saved choices from the "settings" preferences into the
 * top-level vars, mirrors them into the checkboxes and the length label, and then wires each
 * control. Each control updates its var, writes it back to preferences and calls generate.
 * generate reads only those top-level vars, so every listener must change the var before it calls
 * generate. Tapping the output or the background draws a new password, and a long press copies
 * whatever text is shown.
 */
package co.bellavel.centrbeta

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import java.security.SecureRandom

/**
 * These are the character sets that generate may use; it joins the enabled ones in this order into
 * one pool.
 */
val lowercase = "abcdefghijklmnopqrstuvwxyz"
val uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
val numbers = "0123456789"
val specialCharacters = "!$%&@#^*"
/**
 * These are top-level vars, so they keep their values between activity instances, but onCreate
 * overwrites them from preferences each time.
 */
var allowLowercase = true
var allowUppercase = true
var allowNumbers = true
var allowSpecialCharacters = true
/**
 * The default of 12 matches the fallback used when reading "passwordLength" from preferences.
 */
var passwordLength = 12

class AppletChancePasswordgenerator : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_chance_passwordgenerator)

        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)

        val allowLowercaseCheckbox = findViewById<CheckBox>(R.id.lowercaseCheckbox)
        val allowUppercaseCheckbox = findViewById<CheckBox>(R.id.uppercaseCheckbox)
        val allowNumbersCheckbox = findViewById<CheckBox>(R.id.numbersCheckbox)
        val allowSpecialCharactersCheckbox = findViewById<CheckBox>(R.id.specialCharactersCheckbox)
        val passwordLengthText = findViewById<TextView>(R.id.passwordLengthText)
        val lessCharactersButton = findViewById<Button>(R.id.lessCharactersButton)
        val moreCharactersButton = findViewById<Button>(R.id.moreCharactersButton)

        // These must be restored before the first generate call at the end of setup, because
        // generate reads the vars and not the checkboxes.
        allowLowercase = sharedPreferences.getBoolean("allowLowercase", true)
        allowUppercase = sharedPreferences.getBoolean("allowUppercase", true)
        allowNumbers = sharedPreferences.getBoolean("allowNumbers", true)
        allowSpecialCharacters = sharedPreferences.getBoolean("allowSpecialCharacters", true)

        passwordLength = sharedPreferences.getInt("passwordLength", 12)
        // This is a var because both length buttons rebuild the label text after each step.
        var passwordLengthTextText = "$passwordLength " + this.getString(R.string.applet_chance_passwordGenerator_characters)

        allowLowercaseCheckbox.isChecked = allowLowercase
        allowUppercaseCheckbox.isChecked = allowUppercase
        allowNumbersCheckbox.isChecked = allowNumbers
        allowSpecialCharactersCheckbox.isChecked = allowSpecialCharacters

        passwordLengthText.text = passwordLengthTextText
        // The button is dimmed at the lower limit of 6; its click listener refuses to go below 6
        // on the same bound.
        lessCharactersButton.alpha =
            if (passwordLength == 6) {
                0.5F
            } else {
                1F
            }
        moreCharactersButton.alpha =
            if (passwordLength == 128) {
                0.5F
            } else {
                1F
            }

        // This fills the output once at start-up, after the flags and length have been restored.
        generate()

        val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)
        constraintLayout.setOnClickListener {
            click(this)

            generate()
        }

        val outputText = findViewById<TextView>(R.id.outputText)
        // Returning true consumes the long press, so no click follows and the copied text is not
        // replaced by a fresh password. When no set is ticked, the copied text is the error
        // message.
        outputText.setOnLongClickListener {
            press(this)

            copyToClipboard(this, outputText.text.toString())
            true
        }
        outputText.setOnClickListener {
            click(this)

            generate()
        }

        allowLowercaseCheckbox.setOnClickListener {
            click(this)

            // A CheckBox has already toggled its state when the click listener runs, so isChecked
            // holds the new value.
            allowLowercase = allowLowercaseCheckbox.isChecked
            sharedPreferences.edit().putBoolean("allowLowercase", allowLowercase).apply()

            generate()
        }
        allowUppercaseCheckbox.setOnClickListener {
            click(this)

            allowUppercase = allowUppercaseCheckbox.isChecked
            sharedPreferences.edit().putBoolean("allowUppercase", allowUppercase).apply()

            generate()
        }
        allowNumbersCheckbox.setOnClickListener {
            click(this)

            allowNumbers = allowNumbersCheckbox.isChecked
            sharedPreferences.edit().putBoolean("allowNumbers", allowNumbers).apply()

            generate()
        }
        allowSpecialCharactersCheckbox.setOnClickListener {
            click(this)

            allowSpecialCharacters = allowSpecialCharactersCheckbox.isChecked
            sharedPreferences.edit().putBoolean("allowSpecialCharacters", allowSpecialCharacters).apply()

            generate()
        }
        lessCharactersButton.setOnClickListener {
            // At the limit a tap does nothing, not even the click feedback.
            if (passwordLength > 6) {
                click(this)

                // Stepping from 7 to 6 reaches the limit and dims this button. From any larger
                // value the button stays fully opaque.
                if (passwordLength == 7) {
                    passwordLength--
                    passwordLengthTextText = "$passwordLength " + this.getString(R.string.applet_chance_passwordGenerator_characters)

                    passwordLengthText.text = passwordLengthTextText
                    lessCharactersButton.alpha = 0.5F
                } else {
                    passwordLength--
                    passwordLengthTextText = "$passwordLength " + this.getString(R.string.applet_chance_passwordGenerator_characters)

                    passwordLengthText.text = passwordLengthTextText
                    lessCharactersButton.alpha = 1F
                }
                // Any decrease leaves room to grow, so the "more" button is always restored.
                moreCharactersButton.alpha = 1F

                sharedPreferences.edit().putInt("passwordLength", passwordLength).apply()
                generate()
            }
        }
        moreCharactersButton.setOnClickListener {
            if (passwordLength < 128) {
                click(this)

                // Stepping from 127 to 128 reaches the upper limit and dims this button.
                if (passwordLength == 127) {
                    passwordLength++
                    passwordLengthTextText = "$passwordLength " + this.getString(R.string.applet_chance_passwordGenerator_characters)

                    passwordLengthText.text = passwordLengthTextText
                    moreCharactersButton.alpha = 0.5F
                } else {
                    passwordLength++
                    passwordLengthTextText = "$passwordLength " + this.getString(R.string.applet_chance_passwordGenerator_characters)

                    passwordLengthText.text = passwordLengthTextText
                    moreCharactersButton.alpha = 1F
                }
                lessCharactersButton.alpha = 1F

                sharedPreferences.edit().putInt("passwordLength", passwordLength).apply()
                generate()
            }
        }
    }

    /**
     * Builds a pool from the enabled sets and draws each character independently and uniformly
     * from it. With all four sets the pool has 26+26+10+8 = 70 characters, so each position is
     * nextInt(70). Because draws are independent, a password may lack a set that is enabled.
     */
    private fun generate() {
        val pool = StringBuilder("")
        var password = StringBuilder("")
        val secureRandom = SecureRandom()

        pool.append(if (allowLowercase) lowercase else "")
        pool.append(if (allowUppercase) uppercase else "")
        pool.append(if (allowNumbers) numbers else "")
        pool.append(if (allowSpecialCharacters) specialCharacters else "")

        // The check is needed because SecureRandom.nextInt(0) throws, so with no set ticked an
        // error message is shown instead.
        if (pool.isNotEmpty()) {
            repeat(passwordLength) {
                password.append(pool[secureRandom.nextInt(pool.length)])
            }

            findViewById<TextView>(R.id.outputText).text = password.toString()
        } else {
            findViewById<TextView>(R.id.outputText).text = this.getString(R.string.error_selectCheckboxes)
        }
    }
}
