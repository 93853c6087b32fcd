/*
 * Checks that each of the five home screen buttons opens its own screen class, each tap starting
 * from the same home activity.
 */
package co.bellavel.centrbeta

import co.bellavel.centrbeta.App.tapTo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensHomeWhoseButtonsOpenEachScreen() {
        val home = App.start()
        // Each pair maps a home button to the activity class it should open.
        mapOf(
            R.id.conversionsButton to CategoryConversions::class.java,
            R.id.financeButton to CategoryFinance::class.java,
            R.id.chanceButton to CategoryChance::class.java,
            R.id.otherButton to CategoryOther::class.java,
            R.id.settingsButton to CategorySettings::class.java,
        ).forEach { (button, screen) -> assertEquals(screen, home.tapTo<android.app.Activity>(button).javaClass) }
    }
}
