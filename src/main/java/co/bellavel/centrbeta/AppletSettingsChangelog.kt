/*
 * Shows the app name with a fixed version label. It also makes the title and description entries
 * of two older releases open an external page that lists other versions.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AppletSettingsChangelog: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_settings_changelog)

        val appVersion = getString(R.string.app_name) + " 3.1"

        findViewById<TextView>(R.id.versionText).text = appVersion

        findViewById<TextView>(R.id.v13).setOnClickListener { openOtherVersions() }
        findViewById<TextView>(R.id.v13_description).setOnClickListener { openOtherVersions() }
        findViewById<TextView>(R.id.v14).setOnClickListener { openOtherVersions() }
        findViewById<TextView>(R.id.v14_description).setOnClickListener { openOtherVersions() }
    }

    /**
     * Calls the shared click helper first, then starts an ACTION_VIEW intent, so the system picks
     * an app to open the versions page.
     */
    private fun openOtherVersions() {
        click(this)

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/app/versions/")))
    }
}
