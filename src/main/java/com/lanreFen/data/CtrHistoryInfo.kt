/*
 * Holds one history record as five mutable strings. The constructor takes the number first, and
 * init copies each argument into its field.
 */
package com.lanreFen.data

class CtrHistoryInfo(strNumber:String,strTime:String,strName: String,strAction: String,strType:String) {
    var strTime: String = ""
    var strName = ""
    var strAction : String =""
    var strType : String = ""
    var strNumber = ""
    init {
        this.strNumber = strNumber
        this.strTime = strTime
        this.strName = strName
        this.strAction = strAction
        this.strType = strType
    }
}
