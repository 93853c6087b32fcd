/*
 * Starts the launcher screen under Robolectric with native graphics and renders it, plus any
 * dialog that is showing, to target/screen.png. It also prints every visible text. It goes online
 * only when the updateServer system property is set.
 */
package co.bellavel.centrbeta

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start with Robolectric as its host (README: mvn test -Dtest=AppStart): launches the
 * launcher activity, writes target/screen.png and prints the texts on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() = show(App.start(online = System.getProperty("updateServer") != null))

    companion object {
        fun show(activity: Activity, name: String = "screen") {
            // Runs the main looper twenty times with 50 ms pauses, so that work the screen has
            // posted can finish before drawing.
            repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            val views = mutableListOf(screen)
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
                // A dialog is drawn centred over a translucent black layer, and its texts are
                // printed after the screen's.
                canvas.drawColor(0x99000000.toInt())
                canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
                it.draw(canvas)
                views += it
            }
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${activity.javaClass.simpleName} -> target/$name.png")
            views.flatMap { texts(it) }.forEach { println("  $it") }
        }

        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            // Invisible views and their subtrees are skipped. An empty TextView prints its hint in
            // brackets, or [] if it has none.
            view is TextView -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
