/*
 * Runs after a failed bind. While the activity's iSetNickCount is positive it binds the same value
 * and key again; otherwise it shows the error and drops the head of sureShareList.
 */
package com.lanreFen

class BindNickNameFailureTask(val callback: BindLocationByNickNameCallback,val e: Exception) : Runnable {
    override fun run() {
        // RemoveLastDeviceSuccessTask sets this count to 3 before its bind.
        if (callback.activity.iSetNickCount > 0){
            callback.activity.bindLocationByNickName(callback.value,callback.key)
        }else{
            callback.activity.showToast(e.message)
            callback.activity.loadingDialog.dismiss()
            if (callback.activity.sureShareList.size > 0) callback.activity.sureShareList.removeAt(0)
            callback.activity.SureShareDialog()
        }
    }

}
