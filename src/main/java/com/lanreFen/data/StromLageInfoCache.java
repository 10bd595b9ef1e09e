/*
 * Serializable triple of strings, a time plus Fa and Yong values, with no logic beyond plain
 * accessors.
 */
package com.lanreFen.data;

import java.io.Serializable;

public class StromLageInfoCache implements Serializable
{
    public String strTime;
    public String strYong;

    public StromLageInfoCache()
    {
    }

    public String getStrFa() {
        return strFa;
    }

    public String getStrTime() {
        return strTime;
    }

    public String getStrYong() {
        return strYong;
    }

    public void setStrFa(String strFa) {
        this.strFa = strFa;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public void setStrYong(String strYong) {
        this.strYong = strYong;
    }

    public String strFa;

    /**
     * Arguments come in the order time, fa, yong, which differs from the order in which the fields
     * are declared.
     */
    public StromLageInfoCache(String time, String fa, String yong)
    {
        strTime = time;
        strYong = yong;
        strFa = fa;
    }
}
