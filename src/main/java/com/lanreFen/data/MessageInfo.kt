/*
 * Event type that FragmentPV receives. Init overwrites the -1 and empty defaults with the
 * constructor arguments.
 */
package com.lanreFen.data

class MessageInfo(iCode:Int,iMoveLocation:Int,strDeviceID:String) {
    var iCode = -1
    var iMoveLocation = -1
    var strDeviceID =""
        get() = field
    init {
        this.iCode = iCode
        this.iMoveLocation = iMoveLocation
        this.strDeviceID = strDeviceID
    }
}
