// Stand-in for com.budiyev.android:code-scanner, which no registry serves here. It holds only the
// members that AppletOtherQrcodescanner uses, and hands the camera preview and the decoding to
// zxing-android-embedded's BarcodeView.
package com.budiyev.android.codescanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.Camera
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.camera.CameraSettings

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

/** The camera preview, with a mask of the set colour around a square frame in its middle. */
class CodeScannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    internal val barcodeView = BarcodeView(context).also { addView(it, LayoutParams(-1, -1)) }
    private val maskPaint = Paint().apply { color = 0x77000000 }

    fun setMaskColor(color: Int) {
        maskPaint.color = color
        invalidate()
    }

    /**
     * Paints only the dimming mask around the centred square, three quarters of the shorter side;
     * the library's own view also draws a frame border around that square, which this stub leaves
     * out.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val side = minOf(width, height) * 3 / 4
        val left = ((width - side) / 2).toFloat()
        val top = ((height - side) / 2).toFloat()
        canvas.drawRect(0f, 0f, width.toFloat(), top, maskPaint)
        canvas.drawRect(0f, top + side, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, top, left, top + side, maskPaint)
        canvas.drawRect(left + side, top, width.toFloat(), top + side, maskPaint)
    }
}

/** Decodes one code per startPreview; camera -1 is the back camera and -2 the front one. */
class CodeScanner(context: Context, private val view: CodeScannerView) {
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null
    private var previewing = false

    var camera: Int = -1
        set(value) {
            field = value
            val running = previewing
            releaseResources()
            view.barcodeView.cameraSettings = CameraSettings().apply { requestedCameraId = cameraId(value) }
            if (running) startPreview()
        }

    var isFlashEnabled: Boolean = false
        set(value) {
            field = value
            view.barcodeView.setTorch(value)
        }

    init {
        view.barcodeView.addStateListener(object : CameraPreview.StateListener {
            override fun previewSized() {}
            override fun previewStarted() {}
            override fun previewStopped() {}
            override fun cameraClosed() {}
            override fun cameraError(error: Exception) {
                errorCallback?.onError(error)
            }
        })
    }

    fun startPreview() {
        previewing = true
        view.barcodeView.decodeSingle { decodeCallback?.onDecoded(it.result) }
        view.barcodeView.resume()
    }

    fun releaseResources() {
        previewing = false
        view.barcodeView.pause()
    }

    private fun cameraId(camera: Int): Int {
        if (camera != -2) return camera
        val info = Camera.CameraInfo()
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: -1
    }
}
