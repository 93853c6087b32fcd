package co.bellavel.centrbeta

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

// a jogosultságkérés kódja
internal const val REQUEST_SAVECOLOR = 0

// mely jogosultságokra lesz szükség
internal val PERMISSION_SAVECOLOR = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Ellenőrzi, hogy meg vannak-e adva a jogosultságok a [saveColor] metódushoz, vagy sem, és ha
 * lehetséges, kezelésbe veszi. Ha a jogosultságok megvannak, akkor meghívja a [saveColor] metódust.
 */
internal fun AppletOtherColorpicker.saveColorWithPermissionCheck() {
    // Both the read and write storage permissions must already be granted to save straight away.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SAVECOLOR)) {
        // létezik megadott jogosultság, így meghívjuk a metódust
        saveColor()
    } else {
        // True once the user has denied the request before without choosing "never ask again". The
        // rationale dialog then proceeds or cancels through the request object.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVECOLOR)) {

            // megjeleníti a jogosultság indoklását
            showRationaleForGallery(AppletOtherColorpickerSaveColorPermissionRequest(this))

        } else {
            // a rendszer bekéri a jogosultságokat a felhasználótól
            ActivityCompat.requestPermissions(
                this,
                PERMISSION_SAVECOLOR,
                REQUEST_SAVECOLOR
            )
        }

    }
}

/**
 * A jogosultságkérés eredményének kezelése.
 */
internal fun AppletOtherColorpicker.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Only REQUEST_SAVECOLOR (0) is handled. Other request codes are ignored.
    when (requestCode) {
        REQUEST_SAVECOLOR -> {
            // Every entry must be granted. An empty result array counts as not granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // Megvannak, a metódus futtatása.
                saveColor()
            } else {
                // Nem adott meg jogosultságot.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SAVECOLOR)) {
                    // Soha ne kérdezze meg ezt újra.
                    onGalleryNeverAskAgain()
                }
            }
        }
    }
}
