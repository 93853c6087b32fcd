/*
 * Shows the finance menu and routes its three buttons: settings, and two calculator screens. Each
 * handler calls click() and then starts its target with an explicit Intent that carries no extras.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

class CategoryFinance : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // theme() comes before super.onCreate, the same order used by the other menu screens.
        theme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_finance)

        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            click()
            val intent = Intent(this, CategorySettings::class.java)
            startActivity(intent)
        }

        // The layout ids are camel-cased while the local names are not. Only the ids have to match
        // the layout.
        val tipcalculatorButton = findViewById<Button>(R.id.tipCalculatorButton)
        tipcalculatorButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletFinanceTipcalculator::class.java)
            startActivity(intent)
        }

        val taxcalculatorButton = findViewById<Button>(R.id.taxCalculatorButton)
        taxcalculatorButton.setOnClickListener {
            click()
            val intent = Intent(this, AppletFinanceTaxcalculator::class.java)
            startActivity(intent)
        }
    }
}
