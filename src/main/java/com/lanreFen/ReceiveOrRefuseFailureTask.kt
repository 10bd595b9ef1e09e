/*
 * After a failed request, this closes the loading dialog, shows the exception text and reopens
 * SureShareDialog.
 */
package com.lanreFen

class ReceiveOrRefuseFailureTask(val callback: ReceiveOrRefuseCallback,val e: Exception) : Runnable {
    override fun run() {
        callback.activity.loadingDialog?.dismiss()
        callback.activity.showToast("${e.message}")
        callback.activity.SureShareDialog()
    }

}
