/*
 * Resumes the gallery scan after the scanner's rationale dialog: proceed asks again for the
 * storage pair under request code 2 unless the weakly held activity is gone, and cancel does
 * nothing.
 */
package co.bellavel.centrbeta

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class AppletOtherQrcodescannerScanQRfromGalleryPermissionRequest(target: AppletOtherQrcodescanner) : PermissionRequest {
    private val weakTarget: WeakReference<AppletOtherQrcodescanner> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SCANQRFROMGALLERY, REQUEST_SCANQRFROMGALLERY)
    }

    override fun cancel() {
    }
}
