/*
 * Shows a QR code of the qrKey extra passed in the launching intent. onCreate picks the hint text
 * and colour from the app's current control type. createQRImage then encodes the string with ZXing
 * into a square bitmap sized to the screen width and sets it on imgShare.
 */
package com.lanreFen

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

/**
 * 创建二维码
 */
class QrCodeShareActivity : BaseActivity() {
    var qrKey = ""
    /**
     * Starting sizes only; createQRImage replaces both with 80% of the display width.
     */
    var QR_WIDTH = 700
    var QR_HEIGHT = 700

    fun createQRImage(content: String?): Bitmap? {
        // Null or empty content yields null, which leaves imgShare without a bitmap.
        if (content == null || "" == content || content.length < 1) {
            return null
        }
        val hints = Hashtable<EncodeHintType, String>()
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
        val width = windowManager.defaultDisplay.width
        windowManager.defaultDisplay.height
        // For a 1080-pixel-wide display this gives 864, and the height is set equal, so the bitmap
        // is square.
        QR_WIDTH = (width * 0.8).toInt()
        QR_HEIGHT = QR_WIDTH
        var bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints)
        // Pixels are stored row by row at index y*QR_WIDTH+x; set modules become black and all
        // others white.
        val pixels = IntArray(QR_WIDTH * QR_HEIGHT)
        for (y in 0..QR_HEIGHT - 1) {
            for (x in 0..QR_WIDTH - 1) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * QR_WIDTH + x] = Color.BLACK
                } else {
                    pixels[y * QR_WIDTH + x] = Color.WHITE
                }
            }
        }
        var bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT)
        return bmp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_share)
        qrKey = intent.getStringExtra("qrKey")
        // Any control type other than WIFI_CTR is treated as the lanya_saomiao case.
        if (DemoApplication.getInstance().strNowCtrType != "WIFI_CTR") {
            findViewById<TextView>(R.id.tvHint).setText(getString(R.string.lanya_saomiao))
            findViewById<TextView>(R.id.tvHint).setTextColor(resources.getColor(R.color.color_ble_blue))
        } else {
            findViewById<TextView>(R.id.tvHint).setText(getString(R.string.wifi_saomiao))
            findViewById<TextView>(R.id.tvHint).setTextColor(resources.getColor(R.color.color_wifi_orange))
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.imgShare).setImageBitmap(createQRImage(qrKey))
    }
}
