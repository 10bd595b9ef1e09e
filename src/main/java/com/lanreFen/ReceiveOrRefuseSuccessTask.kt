/*
 * Confirms the operation with a toast. Accepting moves on to dialogChoiceShare for the same iotId,
 * while refusing drops the head of sureShareList and reopens SureShareDialog.
 */
package com.lanreFen

import com.aliyun.iot.demo.R

class ReceiveOrRefuseSuccessTask(val callback: ReceiveOrRefuseCallback) : Runnable {
    override fun run() {
        callback.activity.showToast(callback.activity.getString(R.string.caozuo_chenggong))
        callback.activity.loadingDialog.dismiss()
        if (callback.accept) {
            callback.activity.dialogChoiceShare(callback.iotId)
        } else {
            if (callback.activity.sureShareList.size > 0) callback.activity.sureShareList.removeAt(0)
            callback.activity.SureShareDialog()
        }
    }

}
