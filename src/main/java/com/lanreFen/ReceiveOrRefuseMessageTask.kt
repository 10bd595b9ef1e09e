package com.lanreFen

class ReceiveOrRefuseMessageTask(val callback: ReceiveOrRefuseCallback,val message: String?) : Runnable {
    override fun run() {
        // This also dismisses the loading dialog. sureShareList is not advanced here, so the same
        // entry stays at the head.
        callback.activity.loadingDialog.dismiss()
        callback.activity.showToast(message)
        callback.activity.SureShareDialog()
    }

}
