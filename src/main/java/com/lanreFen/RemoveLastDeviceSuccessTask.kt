/*
 * Sets iSetNickCount to 3, which the bind failure task checks before retrying, and then binds the
 * value under the key.
 */
package com.lanreFen

class RemoveLastDeviceSuccessTask(val callback: RemoveLastDeviceCallback) : Runnable {
    override fun run() {
        callback.activity.iSetNickCount = 3
        callback.activity.bindLocationByNickName(callback.value,callback.key)
    }

}
