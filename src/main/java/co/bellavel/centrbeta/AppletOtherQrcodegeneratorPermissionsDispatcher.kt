/*
 * Gates saving a QR code behind the two storage permissions. The check saves at once when both are
 * held, goes through showRationaleForGallery when the system asks for an explanation, and
 * otherwise prompts directly. A system prompt answers with request code 1, which the result
 * handler here turns into a save or into the settings dialog.
 */
@file:JvmName("AppletOtherQrcodegeneratorPermissionsDispatcher")

package co.bellavel.centrbeta

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SAVEQRCODE = 1

internal val PERMISSION_SAVEQRCODE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun AppletOtherQrcodegenerator.saveQRCodeWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SAVEQRCODE)) {
        saveQRCode()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVEQRCODE)) {
            showRationaleForGallery(AppletOtherQrcodegeneratorSaveQRCodePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SAVEQRCODE, REQUEST_SAVEQRCODE)
        }
    }
}

fun AppletOtherQrcodegenerator.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SAVEQRCODE -> {
            when {
                // Check if we have been granted the permission
                PermissionUtils.verifyPermissions(*grantResults) -> saveQRCode()
                // Permission is denied. Should we show an explanation for user?
                else -> {
                    // A denial while a rationale is still due does nothing here; the next check
                    // shows that rationale.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVEQRCODE)) {
                        onGalleryNeverAskAgain()
                    }
                }
            }
        }
    }
}
