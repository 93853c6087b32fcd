/*
 * Acts as the menu for the chance category, with one button per applet plus a settings button.
 * Each listener calls click() first and then starts the matching activity with an explicit intent,
 * leaving this screen on the back stack.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

class CategoryChance : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so whatever theme it sets applies to
        // the inflated layout.
        this.theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_chance)
        findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, CategorySettings::class.java))
        }
        findViewById<Button>(R.id.dieRollButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, AppletChanceDieroll::class.java))
        }
        findViewById<Button>(R.id.coinFlipButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, AppletChanceCoinflip::class.java))
        }
        findViewById<Button>(R.id.randomNumberButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, AppletChanceRandomnumbergenerator::class.java))
        }
        findViewById<Button>(R.id.passwordGeneratorButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, AppletChancePasswordgenerator::class.java))
        }
        findViewById<Button>(R.id.passphraseGeneratorButton).setOnClickListener {
            this.click()
            startActivity(Intent(this, AppletChancePassphrasegenerator::class.java))
        }

    }
}
