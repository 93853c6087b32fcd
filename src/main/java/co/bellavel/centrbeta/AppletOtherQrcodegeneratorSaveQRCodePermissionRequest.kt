/*
 * Resumes the QR code save after the generator's rationale dialog: proceed asks again under
 * request code 1 unless the weakly held activity is already gone, and cancel does nothing.
 */
package co.bellavel.centrbeta

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class AppletOtherQrcodegeneratorSaveQRCodePermissionRequest(target: AppletOtherQrcodegenerator) : PermissionRequest {
    private val weakTarget: WeakReference<AppletOtherQrcodegenerator> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SAVEQRCODE, REQUEST_SAVEQRCODE)
    }

    override fun cancel() {
    }
}
