/*
 * Wraps a message code with either a boolean state or a text. Each secondary constructor sets one
 * of the two and leaves the other at its default.
 */
package com.lanreFen.data

class MessageWrap(msgCode:String) {
    var msgCode : String =""
    var strMessage:String =""
    var blState:Boolean = false
    init {
        this.msgCode = msgCode
    }

    constructor(msgCode: String,blState:Boolean):this(msgCode)
    {
        this.blState = blState
    }
    constructor(msgCode: String,strMessage:String):this(msgCode)
    {
        this.strMessage = strMessage
    }
}
