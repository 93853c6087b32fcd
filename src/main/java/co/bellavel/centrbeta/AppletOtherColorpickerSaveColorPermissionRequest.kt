/*
 * Resumes the color picker's save permission request after a rationale: proceed asks the system
 * again unless the weakly held activity is gone, and cancel does nothing.
 */
package co.bellavel.centrbeta

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class AppletOtherColorpickerSaveColorPermissionRequest(target: AppletOtherColorpicker) : PermissionRequest {
    private val weakTarget: WeakReference<AppletOtherColorpicker> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SAVECOLOR, REQUEST_SAVECOLOR)
    }

    override fun cancel() {
    }
}
