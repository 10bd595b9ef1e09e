package com.lanreFen

class DiscernQrCodeSuccessTask(val callback: DiscernQrCodeCallback) : Runnable {
    override fun run() {
        // Passes false together with the scanned text that the callback kept.
        callback.activity.dialogChoice(false,callback.scanResult)
    }

}
