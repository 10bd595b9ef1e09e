/*
 * Holds a result code, a success flag and the device ID they belong to.
 */
package com.lanreFen.data

class SetResultInfo(iCode: Int, isResult: Boolean, strDeviceID: String) {
	var iCode = -1
	var isResult = false
	//设备ID
	var strDeviceID = ""

	init {
		this.iCode = iCode
		this.isResult = isResult
		this.strDeviceID = strDeviceID
	}
}
