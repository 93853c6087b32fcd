/*
 * Shows the conversions menu, with one button per measurement type and a settings button. onCreate
 * calls theme() before the base setup, inflates the layout, then wires every button the same way.
 * Each handler calls click() and then starts its target activity with a fresh explicit Intent that
 * carries no extras, so no data passes to the next screen.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

class CategoryConversions : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // theme() runs before super.onCreate and setContentView, so whatever it sets on the
        // activity is already in place when the base class sets up and the layout inflates.
        theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_conversions)

        // findViewById only finds views after setContentView above. A missing id returns null, and
        // the listener call then throws. The type argument must match the view class used in the
        // layout.
        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            // click() runs before the new screen starts, and every handler in this class keeps
            // that order.
            click()
            val intent = Intent(this, CategorySettings::class.java)
            startActivity(intent)
        }

        // Each category button follows the settings pattern: a new Intent on every tap, naming the
        // target class directly, with no extras.
        val lengthButton = findViewById<Button>(R.id.lengthButton)
        lengthButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsLength::class.java)
            startActivity(intent)
        }

        val areaButton = findViewById<Button>(R.id.areaButton)
        areaButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsArea::class.java)
            startActivity(intent)
        }

        val volumeButton = findViewById<Button>(R.id.volumeButton)
        volumeButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsVolume::class.java)
            startActivity(intent)
        }

        val massButton = findViewById<Button>(R.id.massButton)
        massButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsMass::class.java)
            startActivity(intent)
        }

        val speedButton = findViewById<Button>(R.id.speedButton)
        speedButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsSpeed::class.java)
            startActivity(intent)
        }

        val temperatureButton = findViewById<Button>(R.id.temperatureButton)
        temperatureButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsTemperature::class.java)
            startActivity(intent)
        }

        val timeButton = findViewById<Button>(R.id.timeButton)
        timeButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsTime::class.java)
            startActivity(intent)
        }

        val dataButton = findViewById<Button>(R.id.dataButton)
        dataButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsData::class.java)
            startActivity(intent)
        }

        val energyButton = findViewById<Button>(R.id.energyButton)
        energyButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsEnergy::class.java)
            startActivity(intent)
        }

        val pressureButton = findViewById<Button>(R.id.pressureButton)
        pressureButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletConversionsPressure::class.java)
            startActivity(intent)
        }
    }
}
