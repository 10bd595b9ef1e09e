/*
 * Defines the command blocks as an enum. Each block has three hex strings: an ID, a strMoveNum and
 * a length. Several blocks share an ID, and the 0A queries differ only in the last two strings.
 */
package com.lanreFen.data

/*
* 用于生命指令集内容
* */

enum class CmdDataType(strID:String,strMoveNum:String,strLength:String) {
    db_ChgSts("00","0000","20"),
    db_BatParam("01","0100","14"),
    db_Log("02","0100","30"),
    db_parameters("04","0100","20"),
    db_ProParam("07","0100","0C"),
    db_Information("08","0100","24"),
    db_LiParam("09","0400","12"),
    /**
     * Has the same ID and strMoveNum as db_LiParam; only the length differs.
     */
    db_TempParam("09","0400","02"),
    //时间查询
    QueryEveryYueFa("0A","0100","30"),
    QueryEveryYueYong("0A","1900","30"),
    QueryEveryDayFa_30("0A","3100","78"),
    QueryEveryDayFa_31("0A","6D00","04"),
    QueryEveryDayYong_30("0A","6F00","78"),
    QueryEveryDayYong_31("0A","AB00","04")
    ;

    var strID : String = ""
    var strMoveNum : String = ""
    var strLength : String = ""

    /**
     * The constructor arguments are not properties, so init copies them into mutable vars. Those
     * vars belong to the single shared enum constant.
     */
    init {
        this.strID = strID
        this.strMoveNum =strMoveNum
        this.strLength =strLength
    }
}
