package co.bellavel.centrbeta

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

/**
 * Number of words in a generated passphrase, adjustable from 3 to 10.
 */
var passphraseLength = 4

class AppletChancePassphrasegenerator : AppCompatActivity() {
    /**
     * Word indices come from SecureRandom rather than the default generator, since the output is a
     * passphrase.
     */
    private val secureRandom = SecureRandom().asKotlinRandom()

    private fun generate(wordList: Array<String>){
        val finalArray: MutableList<String> = mutableListOf()

        // Random words
        var i = 0

        // Draws exactly passphraseLength words. Words may repeat.
        while (i < passphraseLength){
            // The range bounds are inclusive.
            finalArray += wordList[(0..wordList.lastIndex).random(secureRandom)]
            i++
        }

        // Append output
        findViewById<TextView>(R.id.outputText).text =
            finalArray.joinToString(separator = "-")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_chance_passphrasegenerator)

        // The length is saved in the "settings" preferences, so it persists between launches. The
        // default is 4 words.
        val settings = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val passphraseLengthTextView = findViewById<TextView>(R.id.passphraseLengthText)
        val lessWordsButton = findViewById<Button>(R.id.lessWordsButton)
        val moreWordsButton = findViewById<Button>(R.id.moreWordsButton)
        val wordList = resources.getStringArray(R.array.wordlist)

        // Write initial UI
        passphraseLength = settings.getInt("passphraseLength",4)
        passphraseLengthTextView.text =
            "$passphraseLength ${getString(R.string.applet_chance_passphraseGenerator_words)}"

        // Fade buttons if needed
        lessWordsButton.alpha = if (passphraseLength == 3)
            0.5F
        else
            1F

        moreWordsButton.alpha = if (passphraseLength == 10)
            0.5F
        else
            1F

        // Generate after creation
        generate(wordList)

        // If screen clicked -> generate
        findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
            click(this)
            generate(wordList)
        }

        // Long press copies the passphrase
        findViewById<TextView>(R.id.outputText).setOnLongClickListener {
            press(this)
            copyToClipboard(this,findViewById<TextView>(R.id.outputText).text.toString())
            // Returning true consumes the long press, so the click listener doesn't also
            // regenerate.
            true
        }

        // If clicked -> generate
        findViewById<TextView>(R.id.outputText).setOnClickListener {
            click(this)
            generate(wordList)
        }

        // If less words -> one less word
        lessWordsButton.setOnClickListener{
            // If passphraseLength > 3, which is the lowest amount of words you can have, go on
            if (passphraseLength > 3) {
                click(this)

                // Fade buttons if needed
                lessWordsButton.alpha = if (passphraseLength == 4)
                    0.5F
                else
                    1F

                passphraseLength -= 1 // Decrement
                passphraseLengthTextView.text =
                    "$passphraseLength ${getString(R.string.applet_chance_passphraseGenerator_words)}"
                // Any decrease leaves room to grow, so the other button is always shown at full
                // opacity.
                moreWordsButton.alpha = 1F

                // apply() writes asynchronously. The in-memory value is already updated for
                // generate().
                settings.edit().putInt("passphraseLength", passphraseLength).apply()
                generate(wordList)
            }
        }

        // If more words -> one more word
        moreWordsButton.setOnClickListener{
            // If passphraseLength < 10, which is the highest amount of words you can have, go on
            if (passphraseLength < 10) {
                click(this)

                // Fade buttons if needed
                moreWordsButton.alpha = if (passphraseLength == 9)
                    0.5F
                else
                    1F

                passphraseLength += 1 // Increment
                passphraseLengthTextView.text =
                    "$passphraseLength ${getString(R.string.applet_chance_passphraseGenerator_words)}"
                lessWordsButton.alpha = 1F

                settings.edit().putInt("passphraseLength", passphraseLength).apply()
                generate(wordList)
            }
        }
    }
}
