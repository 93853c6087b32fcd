/*
 * Robolectric tests for the update check made when the app starts, run against a local
 * UpdateServer serving a temporary folder. The server listens on a free port, and the updateServer
 * system property points the app at it; each test sets the property and @After stops the server
 * and clears it. serve writes the latest build number and a release note, and start launches the
 * app, then waits until the given condition holds.
 */
package co.bellavel.centrbeta

import android.content.DialogInterface.BUTTON_POSITIVE
import co.bellavel.centrbeta.App.dialog
import co.bellavel.centrbeta.App.message
import co.bellavel.centrbeta.App.press
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val folder = Files.createTempDirectory("updates")
    /**
     * Port 0 lets the system pick a free port, read back for the address below.
     */
    private val server = UpdateServer.start(folder, 0)
    private val address = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() {
        server.stop(0)
        // The property is cleared so a later test does not reach a stopped server.
        System.clearProperty("updateServer")
    }

    private fun serve(build: String) {
        Files.createDirectories(folder.resolve("versions"))
        Files.createDirectories(folder.resolve("new-version-description"))
        // The build number file is read as text, so any string can be served, including ones that
        // do not parse.
        Files.writeString(folder.resolve("versions/latestbeta.txt"), build)
        Files.writeString(folder.resolve("new-version-description/beta-en.txt"), "Faster and fixed.")
    }

    /** Starts the app and gives its check the time to answer. */
    private fun start(online: Boolean = true, until: () -> Boolean = { false }) {
        App.start(online)
        // With the default condition, which is never true, the wait simply runs until it gives up,
        // leaving the check time to finish.
        App.waitUntil(until)
    }

    @Test
    fun newerBuildOffersTheDownload() {
        System.setProperty("updateServer", address)
        // 15 is newer than the running build, and the trailing newline must not stop it from
        // parsing.
        serve("15\n")
        start { ShadowDialog.getLatestDialog() != null }
        assertEquals("Faster and fixed.", dialog().message())
        dialog().press(BUTTON_POSITIVE)
        // The dialog's positive button opens the server's versions folder.
        assertEquals("$address/versions/", shadowOf(App.context).nextStartedActivity.dataString)
    }

    @Test
    fun sameBuildShowsNothingAndFailuresShowTheError() {
        System.setProperty("updateServer", address)
        // The test expects 14 to match the running build, so nothing is shown.
        serve("14")
        start()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(ShadowToast.getTextOfLatestToast())
        serve("soon")
        start { ShadowToast.getTextOfLatestToast() != null }
        // A number that does not parse is reported as an error toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:java.lang.NumberFormatException"))
        // With the server stopped, the connection fails and is reported the same way.
        server.stop(0)
        ShadowToast.reset()
        start { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:java.net.ConnectException"))
    }

    @Test
    fun offlineAsksNothing() {
        System.setProperty("updateServer", address)
        server.stop(0)
        // Offline, the app makes no request at all, so even a stopped server gives no toast.
        start(online = false)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
