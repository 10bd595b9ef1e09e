/*
 * Completes a successful bind on the activity's handler. It writes the key and value pair to
 * bindHashMap and to shared preferences, shows a confirmation toast, and then removes the head of
 * sureShareList.
 */
package com.lanreFen

import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication

class BindNickNameSuccessTask(val callback: BindLocationByNickNameCallback) : Runnable {
    override fun run() {
        callback.activity.loadingDialog.dismiss()
        // The same key and value go both into memory and into persistent storage.
        callback.activity.bindHashMap.put(callback.key, callback.value)
        DemoApplication.getInstance().saveStringValueBySharedPreferences(callback.key, callback.value)
        callback.activity.showToast(callback.activity.getString(R.string.tianjia_chenggong))
        if (callback.activity.sureShareList.size > 0) callback.activity.sureShareList.removeAt(0)
        callback.activity.SureShareDialog()
    }
}
