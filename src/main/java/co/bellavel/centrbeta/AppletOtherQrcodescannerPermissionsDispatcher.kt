/*
 * Gates the scanner's two actions behind permissions: the camera for live scanning and the storage
 * pair for decoding from the gallery. Each check runs its action at once if every permission is
 * held, shows the matching rationale dialog with a request object that can resume it, or prompts
 * the system directly. The distinct request codes 2 and 3 let the result handler tell the two
 * answers apart.
 */
@file:JvmName("AppletOtherQrcodescannerPermissionsDispatcher")

package co.bellavel.centrbeta

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SCANQRFROMGALLERY = 2

internal const val REQUEST_STARTSCANNING = 3

/**
 * This is the same pair as the QR code save, but it is asked under its own request code.
 */
internal val PERMISSION_SCANQRFROMGALLERY = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

internal val PERMISSION_STARTSCANNING = arrayOf("android.permission.CAMERA")

fun AppletOtherQrcodescanner.startScanningWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STARTSCANNING)) {
        startScanning()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTSCANNING)) {
            showRationaleForCamera(AppletOtherQrcodescannerStartScanningPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_STARTSCANNING, REQUEST_STARTSCANNING)
        }
    }
}

fun AppletOtherQrcodescanner.scanQRfromGalleryWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SCANQRFROMGALLERY)) {
        scanQRfromGallery()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCANQRFROMGALLERY)) {
            showRationaleForGallery(AppletOtherQrcodescannerScanQRfromGalleryPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SCANQRFROMGALLERY, REQUEST_SCANQRFROMGALLERY)
        }
    }
}

fun AppletOtherQrcodescanner.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SCANQRFROMGALLERY -> {
            when {
                // Check if we have been granted the permission
                PermissionUtils.verifyPermissions(*grantResults) -> scanQRfromGallery()
                // Permission is denied. Should we show an explanation for user?
                else -> {
                    // Only a denial with no rationale due, as after the user blocked further
                    // prompts, leads to the settings dialog; any other denial does nothing until
                    // the next check.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCANQRFROMGALLERY)) {
                        onGalleryNeverAskAgain()
                    }
                }
            }
        }
        REQUEST_STARTSCANNING -> {
            // This mirrors the gallery branch: a grant starts scanning, a blocked denial opens the
            // camera settings dialog, and an ordinary denial does nothing.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startScanning()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_STARTSCANNING)) {
                onCameraNeverAskAgain()
            }
        }
    }
}
