package com.lanreFen

class DiscernQrCodeSuccessTask(val callback: DiscernQrCodeCallback) : Runnable {
    override fun run() {
        // Asks for the slot of the device the scanned code named; the slot is kept as its nickName.
        callback.activity.dialogChoiceShare(callback.iotId)
    }

}
