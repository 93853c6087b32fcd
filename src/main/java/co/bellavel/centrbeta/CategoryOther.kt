/*
 * Shows a menu of four tool screens plus settings. onCreate calls theme() before super.onCreate
 * and inflates the layout. It then gives each button a handler that calls click() and starts that
 * button's activity with an explicit Intent carrying no extras.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

class CategoryOther : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        // Calling theme() before super.onCreate keeps the same setup order as the other menu
        // screens.
        theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_other)

        // Views are looked up only after setContentView. In this layout the settings view must be
        // an ImageButton and the others Buttons, or the typed lookup fails.
        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            click()
            val intent = Intent(this, CategorySettings::class.java)
            startActivity(intent)
        }

        val qrcodescannerButton = findViewById<Button>(R.id.qrCodeScannerButton)
        qrcodescannerButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletOtherQrcodescanner::class.java)
            startActivity(intent)
        }

        val qrcodegeneratorButton = findViewById<Button>(R.id.qrCodeGeneratorButton)
        qrcodegeneratorButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletOtherQrcodegenerator::class.java)
            startActivity(intent)
        }

        val colorpickerButton = findViewById<Button>(R.id.colorPickerButton)
        colorpickerButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletOtherColorpicker::class.java)
            startActivity(intent)
        }

        val timeremainingButton = findViewById<Button>(R.id.timeRemainingButton)
        timeremainingButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletOtherTimeremaining::class.java)
            startActivity(intent)
        }
    }
}
